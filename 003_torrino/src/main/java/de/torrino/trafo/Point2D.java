package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function1;

/**
 * Concrete mutable 2D point implementation.
 * <p/>
 * features:
 * - {@link #equals(Object)}
 * - {@link java.lang.Cloneable}
 * - {@link java.io.Serializable}
 * - {@link #toString()}
 */
public class Point2D extends CoordPair implements IPoint2D, java.io.Serializable, Cloneable {
    private static final long serialVersionUID = 8315718962399275294L;

    /**
     * A null input maps to null, and any other input gets a fresh mutable copy.
     */
    public static final Function1<Point2D, Coordinates2D> CLONER = coords -> coords != null ? new Point2D(coords) : null;
    /**
     * A Point2D holds only x and y, so a z value of the input is not kept (get(Z) on the result is
     * 0.0).
     */
    public static final Function1<Point2D, Coordinates3D> CLONER_3D = coords -> coords != null ? new Point2D(coords) : null;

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
    public static Point2D copy(@Nullable CoordPair a) {
        // This overload is chosen when the static type is CoordPair, so the CoordPair copy
        // constructor is used.
        return a != null ? new Point2D(a) : null;
    }

    /**
     * Create a &quot;deep copy&quot; of a point.
     *
     * @param a the point to copy, may be null
     * @return a deep copy if {@code a!=null}, otherwise null
     */
    @Nullable
    public static Point2D copy(@Nullable Coordinates2D a) {
        // Only x and y are taken from the argument.
        return a != null ? new Point2D(a.getX(), a.getY()) : null;
    }

    //////////////////////////////////////////////////////////////////////
    // construction
    //////////////////////////////////////////////////////////////////////

    /**
     * Deault constructor.
     * Creates a 2D point at the origin (0;0).
     *
     */
    public Point2D() {
    }

    /**
     * &quot;Copy constructor&quot;.
     *
     * @param a the point pair to copy
     */
    public Point2D(CoordPair a) {
        super(a);
    }

    /**
     * &quot;Copy constructor&quot;.
     *
     * @param a the point pair to copy
     */
    public Point2D(Coordinates2D a) {
        super(a);
    }

    /**
     * Constructor specifying x and y.
     *
     * @param x the initializing x coordinate.
     * @param y the initializing y coordinate.
     */
    public Point2D(double x, double y) {
        super(x, y);
    }

    /**
     * &quot;Copy constructor&quot;.
     *
     * @param a the point pair to copy
     */
    public Point2D(@NotNull java.awt.geom.Point2D a) {
        // The AWT point's values are copied, so later changes to it do not affect this point.
        this(a.getX(), a.getY());
    }

    //////////////////////////////////////////////////////////////////////
    // implement: IPoint2D
    //////////////////////////////////////////////////////////////////////
    @Override
    @NotNull
    public IPoint2D plus(@NotNull IVector2D vector) {
        // Returns a new immutable point and leaves this unchanged, unlike add(Vector2D), which
        // moves this point. An argument of static type Vector2D selects plus(Vector2D) instead,
        // which returns a mutable Point2D.
        return new ImmutablePoint2D(x + vector.getX(), y + vector.getY());
    }

    @Override
    @NotNull
    public IPoint2D minus(@NotNull IVector2D vector) {
        return new ImmutablePoint2D(x - vector.getX(), y - vector.getY());
    }

    @Override
    @NotNull
    public IVector2D minus(@NotNull IPoint2D point) {
        return new ImmutableVector2D(x - point.getX(), y - point.getY());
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
    public IPoint2D getTransformed(@NotNull Transformation2D transformation) {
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
    public void add(@NotNull Vector2D v) {
        // Modifies this point in place.
        add(v.x, v.y);
    }

    /**
     * Add the coordinates of {@code c} to the point.
     *
     * @param c the coordinates to add
     */
    public void add(@NotNull Coordinates2D c) {
        add(c.getX(), c.getY());
    }

    /**
     * Add a value to one coordinate of the point.
     *
     * @param coord the coordinate to change, X or Y
     * @param value the value to add
     */
    public void add(@NotNull Coordinate coord, double value) {
        set(coord, get(coord) + value);
    }

    /**
     * Subtract a value from one coordinate of the point.
     *
     * @param coord the coordinate to change, X or Y
     * @param value the value to subtract
     */
    public void subtract(@NotNull Coordinate coord, double value) {
        set(coord, get(coord) - value);
    }

    /**
     * Add a vector to the point.
     * This corresponds to a point move.
     *
     * @param v the vector to add
     * @return the new point at the position of {@code this + v}
     */
    @NotNull
    public Point2D plus(@NotNull Vector2D v) {
        // Copy first so that this point stays unchanged.
        Point2D result = new Point2D(this);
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
    public void sub(@NotNull Vector2D v) {
        sub(v.x, v.y);
    }

    /**
     * Subtract a vector from the point.
     * This corresponds to a point move.
     *
     * @param v the vector to subtract from this
     * @return the new point at the position of {@code this - v}
     */
    @NotNull
    public Point2D minus(@NotNull Vector2D v) {
        Point2D result = new Point2D(this);
        result.sub(v);
        return result;
    }

    /**
     * Calculate difference between two points. The difference between two points defines a vector.
     *
     * @param a a point
     * @return the difference between {@code this - a} as a vector (they do not live in the same affine coordinate system ...)
     */
    @NotNull
    public Vector2D minus(Point2D a) {
        // The copy holds this point's coordinates, and the argument's coordinates are subtracted
        // from it. For example, (5,3) minus (2,1) gives the vector (3,2).
        Vector2D result = new Vector2D(this);   // clone
        result.sub(new Vector2D(a));            // subtract second point
        return result;
    }

    //////////////////////////////////////////////////////////////////////
    // implement: IPoint2D
    //////////////////////////////////////////////////////////////////////
    @Override
    @NotNull
    public java.awt.geom.Point2D toAwtPoint() {
        return new java.awt.geom.Point2D.Double(x, y);
    }

    //////////////////////////////////////////////////////////////////////
    // implement: Coordinates2D
    //////////////////////////////////////////////////////////////////////
    @NotNull
    public Coordinates2D getTransformedClone(@NotNull Transformation2D transformation) {
        return transformation.mult(this);
    }

    @NotNull
    public Coordinates2D getTransformed2D(@NotNull Transformation2D m) {
        return m.mult(this);
    }

    //////////////////////////////////////////////////////////////////////
    // implement: Object
    //////////////////////////////////////////////////////////////////////

    /**
     * Creates and returns a &quot;deep copy&quot; of this object.
     *
     * @return a clone of this instance.
     * @throws CloneNotSupportedException if the clone cannot be created
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields, so the numeric coordinates of the result are independent
        // of this point.
        return super.clone();
    }

    /**
     * Creates a deep copy of the point.
     * Same as {@link #clone()}, but with the correct return type and no checked exception.
     *
     * @return a fresh object @see Cloneable
     */
    @NotNull
    public Point2D getClone() {
        try {
            // Point2D is declared Cloneable, so the checked exception is treated as impossible and
            // surfaces as InternalError.
            return (Point2D) this.clone();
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
     * Point2D c = new Point2D(3, -1);
     * c.get(X) = 3.0;
     * c.get(Y) = -1.0;
     * c.get(Z) = 0.0;
     * c.get(W) = 1.0;
     * </code></pre>
     *
     * @param coord coordinate, one of X, Y, Z, W
     * @return coordinate value.
     * @throws IllegalArgumentException if {@code coord} is invalid
     */
    @Override
    public double get(@NotNull Coordinate coord) {
        // A 2D point reports Z as 0 and the homogeneous W as 1. Code iterating over X, Y, Z, W
        // therefore sees it as a point in the plane z=0.
        switch (coord) {
            case X:
                return x;
            case Y:
                return y;
            case Z:
                return 0.0;
            case W:
                return 1.0;
            default:
                throw new IllegalArgumentException("coord is invalid: " + coord);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // implement: Object
    //////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o) {
        // Equality is delegated so that it matches other IPoint2D implementations. hashCode has to
        // stay consistent with it.
        return IPoint2D.equals(this, o);
    }

    @Override
    public int hashCode() {
        return Coordinates2D.hash(this);
    }

    /**
     * Returns a string representation of this object.
     *
     * @return a string representation of this object.
     */
    @Override
    @NotNull
    public String toString() {
        return IPoint2D.toString(this);
    }
}
