/*
 * Stores a mutable 3D point in three public double fields, read through the Coords3D getters and
 * changed in place by the set, translate, subtract and scale methods. Inputs that carry only 2D
 * coordinates place the point in the z = 0 plane. equals and hashCode agree on exact coordinate
 * values, and clone yields a field-by-field copy.
 */
package unnamed;

/**
 * Abstract implementation of basic functionality of points in 3D space.
 */
public abstract class PointData
        implements Cloneable, Coords3D, MatrixView {
    /**
     * The abscissa.
     */
    public double x;
    /**
     * The ordinate.
     */
    public double y;
    /**
     * The z-coordinate.
     */
    public double z;

    /**
     * Create a new point at (0, 0, 0).
     */
    protected PointData() {
    }

    /**
     * Create a new point at coordinates (x, y, z).
     *
     * @param x the abscissa
     * @param y the ordinate
     * @param z the z-coordinate
     */
    protected PointData(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The copying constructors delegate to the set overloads. Those are final, so a subclass
     * cannot override code that runs before its own constructor body.
     */
    protected PointData(final PointData s) {
        set(s);
    }

    protected PointData(final Coords3D y) {
        set(y);
    }

    protected PointData(final Coords2D w) {
        set(w);
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    public final void set(final PointData s) {
        this.x = s.x;
        this.y = s.y;
        this.z = s.z;
    }

    public final void set(final Coords3D y) {
        this.x = y.getX();
        this.y = y.getY();
        this.z = y.getZ();
    }

    /**
     * Any previous z is reset to 0 rather than kept, so the point lands in the z = 0 plane.
     */
    public final void set(final Coords2D w) {
        this.x = w.getX();
        this.y = w.getY();
        this.z = 0;
    }

    public final void set(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void translate(final double dx, final double dy, final double dz) {
        this.x += dx;
        this.y += dy;
        this.z += dz;
    }

    public final void translate(final Coords3D y) {
        translate(y.getX(), y.getY(), y.getZ());
    }

    public final void subtract(final double dx, final double dy, final double dz) {
        this.x -= dx;
        this.y -= dy;
        this.z -= dz;
    }

    /**
     * Scale this point by the given factor, the scaling center is the origin.
     *
     * @param factor the scaling factor
     */
    public final void scale(final double factor) {
        // Multiplying by 1.0 changes no double, so that case skips the writes.
        if (factor != 1.0) {
            x *= factor;
            y *= factor;
            z *= factor;
        }
    }

    @Override
    public boolean isFinite() {
        return NumberUtil.isFinite(x) &&
                NumberUtil.isFinite(y) && NumberUtil.isFinite(z);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Points of different PointData subclasses are equal when their coordinates match.
        if (!(o instanceof PointData)) { // naturally covers "o == null"
            return false;
        }
        final PointData s = (PointData) o;
        // This is an exact == comparison, so 0.0 equals -0.0 and a NaN coordinate never matches.
        if (x != s.x) {
            return false;
        }
        if (y != s.y) {
            return false;
        }
        if (z != s.z) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash;
        long lb;

        // The zero check keeps -0.0 and 0.0 hashing alike, in line with equals. Each coordinate's
        // 64 bits are folded to 32 and mixed in with the factor 29.
        lb = (x != 0) ? Double.doubleToLongBits(x) : 0;
        hash = (int) (lb ^ (lb >>> 32));

        lb = (y != 0) ? Double.doubleToLongBits(y) : 0;
        hash = 29 * hash + (int) (lb ^ (lb >>> 32));

        lb = (z != 0) ? Double.doubleToLongBits(z) : 0;
        hash = 29 * hash + (int) (lb ^ (lb >>> 32));

        return hash;
    }

    @Override
    public String toString() {
        // The string literal makes + concatenate. For example, (1, 2, 3) prints as "1.0,2.0,3.0".
        return x + "," + y + "," + z;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field of the runtime class. It does not throw here because the
        // class implements Cloneable.
        return super.clone();
    }

    public void setCoordinate(final Coord u, final double value) {
        switch (u) {
            case X:
                this.x = value;
                break;
            case Y:
                this.y = value;
                break;
            case Z:
                this.z = value;
                break;
            default:
                // W is rejected, so only the three spatial axes can be set.
                throw new IllegalArgumentException("coordinate " + u + " is not allowed!");
        }
    }
}
