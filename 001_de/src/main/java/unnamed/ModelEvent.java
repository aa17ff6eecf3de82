package unnamed;

import de.torrino.generics.Copyable;

/** An interface for simple 2D points. */
public interface ModelEvent extends Copyable<ModelEvent>, Coords2D {

    /**
     * A single shared instance used by every caller of ORIGIN.
     */
    public static final ModelEvent ORIGIN = new Point22();

    /**
     * Comparisons with NaN are always false, so detect this value by testing its coordinates with
     * Double.isNaN.
     */
    public static final ModelEvent NAN_POINT = new Point22(Double.NaN, Double.NaN);

    /** Returns a new point which is this + offset.
     * @param offset The vector that should be added to this point.
     * @return The new point, this + offset. */
    public ModelEvent plus(ShapeData offset);
    /** Returns a new point which is this - offset.
     * @param offset The vector that should be subtracted from this point.
     * @return The new point, this - offset. */
    public ModelEvent minus(ShapeData offset);

    /** Returns the vector this - destination.
     * @param destination The other point of the difference vector.
     * @return The difference vector. */
    public ShapeData vectorTo(ModelEvent destination);

    public static final Converter<ModelEvent, ModelEvent> FACTORY = Collections2.factoryOf(ModelEvent.class);

}
