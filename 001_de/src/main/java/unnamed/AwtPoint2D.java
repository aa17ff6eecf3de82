package unnamed;

import java.awt.geom.Point2D;

/**
 * Mutable 2D point. plus, minus and vectorTo build new values and leave this point unchanged; only
 * translate and translateBack modify it.
 */
public class AwtPoint2D extends AbstractPoint2 implements Cloneable, ModelEvent {

    public static final Converter<AwtPoint2D, Coords2D> FROM_COORDS2D_CONVERTER = new FromCoords2DConverter2D();
    public static final Converter<AwtPoint2D, Coords3D> FROM_COORDS3D_CONVERTER = new FromCoords3DConverter2D();

    public AwtPoint2D() {}
    public AwtPoint2D(AbstractPoint2 pt) {super(pt);}
    public AwtPoint2D(Coords2D coords) {
        super(coords);
    }
    public AwtPoint2D(double x, double y) {
        super(x,y);
    }

    /**
     * Only the x and y doubles are taken from the AWT point, so later changes to that point do not
     * reach this one.
     */
    public AwtPoint2D(Point2D point) {
        this(point.getX(), point.getY());
    }

    /**
     * Returns a new Point22, not an AwtPoint2D; use translate to move this point itself.
     */
    @Override
    public ModelEvent plus(ShapeData offset) {
        return new Point22(x + offset.getX(), y + offset.getY());
    }
    @Override
    public ModelEvent minus(ShapeData offset) {
        return new Point22(x - offset.getX(), y - offset.getY());
    }
    @Override
    public ShapeData vectorTo(ModelEvent point) {
        // The direction is this minus point: this (5,2) and point (1,1) give (4,1).
        return new Position2(x - point.getX(), y - point.getY());
    }

    /** Translates this point by the given vector
     * @param offset The Vector2D by which this point should be translated. */
    public void translate(Vector2D offset) {
        translate(offset.x,offset.y);
    }

    /** Returns a translated copy of this point
     * @param offset The Vector2D by which this copy should be translated.
     * @return A point that is a copy of this point translated by the given vector. */
    public AwtPoint2D translated(Vector2D offset) {
        AwtPoint2D result = new AwtPoint2D(this);
        result.translate(offset);
        return result;
    }

    /** Translates this point by the negative offset Vector
     * @param offset  The Vector2D by which this point will be translated in the negative direction. */
    public void translateBack(Vector2D offset) {
        subtract(offset.x,offset.y);
    }

    /** Returns a copy of this point, translated by the negative offset vector.
     *
     * @param offset The Vector2D by which the copy of this point should be translated in the negative direction.
     *
     * @return A point which is a copy of this point translated by the negative offset vector.
     */
    public AwtPoint2D translatedBack(Vector2D offset) {
        AwtPoint2D result = new AwtPoint2D(this);

        result.translateBack(offset);

        return result;
    }

    /** Returns the difference of this point minus the other point, as a Vector2D.
     *
     * @param offset The subtrahend point for this difference.
     * @return A new Vector which is this point minus the other point.
     */
    public Vector2D differenceTo(AwtPoint2D offset) {
        // Computes this minus offset: (3,4) differenceTo (1,1) gives (2,3).
        Vector2D result = new Vector2D(this);
        result.subtract(new Vector2D(offset));
        return result;
    }

    /** {@inheritDoc}
    @return A String in the form [x,y]. */
    @Override
    public String toString() {
        return "[" + x + "," + y + "]";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ModelEvent immutableView() {
        return new Point22(this);
    }

    /**
     * A 2D point reads as the homogeneous point [x,y,0,1]: Z is always 0 and W is always 1.
     */
    @Override
    public double getCoordinate(Coord coord) {
        switch (coord) {
            case X:
                return x;
            case Y:
                return y;
            case Z:
                return 0;
            case W:
                return 1;
        }
        // A null coord throws NullPointerException from the switch before this line is reached.
        throw new IllegalArgumentException("coord is invalid: " + coord);
    }
    /**
     * Delegates to immutableView, so both methods return the same kind of value.
     */
    @Override
    public ModelEvent getCopy() {
        return immutableView();
    }
}
