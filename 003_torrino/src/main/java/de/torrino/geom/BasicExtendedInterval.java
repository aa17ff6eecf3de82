package de.torrino.geom;

import de.torrino.annotation.NotNull;

/**
 * An {@link ExtendedInterval} with fixed values.
 */
public class BasicExtendedInterval extends BasicInterval implements ExtendedInterval
{
    private final double periodicLength;

    /**
     * Creates a non-periodic interval with the bounds of the given interval.
     * @param interval The interval
     */
    public BasicExtendedInterval(@NotNull final Interval interval)
    {
        // With NON_PERIODIC_LENGTH, isPeriodic() always returns false.
        this(interval, NON_PERIODIC_LENGTH);
    }

    /**
     * Creates an interval with the bounds of the given interval and the given period.
     * @param interval The interval
     * @param periodicLength The length of the period, {@link #NON_PERIODIC_LENGTH} if not periodic
     */
    public BasicExtendedInterval(@NotNull final Interval interval, final double periodicLength)
    {
        super(interval.getStart(), interval.getEnd());
        this.periodicLength = periodicLength;
    }

    @Override
    public boolean isPeriodic()
    {
        // A period only counts on a bound interval; if isBound() is false, it is never periodic,
        // whatever length was given.
        return periodicLength != NON_PERIODIC_LENGTH && isBound();
    }

    @Override
    public double getPeriodicLength()
    {
        return periodicLength;
    }
}
