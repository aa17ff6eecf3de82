package de.torrino.geom;

/**
 * An interval with fixed start and end values.
 */
public class BasicInterval extends Interval.Base
{
    private final double start;
    private final double end;

    /**
     * Creates an interval ranging from {@code start} to {@code end}.
     * @param start The start value
     * @param end The end value
     */
    public BasicInterval(final double start, final double end)
    {
        // No order check: start may be greater than end, and NaN is stored as given.
        this.start = start;
        this.end = end;
    }

    @Override
    public double getStart()
    {
        return start;
    }

    @Override
    public double getEnd()
    {
        return end;
    }
}
