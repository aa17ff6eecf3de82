package de.torrino.geom;

import de.torrino.annotation.NotNull;

/**
 * A {@link Bounds1D} implementation that can be enlarged as needed.
 */
public class MutableBounds1D implements Bounds1D
{
    private double min, max;

    /**
     * Constructor for {@link MutableBounds1D}, creating an initially invalid
     * bound (containing {@link Double#NaN NaN}). Use {@link #add(double)}
     * to widen the created bound.
     */
    public MutableBounds1D()
    {
        this(Double.NaN, Double.NaN);
    }

    /**
     * Constructor for {@link MutableBounds1D} with an initial {@code start}
     * and {@code end} values. The values may be given in any order, the
     * smaller one becomes the start.
     * @param start One boundary value
     * @param end The other boundary value
     */
    public MutableBounds1D(final double start, final double end)
    {
        // Math.min and Math.max return NaN when either argument is NaN, so a single NaN makes both
        // bounds NaN and the bounds invalid.
        min = Math.min(start, end);
        max = Math.max(start, end);
    }

    /**
     * Constructor for {@link MutableBounds1D} with an initial interval that
     * will hold as long as it is {@link Interval#isValid() valid}.
     * For {@link Interval#INVALID invalid intervals} the initial
     * state is identical to {@link MutableBounds1D#MutableBounds1D() <code>new MutableBounds1D()</code>}.
     * @param interval The initial state for the mutable interval.
     */
    public MutableBounds1D(@NotNull final Interval interval)
    {
        this(interval.getStart(), interval.getEnd());
    }

    @Override
    public double getStart()
    {
        return min;
    }

    @Override
    public double getEnd()
    {
        return max;
    }

    /**
     * Extends the current bounds by the given value.
     * @param v A new value
     * @throws IllegalArgumentException if the given value {@link Double#isNaN(double) is a NaN}
     */
    public void add(final double v)
    {
        if (Double.isNaN(v))
        {
            throw new IllegalArgumentException("NaN is not allowed as a value!");
        }
        if (Double.isNaN(min))
        {
            // The first value after the invalid state sets both bounds, and the checks below then
            // change nothing.
            min = max = v;
        }
        // assertion: min/max is a valid value
        if (v < min)
        {
            min = v;
        }
        else if (v > max)
        {
            max = v;
        }
    }
}
