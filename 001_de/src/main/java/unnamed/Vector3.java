package unnamed;

/** Simple 3D point container class.
 *
 * The x, y, z fields are directly accessible.
 */
public class Vector3 extends PointData implements Point2 {

    /**
     * Both converters delegate to the static factories, so null input yields null.
     */
    public static final Converter<Vector3, Coords3D> FROM_COORDS3D_CONVERTER = new FromCoords3DConverter3D();
    public static final Converter<Vector3, Coords2D> FROM_COORDS2D_CONVERTER = new FromCoords2DConverter3D();

    /** Creates a new Vector3 from the given 2D coordinates.
     * @param point The coordinates to copy.
     * @return The new point, or null if the given coordinates are null.
     */
    public static Vector3 fromCoords2D(Coords2D point) {
        return point != null ? new Vector3(point) : null;
    }
    /**
     * Null gives null; otherwise x, y and z are read through the getters and copied.
     */
    public static Vector3 fromCoords3D(Coords3D point) {
        return point != null ? new Vector3(point.getX(), point.getY(), point.getZ()) : null;
    }

    /** Creates a new Vector3 with the default coordinates of PointData. */
    public Vector3() {}

    /** Creates a new Vector3 by copying another instance of PointData
     * @param pt The PointData instance, which will be copied to create this Vector3. */
    public Vector3(PointData pt) {super(pt);}

    /** Creates a new Vector3 by copying another instance of Coords3D
     * @param pt The Coords3D instance, which will be copied to create this Vector3. */
    public Vector3(Coords3D pt) {super(pt);}

    public Vector3(Coords2D pt) {super(pt);}

    /** Creates a new Vector3, using the given values for the x, y & z coordinates.
     * @param x The x-coordinate of this Vector3.
     * @param y The y-coordinate of this Vector3.
     * @param z The z-coordinate of this Vector3. */
    public Vector3(double x, double y, double z) {super(x, y, z);}

    /**
     * plus and minus return a new Point3 and never modify this Vector3.
     */
    @Override
    public Point2 plus(Vec3 offset) {
        return new Point3(x + offset.getX(), y + offset.getY(), z + offset.getZ());
    }

    @Override
    public Point2 minus(Vec3 offset) {
        return new Point3(x - offset.getX(), y - offset.getY(), z - offset.getZ());
    }

    @Override
    public Vec3 vectorTo(Point2 other) {
        // The direction is this minus other: (5,5,5) vectorTo (1,2,3) gives (4,3,2).
        return new Vector3DMutable(x - other.getX(), y - other.getY(), z - other.getZ());
    }

    /** Translates this point by the given vector
     * @param offset The Point32 by which this point should be translated. */
    public void translate(Point32 offset) {
        // Reads the public x, y and z fields of offset directly, not its getters.
        translate(offset.x,offset.y, offset.z);
    }

    /** Returns a translated copy of this point
     * @param offset The Point32 by which this copy should be translated.
     * @return A point that is a copy of this point translated by the given vector. */
    public Vector3 translated(Point32 offset) {
        Vector3 result = new Vector3(this);
        result.translate(offset);
        return result;
    }

    /** Translates this point by the negative offset Vector
     * @param offset  The Point32 by which this point will be translated in the negative direction. */
    public void translateBack(Point32 offset) {
        subtract(offset.x,offset.y, offset.z);
    }

    /** Returns a copy of this point, translated by the negative offset vector.
     *
     * @param offset The Point32 by which the copy of this point should be translated in the negative direction.
     *
     * @return A point which is a copy of this point translated by the negative offset vector.
     */
    public Vector3 translatedBack(Point32 offset) {
        Vector3 result = new Vector3(this);

        result.translateBack(offset);

        return result;
    }

    /** Returns the difference of this point minus the other point, as a Point32.
     *
     * @param subtrahend The subtrahend point for this difference.
     * @return A new Point32 which is this point minus the other point.
     */
    public Point32 differenceTo(Vector3 subtrahend) {
        // Computes this minus subtrahend: (4,4,4) minus (1,2,3) gives (3,2,1).
        Point32 result = new Point32(this);
        result.subtract(subtrahend.x, subtrahend.y, subtrahend.z);
        return result;
    }

    /** {@inheritDoc}
    @return A String in the form [x,y,z]. */
    @Override
    public String toString() {
        return "[" + x + "," + y + "," + z + "]";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * Returns a new Point3 built from the current coordinates.
     */
    @Override
    public Point2 getCopy() {
        return new Point3(this);
    }

    /**
     * W is always 1, so this point reads as the homogeneous point [x,y,z,1].
     */
    @Override
    public double getCoordinate(Coord coord) {
        switch (coord) {
            case X :
                return x;
            case Y :
                return y;
            case Z :
                return z;
            case W :
                return 1;
        }
        // A null coord throws NullPointerException from the switch, not this exception.
        throw new IllegalArgumentException("coord is invalid: "+coord);
    }
}
