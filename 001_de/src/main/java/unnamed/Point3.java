package unnamed;

/**
 * A 3D point in space.
 *
 */
public class Point3 extends AbstractVec3 implements Cloneable, Point2 {
    /** A converter factory for {@link Point3} from {@link Coords3D}. */
    public static final Converter<Point3,Coords3D> FROM_VEC3_FACTORY = new Point3FromVec3Factory();

    /** A converter factory for {@link Point3} from {@link Coords2D}. */
    public static final Converter<Point3,Coords2D> FROM_VEC2_FACTORY = new Point3FromVec2Factory();

    public Point3() {
        super();
    }

    /** Creates a new point from the given source information. */
    public Point3(PointData source) {
        super(source);
    }

    /** Creates a new point from the given source information. */
    public Point3(Coords3D coords) {
        super(coords);
    }

    /** Creates a new point from the given source information. */
    public Point3(Coords2D coords) {
        super(coords);
    }

    /** Creates a new point from the given source information. */
    public Point3(Coords2D coords, double z) {
        // Takes x and y from the 2D coordinates and the explicit z.
        super(coords.getX(), coords.getY(), z);
    }

    /** Creates a new point from the given source information. */
    public Point3(double x, double y, double z) {
        super(x, y, z);
    }

    @Override
    public Point2 plus(Vec3 vector) {
        return new Point3(x + vector.getX(), y + vector.getY(), z + vector.getZ());
    }

    @Override
    public Point2 minus(Vec3 vector) {
        return new Point3(x - vector.getX(), y - vector.getY(), z - vector.getZ());
    }

    /**
     * Point minus point gives a vector, returned as a new Vector3DMutable.
     */
    @Override
    public Vec3 vectorTo(Point2 point) {
        return new Vector3DMutable(x - point.getX(), y - point.getY(), z - point.getZ());
    }

    @Override
    public String toString() {
        return "[" + x + "," + y + "," + z + "]";
    }

    /**
     * Fields are final primitives, so the shallow copy from Object.clone is a full copy.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public Point3 getCopy() {
        return this;
    }

    /**
     * Homogeneous point: W is always 1, so translations apply to it.
     */
    @Override
    public double getCoordinate(Coord coord) {
        switch (coord) {
            case X: return x;
            case Y: return y;
            case Z: return z;
            case W: return 1;
            default:throw new IllegalArgumentException("coord is invalid: " + coord);
        }
    }
}
