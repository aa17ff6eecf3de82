package unnamed;

/**
 * A 3D vector whose coordinates never change.
 * Every operation returns a new vector; {@link Point32} is the mutable counterpart.
 */
public class Vector3DMutable extends AbstractVec3 implements Cloneable, Vec3 {

    public Vector3DMutable() {
        super();
    }

    /** Creates a new vector from the given source information. */
    public Vector3DMutable(Coords3D coords) {
        super(coords);
    }

    /** Creates a new vector from the given source information, z is 0. */
    public Vector3DMutable(Coords2D coords) {
        super(coords);
    }

    /** Creates a new vector from the given components. */
    public Vector3DMutable(double x, double y, double z) {
        super(x, y, z);
    }

    @Override
    public double length() {
        // Same sum as lengthSquared; the square root is taken only here and in normalize.
        return Math.sqrt(x * x + y * y + z * z);
    }

    @Override
    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    /**
     * A vector of length 1 is returned as it is, a zero vector yields {@link Vec3#ZERO}.
     */
    @Override
    public Vec3 normalize() {
        double d = lengthSquared();
        // Exact comparisons: a nearly unit vector is still rescaled, and only an exact 1 returns
        // this instance.
        if (d == 1) {
            return this;
        }
        if (d == 0) {
            // Guards the division below, which would otherwise turn every component into NaN.
            return ZERO;
        }
        // Example: <3,0,4> has d = 25, so each component is multiplied by 1/5, giving <0.6,0,0.8>.
        double invLength = 1 / Math.sqrt(d);
        return new Vector3DMutable(invLength * x, invLength * y, invLength * z);
    }

    @Override
    public Vec3 multiply(double factor) {
        return new Vector3DMutable(factor * x, factor * y, factor * z);
    }

    @Override
    public Vec3 add(Vec3 vector) {
        return new Vector3DMutable(x + vector.getX(), y + vector.getY(), z + vector.getZ());
    }

    @Override
    public Vec3 subtract(Vec3 v) {
        return new Vector3DMutable(x - v.getX(), y - v.getY(), z - v.getZ());
    }

    @Override
    public double dot(Vec3 vector) {
        return x * vector.getX() + y * vector.getY() + z * vector.getZ();
    }

    @Override
    public Vec3 cross(Vec3 rhs) {
        double ox = rhs.getX();
        double oy = rhs.getY();
        double oz = rhs.getZ();
        // Right-handed: X cross Y gives <0,0,1>.
        return new Vector3DMutable(
                y * oz - z * oy,
                z * ox - x * oz,
                x * oy - y * ox);
    }

    /**
     * As in {@link Point32#divide(double)}, the components are multiplied by the argument.
     */
    @Override
    public Vec3 divide(double divisor) {
        return multiply(divisor);
    }

    @Override
    public String toString() {
        return "<" + x + "," + y + "," + z + ">";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public Vec3 getCopy() {
        // No method of this class changes x, y or z, so the instance itself is returned.
        return this;
    }

    /**
     * Homogeneous vector: W is always 0, so translations don't apply to it.
     */
    @Override
    public double getCoordinate(Coord coord) {
        // A null coord throws NullPointerException at the switch.
        switch (coord) {
            case X: return x;
            case Y: return y;
            case Z: return z;
            case W: return 0;
            default:throw new IllegalArgumentException("coord is invalid: " + coord);
        }
    }
}
