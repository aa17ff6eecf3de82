package unnamed;

/**
 * [x,y,w] stands for the 2D point (x/w, y/w). The fields are public and mutable. When w is 0 there
 * is no Cartesian point.
 */
public class HomogeneousPoint2D implements Cloneable, Point2DHomogeneous {

    /**
     * Unlike the Coords converters, this one does not map null to null; null input fails in the
     * constructor.
     */
    public static final Converter<HomogeneousPoint2D, Point2DHomogeneous> CONVERTER = new HomogeneousPoint2DConverter();

    /** The X coordinate of this Point2D-Homogeneous */
    public double x;
    /** The Y coordinate of this Point2D-Homogeneous */
    public double y;
    /** The W coordinate of this Point2D-Homogeneous */
    public double w;

    /** Creates a new HomogeneousPoint2D with the specified (x,y,w) values.
     *
     * @param x The x-coordinate of this HomogeneousPoint2D.
     * @param y The y-coordinate of this HomogeneousPoint2D.
     * @param w The w-coordinate of this HomogeneousPoint2D. Together w and (x,y) comprise [x,y]/w.
     */
    public HomogeneousPoint2D(double x, double y, double w) {
        super();
        this.x = x;
        this.y = y;
        this.w = w;
    }

    /** Creates a new HomogeneousPoint2D with the specified (x,y) values.
     *
     * The w-coordinate of the resulting HomogeneousPoint2D will be one (w=1). Thus this point
     * represents the standard 2D cartesian coordinates {@code (x,y)}.
     *
     * @param x The x-coordinate of this HomogeneousPoint2D.
     * @param y The y-coordinate of this HomogeneousPoint2D.
     */
    public HomogeneousPoint2D(double x, double y) {
        this(x,y,1);
    }

    /** Creates a new HomogeneousPoint2D by copying another instance of HomogeneousPoint2D
     *
     * @param pt The HomogeneousPoint2D instance, which will be copied to create this HomogeneousPoint2D. */
    public HomogeneousPoint2D(HomogeneousPoint2D pt) {
        this(pt.x,pt.y,pt.w);
    }

    /** Creates a new HomogeneousPoint2D by copying another instance of Point2DHomogeneous
     *
     * @param pt The Point2DHomogeneous instance, which will be copied to create this HomogeneousPoint2D. */
    public HomogeneousPoint2D(Point2DHomogeneous pt) {
        this(pt.getX(),pt.getY(),pt.getW());
    }

    /** Creates a new HomogeneousPoint2D by copying another instance of ModelEvent
     *
     * This HomogeneousPoint2D will have its W coordinate set to 1.
     *
     * @param pt The ModelEvent instance, which will be copied to create this HomogeneousPoint2D. */
    public HomogeneousPoint2D(ModelEvent pt) {
        // A ModelEvent is always taken as a finite point, so w is forced to 1.
        this(pt.getX(),pt.getY(),1);
    }

    /** Returns a new standard AwtPoint2D which corresponds to this HomogeneousPoint2D.
     *
     * To find this corresponding point, the algorithm is to divide x and y
     * by w as in the equation ([x,y,w] -&gt; [x/w,y/w,1] -&gt; [x/w,y/w]); if
     * w is equal to zero, then NULL is returned.
     *
     * @return The Cartesian-equivalent point or null if the computation is illegal.
     * */
    public AwtPoint2D toCartesian() {
        // Callers must handle null when w is 0. [4,6,2] gives (2,3), the same result as [2,3,1].
        return w != 0 ? new AwtPoint2D(x / w, y / w) : null;
    }

    /** Returns the X coordinate of this Point2D-Homogeneous
     * @return The X coordinate of this Point2D-Homogeneous */
    @Override
    public double getX() {return x;}
    /** Returns the Y coordinate of this Point2D-Homogeneous
     * @return The Y coordinate of this Point2D-Homogeneous */
    @Override
    public double getY() {return y;}
    /** Returns the W coordinate of this Point2D-Homogeneous
     * @return The W coordinate of this Point2D-Homogeneous */
    @Override
    public double getW() {return w;}

    /** Returns true if the given Object is of type HomogeneousPoint2D and the x, y & w
     * coordinates of the Object and this point are exactly equal.
     * @param o The Object to test for equality with this point.
     * @return true if the given Object is the same as this HomogeneousPoint2D, otherwise false. */

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Null and other types give false. Subclass instances can still compare equal.
        if (o instanceof HomogeneousPoint2D == false)
            return false;
        HomogeneousPoint2D that = (HomogeneousPoint2D) o;
        // Raw components are compared with !=, so [2,3,1] and [4,6,2] differ although they map to
        // one point. 0.0 equals -0.0, and a NaN component never matches a copy of itself.
        if (w != that.w)
            return false;
        if (x != that.x)
            return false;
        if (y != that.y)
            return false;
        return true;
    }

    /** {@inheritDoc}
     * @return A hash code for this point, based on it's x, y & w coordinates. */

    @Override
    public int hashCode() {
        int result;
        long temp;
        // The != 0.0 test hashes 0.0 and -0.0 alike, which keeps hashCode consistent with equals.
        temp = x != 0.0d ? Double.doubleToLongBits(x) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = y != 0.0d ? Double.doubleToLongBits(y) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        temp = w != 0.0d ? Double.doubleToLongBits(w) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /** Returns a string representation of this HomogeneousPoint2D: [x,y|w]
     *
     * @return A string representation of the form: [x,y|w].
     */

    @Override
    public String toString() {
        return "[" + x + "," + y + "|" + w + "]";
    }

    /** Returns a new independent HomogeneousPoint2D which has the same (x,y,w) coordinates as this HomogeneousPoint2D instance. */

    @Override
    public Object clone() {
        try {
            // Cloneable is implemented, so this never throws. The fields are primitives, so the
            // clone is independent.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    @Override
    public double getCoordinate(Coord coord) {
        // Z is always 0, but W returns the stored w rather than 1.
        switch (coord) {
            case X:
                return x;
            case Y:
                return y;
            case Z:
                return 0;
            case W:
                return w;
        }
        throw new IllegalArgumentException("coord is invalid: " + coord);
    }
    /**
     * Returns a new ImmutableVec3 built from this point.
     */
    @Override
    public Point2DHomogeneous getCopy() {
        return new ImmutableVec3(this);
    }
}
