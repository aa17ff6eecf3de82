package unnamed;

import de.torrino.generics.Copyable;

/** An interface for simple 3D points. */
public interface Point2 extends Copyable<Point2>, Coords3D {

    /**
     * A single shared instance used by every caller of ORIGIN.
     */
    public static final Point3 ORIGIN = new Point3();
    /**
     * HomogeneousPoint3D.toAffine returns exactly this instance when w is 0, so that result can be detected
     * with ==.
     */
    public static final Point2 NAN_POINT = new Point3(Double.NaN, Double.NaN, Double.NaN);

    public static final Converter<Point2, Point2> FACTORY = Collections2.factoryOf(Point2.class);

    /**
     * Returns a new point which is this + offset.
     *
     * @param offset The vector that should be added to this point.
     * @return The new point, this + offset.
     */
    public Point2 plus(Vec3 offset);

    /**
     * Returns a new point which is this - offset.
     *
     * @param offset The vector that should be subtracted from this point.
     * @return The new point, this - offset.
     */
    public Point2 minus(Vec3 offset);
    /** Returns the vector this - destination.
     * @param destination The other point of the difference vector.
     * @return The difference vector. */
    public Vec3 vectorTo(Point2 destination);

}
