package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function1;

/**
 * Concrete mutable 3D point implementation.
 */
public class Point3D extends CoordTriple implements IPoint3D, java.io.Serializable {
    private static final long serialVersionUID = 3483592608043148112L;

    /**
     * The method reference resolves to the most specific copy overload for a Coordinates3D
     * argument. A null input yields null.
     */
    public static final Function1<Point3D, Coordinates3D> CLONER = Point3D::copy;
    /**
     * This resolves to copy(Coordinates2D), so only the 2D view of the argument is used for x and
     * y.
     */
    public static final Function1<Point3D, Coordinates2D> CLONER_2D = Point3D::copy;

    //////////////////////////////////////////////////////////////////////
    // factory methods
    //////////////////////////////////////////////////////////////////////

    /**
     * Create a &quot;deep copy&quot; of a point.
     *
     * @param a the point to copy, may be null
     * @return a deep copy if {@code a!=null}, otherwise null
     */
    @Nullable
    public static Point3D copy(@Nullable IPoint3D a) {
        return a != null ? new Point3D(a) : null;
    }

    /**
     * Create a &quot;deep copy&quot; of a point.
     *
     * @param a the point to copy, may be null
     * @return a deep copy if {@code a!=null}, otherwise null
     */
    @Nullable
    public static Point3D copy(@Nullable Coordinates2D a) {
        return a != null ? new Point3D(a) : null;
    }

    /**
     * Create a &quot;deep copy&quot; of a point.
     *
     * @param a the point to copy, may be null
     * @return a deep copy if {@code a!=null}, otherwise null
     */
    @Nullable
    public static Point3D copy(@Nullable Coordinates3D a) {
        // The values are read through the getters, so any Coordinates3D implementation works as
        // the source.
        return a != null ? new Point3D(a.getX(), a.getY(), a.getZ()) : null;
    }

    /**
     * Create a &quot;deep copy&quot; of an array of points.
     *
     * @param a the points to copy, may be null
     * @return a deep copy if {@code a!=null}, otherwise null
     */
    @Nullable
    public static Point3D[] copy(@Nullable Point3D[] a) {
        // A null array gives null. A null element stays null in the copy, because copy returns
        // null for null.
        if (a == null) return null;
        // A new array with new point objects, so changes to the copy never reach the original
        // elements.
        Point3D[] c = new Point3D[a.length];
        for (int i = a.length - 1; i >= 0; --i)
            c[i] = copy(a[i]);
        return c;
    }

    //////////////////////////////////////////////////////////////////////
    // construction
    //////////////////////////////////////////////////////////////////////

    /**
     * Deault constructor.
     * Creates a 3D point at the origin (0;0;0).
     *
     */
    public Point3D() {
    }

    /**
     * &quot;Copy constructor&quot;.
     *
     * @param a the point triple to copy.
     */
    public Point3D(@NotNull CoordTriple a) {
        super(a);
    }

    /**
     * &quot;Copy constructor&quot;.
     *
     * @param a the point to copy.
     */
    public Point3D(@NotNull Coordinates3D a) {
        super(a);
    }

    /**
     * &quot;Copy constructor&quot;.
     *
     * @param a the point pair to copy.
     */
    public Point3D(@NotNull Coordinates2D a) {
        super(a);
    }

    /**
     * Construct point from 2D point adding an initializing z coordinate.
     *
     * @param a the point pair to copy.
     * @param z the initializing z coordinate.
     */
    public Point3D(@NotNull Coordinates2D a, double z) {
        // The z value comes only from the parameter.
        super(a.getX(), a.getY(), z);
    }

    /**
     * Constructor specifying x, y, and z.
     *
     * @param x the initializing x coordinate.
     * @param y the initializing y coordinate.
     * @param z the initializing z coordinate.
     */
    public Point3D(double x, double y, double z) {
        super(x, y, z);
    }

    //////////////////////////////////////////////////////////////////////
    // implement: IPoint3D
    //////////////////////////////////////////////////////////////////////
    @Override
    @NotNull
    public IPoint3D plus(@NotNull IVector3D vector) {
        // Returns a new immutable point and leaves this unchanged. The add(Vector3D) method moves
        // this point instead.
        return new ImmutablePoint3D(x + vector.getX(), y + vector.getY(), z + vector.getZ());
    }

    @Override
    @NotNull
    public IPoint3D minus(@NotNull IVector3D vector) {
        return new ImmutablePoint3D(x - vector.getX(), y - vector.getY(), z - vector.getZ());
    }

    @Override
    @NotNull
    public IVector3D minus(@NotNull IPoint3D point) {
        return new ImmutableVector3D(x - point.getX(), y - point.getY(), z - point.getZ());
    }

    //////////////////////////////////////////////////////////////////////
    // helper functions and methods (performing transformations)
    //////////////////////////////////////////////////////////////////////

    /**
     * Returns an a transformed version of this object.
     *
     * @param transformation the transformation matrix to apply to a clone of this object.
     * @return a clone of this object with the applied transformation.
     */
    @Override
    @NotNull
    public IPoint3D getTransformed(@NotNull Transformation3D transformation) {
        return transformation.mult(this);
    }

    //////////////////////////////////////////////////////////////////////
    // algebraic operations
    //////////////////////////////////////////////////////////////////////

    /**
     * Add a vector to the point.
     * This is the same as a move: The resulting point has the same relative position to the origin,
     * just at the new absolute position.
     *
     * @param v the vector to add
     */
    public void add(@NotNull Vector3D v) {
        // Modifies this point in place.
        add(v.x, v.y, v.z);
    }

    /**
     * Add the coordinates of {@code c} to the point.
     *
     * @param c the coordinates to add
     */
    public void add(@NotNull Coordinates3D c) {
        add(c.getX(), c.getY(), c.getZ());
    }

    /**
     * Add a vector to the point.
     * This corresponds to a point move.
     *
     * @param v the vector to add
     * @return the new point at the position of {@code this + v}
     */
    @NotNull
    public Point3D plus(@NotNull Vector3D v) {
        // Copy first so that this point stays unchanged.
        Point3D result = new Point3D(this);
        result.add(v);
        return result;
    }

    /**
     * Subtracts a vector from the point.
     * This is the same as a move: The resulting point has the same relative position to the origin,
     * just at the new absolute position.
     *
     * @param v the vector to subtract
     */
    public void sub(@NotNull Vector3D v) {
        sub(v.x, v.y, v.z);
    }

    /**
     * Subtract the coordinates of {@code c} from the point.
     *
     * @param c the coordinates to subtract
     */
    public void sub(@NotNull Coordinates3D c) {
        sub(c.getX(), c.getY(), c.getZ());
    }

    /**
     * Subtract a vector from the point.
     * This corresponds to a point move.
     *
     * @param v the vector to subtract from this
     * @return the new point at the position of {@code this - v}
     */
    @NotNull
    public Point3D minus(@NotNull Vector3D v) {
        Point3D result = new Point3D(this);
        result.sub(v);
        return result;
    }

    /**
     * Calculate difference between two points. The difference between two points defines a vector.
     *
     * @param a point to subtract.
     * @return the difference {@code this - a} as a vector (they do not live in the same affine coordinate system ...)
     */
    @NotNull
    public Vector3D minus(@NotNull Point3D a) {
        Vector3D result = new Vector3D(this);   // clone
        // The argument's fields are subtracted directly. For example, (5,3,1) minus (2,1,1) gives
        // (3,2,0).
        result.sub(a.x, a.y, a.z);              // subtract second point
        return result;
    }

    //////////////////////////////////////////////////////////////////////
    // implement: Object
    //////////////////////////////////////////////////////////////////////
    @Override
    @NotNull
    public String toString() {
        return IPoint3D.toString(this);
    }

    /**
     * Creates and returns a &quot;deep copy&quot; of this object.
     *
     * @return a clone of this instance.
     * @throws CloneNotSupportedException if the clone cannot be created
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Creates a deep copy of the point.
     * Same as {@link #clone()}, but with the correct return type and no checked exception.
     *
     * @return a fresh object @see Cloneable
     */
    @NotNull
    public Point3D getClone() {
        try {
            // A CloneNotSupportedException is treated as impossible here and rethrown as
            // InternalError, so callers need no checked exception.
            return (Point3D) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    //////////////////////////////////////////////////////////////////////
    // implement: Coordinates
    //////////////////////////////////////////////////////////////////////

    /**
     * Get a coordinate value.
     * <pre><code>
     * Point3D c = new Point3D(3, -1, 5);
     * c.get(X) = 3.0;
     * c.get(Y) = -1.0;
     * c.get(Z) = 5.0;
     * c.get(W) = 1.0;
     * </code></pre>
     *
     * @param coord coordinate, one of X, Y, Z, W
     * @return coordinate value.
     * @throws IllegalArgumentException if {@code coord} is invalid
     */
    @Override
    public double get(@NotNull Coordinate coord) {
        // W is always 1.0 for a point, marking it as a position in homogeneous coordinates. The
        // order of the cases has no effect.
        switch (coord) {
            case X:
                return x;
            case Y:
                return y;
            case W:
                return 1.0;
            case Z:
                return z;
            default:
                throw new IllegalArgumentException("coord is invalid: " + coord);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality is delegated so that it matches other IPoint3D implementations. hashCode must
        // stay consistent with it.
        return IPoint3D.equals(this, o);
    }

    @Override
    public int hashCode() {
        return Coordinates3D.hash(this);
    }
}
