package unnamed;

/** A homogeneous 3D point [x,y,z,w]. For w != 0 it maps onto the 3D point [x/w,y/w,z/w];
 *  w == 0 marks a point at infinity. */
public class HomogeneousPoint3D implements Cloneable, Point3DHomogeneous {

    /**
     * Null input is not checked; the copy constructor dereferences it.
     */
    public static final Converter<HomogeneousPoint3D, Point3DHomogeneous> CONVERTER = new HomogeneousPoint3DConverter();

    /** The X coordinate of this Point3D-Homogeneous */
    public double x;
    /** The Y coordinate of this Point3D-Homogeneous */
    public double y;
    /** The Z coordinate of this Point3D-Homogeneous */
    public double z;
    /** The W coordinate of this Point3D-Homogeneous */
    public double w;


    /** Creates a new HomogeneousPoint3D with the specified (x,y,z,w) values.
     *
     * @param x The X coordinate of this HomogeneousPoint3D.
     * @param y The Y coordinate of this HomogeneousPoint3D.
     * @param z The Z coordinate of this HomogeneousPoint3D.
     * @param w The w-coordinate of this HomogeneousPoint3D.
     */
    public HomogeneousPoint3D(double x, double y, double z, double w) {
        super();
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Creates a new HomogeneousPoint3D with the specified (x,y,z) values.
     *
     * The w-coordinate of the resulting Point3DHomogeneous will be w=1. Thus this
     * point represents the standard 3D cartesian coordinates (x,y,z).
     *
     * @param x The X component of this HomogeneousPoint3D.
     * @param y The Y component of this HomogeneousPoint3D.
     * @param z The Z component of this HomogeneousPoint3D.
     */
    public HomogeneousPoint3D(double x, double y, double z) {
        this(x,y,z,1);
    }

    /** Creates a new HomogeneousPoint3D by copying another instance of HasCoordinates
     *
     * @param pt The HasCoordinates instance, which will be copied to create this HomogeneousPoint3D. */
    public HomogeneousPoint3D(HasCoordinates pt) {
        // All four values come from getCoordinate. An AwtPoint2D (x,y) becomes [x,y,0,1], and a
        // Quaternion becomes [i,j,k,real].
        this(pt.getCoordinate(Coord.X), pt.getCoordinate(Coord.Y), pt.getCoordinate(Coord.Z), pt.getCoordinate(Coord.W));
    }

    /** Creates a new HomogeneousPoint3D by copying another instance of Point3DHomogeneous
     *
     * @param pt The Point3DHomogeneous instance, which will be copied to create this HomogeneousPoint3D. */
    public HomogeneousPoint3D(Point3DHomogeneous pt) {
        // Copies the raw components, w included, without normalising.
        this(pt.getX(),pt.getY(),pt.getZ(),pt.getW());
    }

    /** Creates a new HomogeneousPoint3D by copying another instance of HomogeneousPoint3D
     *
     * @param pt The HomogeneousPoint3D instance, which will be copied to create this HomogeneousPoint3D. */
    public HomogeneousPoint3D(HomogeneousPoint3D pt) {
        this(pt.x,pt.y,pt.z,pt.w);
    }

    /** Creates a new HomogeneousPoint3D by copying another instance of HomogeneousPoint2D
     *
     * The Z coordinate of the returned Point3DHomogeneous will be zero.
     *
     * @param pt The HomogeneousPoint2D instance, which will be copied to create this HomogeneousPoint3D. */
    public HomogeneousPoint3D(HomogeneousPoint2D pt) {
        // Keeps the 2D point's w, so a 2D point at infinity stays at infinity.
        this(pt.x, pt.y, 0, pt.w);
    }

    /** Creates a new HomogeneousPoint3D by copying another instance of Point2
     *
     * @param pt The Point2 instance, which will be copied to create this HomogeneousPoint3D. */
    public HomogeneousPoint3D(Point2 pt) {
        // Any Point2 is taken as finite, so w is 1.
        this(pt.getX(),pt.getY(),pt.getZ(),1);
    }

    /** Creates a new HomogeneousPoint3D by copying another instance of ModelEvent and using the
     * given W component.
     *
     * The Z coordinate of the created HomogeneousPoint3D will be zero.
     *
     * @param pt The ModelEvent instance, which will be copied to create this HomogeneousPoint3D.
     * @param w The W component for the created HomogeneousPoint3D.
     */
    public HomogeneousPoint3D(ModelEvent pt, double w) {
        // Passing w as 0 makes this a direction rather than a position.
        this(pt.getX(),pt.getY(),0,w);
    }

    /** Returns the X coordinate of this HomogeneousPoint3D.
     * @return The X coordinate of this HomogeneousPoint3D. */
    @Override
    public double getX() {return x;}
    /** Returns the Y coordinate of this HomogeneousPoint3D.
     * @return The Y coordinate of this HomogeneousPoint3D. */
    @Override
    public double getY() {return y;}
    /** Returns the Z coordinate of this HomogeneousPoint3D.
     * @return The Z coordinate of this HomogeneousPoint3D. */
    @Override
    public double getZ() {return z;}
    /** Returns the w coordinate of this HomogeneousPoint3D.
     * @return The w coordinate of this HomogeneousPoint3D. */
    @Override
    public double getW() {return w;}

    /** Answers true if this point is an improper point, else false.
     *
     * An infinity point is distinguished by a w-component of zero.
     * @return If this point a point at infinity.
     */
    public boolean isAtInfinity() {
        // This is an exact comparison; -0.0 also counts as infinity.
        return w == 0;
    }

    /** Returns a new standard Point3 which corresponds to this HomogeneousPoint3D.
     *
     * To find this corresponding point, the algorithm divides x, y, and z
     * by w, as in the equation ([x,y,z,w] -&gt; [x/w,y/w,z/w,1] -&gt; [x/w,y/w,z/w]); if
     * w is equal to zero, then Point2.NAN_POINT is returned.
     *
     * @return The Cartesian-equivalent Point2 or NaN if the
     * computation is illegal. */
    public Point2 toAffine() {
        // Multiplies by 1/w: [2,4,6,2] gives (1,2,3). For w 0 this returns the shared NAN_POINT
        // instance, while toMutable returns null.
        if (w != 0) {
            // For a tiny w such as 1e-310, 1/w overflows to infinity, so a finite x gives an
            // infinite component and an x of 0 gives NaN.
            double scale = 1 / w;
            // The result keeps z, although its declared type is Point2.
            return new Point3(x * scale, y * scale, z * scale);
        } else {
            return Point2.NAN_POINT;
        }
    }

    /** Returns a new Vec3 which corresponds to this Point3DHomogeneous.
     *
     * This Point3DHomogeneous must represent an improper point; otherwise, Vec3.NAN is
     * returned.
     *
     * @return The equivalent Vec3 or NaN if the computation is illegal.
     * */
    public Vec3 toDirection() {
        // This is the inverse case of toAffine: only w 0 yields a vector, and any other w gives
        // Vec3.NAN.
        return (w == 0) ? new Vector3DMutable(x,y,z) : Vec3.NAN;
    }

    /** Returns a new Vector3 which is mathematically equivalent to this Point3DHomogeneous.
     *
     * To find this Vector3, the algorithm divides the x,y & z components of this Point3DH by the w component
     * and creates a new Vector3 out of the results. If the w component of this Point3DH is equal to zero, then
     * null is returned.
     *
     * @return The Cartesian-equivalent Vector3 or null if the computation is illegal.
     * */
    public Vector3 toMutable() {
        // Returns null when w is 0, so callers need a null check.
        if (w != 0) {
            double scale = 1 / w;
            return new Vector3(x * scale, y * scale, z * scale);
        } else {
            return null;
        }
    }

    /** Adds the argument to this HomogeneousPoint3D -- component-wise, causing this vector to be overwritten in-place.
     * @param addend The HomogeneousPoint3D to add. */
    public void add(HomogeneousPoint3D addend) {
        // w is summed too. [1,0,0,1] plus [3,0,0,1] gives [4,0,0,2], which maps to (2,0,0), the
        // midpoint.
        this.x += addend.x;
        // Adding finite points with opposite w can reach w 0: [1,0,0,1] plus [1,0,0,-1] gives
        // [2,0,0,0], a point at infinity.
        this.y += addend.y;
        this.z += addend.z;
        this.w += addend.w;
    }

    /** Returns a scaled copy of this HomogeneousPoint3D-homogeneous.
     * @param scalar the scaling factor
     * @return The scaled product */
    public HomogeneousPoint3D scale(double scalar) {
        // w is scaled too, so any nonzero scalar keeps the affine point: [1,2,3,1] times 2 maps to
        // (1,2,3).
        return new HomogeneousPoint3D(x * scalar, y * scalar, z * scalar, w * scalar);
    }

    /** Answers if this HomogeneousPoint3D-homogeneous is finite.
     *
     * A HomogeneousPoint3D-homogeneous is finite when all components are finite and the w component is non-zero.
     *
     * @return True if and only if all of the components are appropriate finite values.
     */
    public boolean isFinite() {
        // A point at infinity is never finite, even when every component is an ordinary number.
        return (w != 0 && NumberUtil.isFinite(x) && NumberUtil.isFinite(y)
                && NumberUtil.isFinite(z) && NumberUtil.isFinite(w));
    }

    @Override
    public boolean equals(Object o) {
        // The identity check lets a point with NaN components equal itself; the component tests
        // below would reject it.
        if (this == o)
            return true;
        // Only HomogeneousPoint3D instances, subclasses included, can equal this point.
        if (o instanceof HomogeneousPoint3D == false)
            return false;
        HomogeneousPoint3D that = (HomogeneousPoint3D)o;
        // Raw components are compared, so [1,2,3,1] and [2,4,6,2] are not equal.
        if(w!=that.w) return false;
        if(x!=that.x) return false;
        if(y!=that.y) return false;
        if(z!=that.z) return false;
        return true;
    }

    /** {@inheritDoc}
     * @return A hash code for this HomogeneousPoint3D, based on it's x, y, z & w components. */

    @Override
    public int hashCode() {
        int result;
        long temp;
        // 0.0 and -0.0 hash alike, matching equals, which treats them as equal.
        temp = x != 0.0d ? Double.doubleToLongBits(x) : 0L;
        // Folds the 64-bit pattern into an int the same way Double.hashCode does.
        result = (int) (temp ^ (temp >>> 32));
        temp = y != 0.0d ? Double.doubleToLongBits(y) : 0L;
        // The multiplier 29 makes the order of components matter, so swapping x and y usually
        // changes the hash.
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        temp = z != 0.0d ? Double.doubleToLongBits(z) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        temp = w != 0.0d ? Double.doubleToLongBits(w) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // The format puts w after a bar, e.g. "[1.0,2.0,3.0|1.0]".
        return "[" + x + "," + y + "," + z + "|" + w + "]";
    }

    /** Creates a new independent HomogeneousPoint3D which has the same (x,y,z,w)
     * components as this HomogeneousPoint3D instance. */
    @Override
    public Object clone() {
        try {
            // A field-by-field copy of the four doubles is complete, since there are no reference
            // fields to share.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while this class implements Cloneable.
            throw new InternalError();
        }
    }

    @Override
    public double getCoordinate(Coord coord) {
        // W returns the stored w, so a point at infinity reports 0.
        switch (coord) {
            case X:
                return x;
            case Y:
                return y;
            case Z:
                return z;
            case W:
                return w;
        }
        // Reached only by a Coord constant that is not listed above.
        throw new IllegalArgumentException("coord is invalid: " + coord);
    }
    @Override
    public Point3DHomogeneous getCopy() {
        // Returns a new ImmutableVec4 built from this point.
        return new ImmutableVec4(this);
    }
}
