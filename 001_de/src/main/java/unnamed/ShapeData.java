package unnamed;

import de.torrino.generics.Copyable;

/** An interface for 2D vectors. */
public interface ShapeData extends Copyable<ShapeData>, Coords2D {

    /**
     * These constants are single shared instances used by every caller.
     */
    public static final ShapeData ZERO = new Position2();
    public static final ShapeData UNIT_X = new Position2(1,0);
    public static final ShapeData UNIT_Y = new Position2(0,1);
    /**
     * The negative units point the opposite way: NEG_UNIT_X is (-1,0).
     */
    public static final ShapeData NEG_UNIT_X = new Position2(-1,0);
    public static final ShapeData NEG_UNIT_Y = new Position2(0,-1);
    /**
     * Comparisons with NaN are always false, so test its components with Double.isNaN.
     */
    public static final ShapeData NAN_VECTOR = new Position2(Double.NaN, Double.NaN);
    /**
     * ONES has both components 1, for example for componentwise products.
     */
    public static final ShapeData ONES = new Position2(1,1);

    /** Returns the angle of this ShapeData.
     * @return The angle in radians. */
    public double angle();
    /** Returns the length of this ShapeData.
     * @return The length. */
    public double length();

    /** Returns a normalized copy of this ShapeData.
     *
     * @return A normalized ShapeData. */
    public ShapeData normalized();

    /** Returns a scaled copy of this ShapeData.
     * @param factor the scaling factor
     * @return The scaled product */
    public ShapeData scaled(double factor);

    /** Returns the componentwise product of this and the other ShapeData.
     * @param other the other ShapeData
     * @return The product for this and other componentwise */
    public ShapeData product(ShapeData other);

    /** Returns the ShapeData obtained from dividing this by the scaler.
     * @param scaler the scaler for division
     * @return A divided copy of this ShapeData */
    public ShapeData divided(double scaler);

    public static final Converter<ShapeData, ShapeData> FACTORY = Collections2.factoryOf(ShapeData.class);

}
