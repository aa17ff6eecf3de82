package de.torrino.geom;

import de.torrino.annotation.NotNull;

import java.awt.geom.PathIterator;

/**
 * The winding rule of a shape, deciding which areas are inside.
 */
public enum Winding
{
    /** Inside is where a ray crosses the border an odd number of times. */
    EvenOdd(PathIterator.WIND_EVEN_ODD),
    /** Inside is where the border winds around the point at least once. */
    NonZero(PathIterator.WIND_NON_ZERO);

    /**
     * The matching PathIterator value, used to translate between this enum and AWT.
     */
    private final int javaConstant;

    Winding(int javaConstant)
    {
        this.javaConstant = javaConstant;
    }

    /**
     * @return the corresponding constant of {@link PathIterator}
     */
    public int getJavaConstant()
    {
        return javaConstant;
    }

    /**
     * Returns the winding for a constant of {@link PathIterator}.
     * @param javaConstant {@link PathIterator#WIND_EVEN_ODD} or {@link PathIterator#WIND_NON_ZERO}
     * @return the winding
     * @throws IllegalArgumentException for other values
     */
    @NotNull
    public static Winding fromJavaConstant(int javaConstant)
    {
        // Linear search over the constants. Any other int throws instead of falling back to a
        // default.
        for (Winding w : values())
        {
            if (w.javaConstant == javaConstant)
            {
                return w;
            }
        }
        throw new IllegalArgumentException("Unknown winding rule: " + javaConstant);
    }
}
