package unnamed;

/**
 * A 2D point in space.
 *
 */
public class Point22 extends AbstractVec2 implements ModelEvent {

    /** A converter factory for {@link Point22} from {@link Coords2D}. */
    public static final Converter<Point22, Coords2D> FROM_VEC2_FACTORY = new Point2Factory();

    /** A converter factory for {@link Point22} from {@link Coords3D}. */
    public static final Converter<Point22,Coords3D> FROM_VEC3_FACTORY = new Point2FromVec3Factory();

    /**
     * Package-private no-argument constructor yields the origin.
     */
    Point22() {
    }

    /** Creates a new point from the given source information. */
    public Point22(AbstractPoint2 source) {
        super(source);
    }

    /** Creates a new point from the given source information. */
    public Point22(Coords2D coords) {
        super(coords);
    }

    public Point22(double x, double y) {
        super(x, y);
    }

    @Override
    public ModelEvent plus(ShapeData vector) {
        return new Point22(x + vector.getX(), y + vector.getY());
    }

    @Override
    public ModelEvent minus(ShapeData vector) {
        return new Point22(x - vector.getX(), y - vector.getY());
    }

    /**
     * Point minus point gives a Position2, not a point.
     */
    @Override
    public ShapeData vectorTo(ModelEvent point) {
        return new Position2(x - point.getX(), y - point.getY());
    }

    @Override
    public String toString() {
        return "[" + x + "," + y + "]";
    }

    @Override
    public ModelEvent getCopy() {
        return this;
    }

    /**
     * Treated as a homogeneous point: Z is 0 and W is 1.
     */
    @Override
    public double getCoordinate(Coord coord) {
        switch (coord) {
            case X: return x;
            case Y: return y;
            case Z: return 0;
            case W: return 1;
            default:throw new IllegalArgumentException("coord is invalid: " + coord);
        }
    }
}
