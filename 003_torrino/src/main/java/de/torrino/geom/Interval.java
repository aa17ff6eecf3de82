package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A simple definition of a one-dimensional interval.
 */
public interface Interval
{
    /**
     * Invalid interval ranging from NaN to NaN. This interval is not valid, that
     * means, the methods {@link #contains(double) contains},
     * {@link #contains(Interval) contains}, and {@link #overlaps(Interval) overlaps}
     * will always return false (even when given the same values as this): every true
     * and valid {@link Interval} is a subspace of and intersects {@link #UNBOUND}.
     */
    Interval INVALID = new Interval()
    {
        @Override
        public double getStart()
        {
            return Double.NaN;
        }

        @Override
        public double getEnd()
        {
            return Double.NaN;
        }

        @Override
        public boolean hasUnboundStart()
        {
            return false;
        }

        @Override
        public boolean hasUnboundEnd()
        {
            return false;
        }

        @Override
        public boolean isUnbound()
        {
            return false;
        }

        @Override
        public boolean isBound()
        {
            return false;
        }

        @Override
        public boolean contains(final double value)
        {
            return false;
        }

        @Override
        public boolean contains(@NotNull final Interval interval)
        {
            return false;
        }

        @Override
        public boolean overlaps(@NotNull final Interval interval)
        {
            return false;
        }

        @Override
        @NotNull
        public Interval intersect(@NotNull final Interval interval)
        {
            // Intersecting with an invalid interval stays invalid, whatever the argument is.
            return this;
        }

        @Override
        public boolean isValid()
        {
            return false;
        }

        @Override
        public double getExtent()
        {
            return Double.NaN;
        }

        @Override
        public boolean isSingular()
        {
            return false;
        }

        @Override
        public Interval negated()
        {
            // Negation keeps the shared instance, so identity checks against INVALID still hold.
            return this;
        }
    };

    /**
     * Infinite interval ranging from -&infin; to &infin;. Every value except NaN
     * is contained here.
     */
    Interval UNBOUND = new Interval()
    {
        @Override
        public double getStart()
        {
            return Double.NEGATIVE_INFINITY;
        }

        @Override
        public double getEnd()
        {
            return Double.POSITIVE_INFINITY;
        }

        @Override
        public boolean isUnbound()
        {
            return true;
        }

        @Override
        public boolean isBound()
        {
            return false;
        }

        @Override
        public boolean hasUnboundStart()
        {
            return true;
        }

        @Override
        public boolean hasUnboundEnd()
        {
            return true;
        }

        @Override
        public boolean contains(final double value)
        {
            // Infinite values count as contained; only NaN is rejected.
            return !Double.isNaN(value);
        }

        @Override
        public boolean contains(@NotNull final Interval interval)
        {
            // Unbound intervals are valid and therefore contained; INVALID is not.
            return interval.isValid();
        }

        @Override
        public boolean overlaps(@NotNull final Interval interval)
        {
            return interval.isValid();
        }

        @Override
        @NotNull
        public Interval intersect(@NotNull final Interval interval)
        {
            // The argument itself is returned, so an invalid argument yields that same invalid
            // interval.
            return interval;
        }

        @Override
        public boolean isValid()
        {
            return true;
        }

        @Override
        public double getExtent()
        {
            return Double.POSITIVE_INFINITY;
        }

        @Override
        public boolean isSingular()
        {
            return false;
        }

        @Override
        @NotNull
        public String toString()
        {
            return "]-Infinity,Infinity[";
        }

        @Override
        public Interval negated()
        {
            // The interval is symmetric around zero, so negation returns the same instance.
            return this;
        }
    };

    /**
     * The interval from 0 to 1, inclusive.
     */
    Interval ZERO_ONE = new Interval()
    {
        // Only the bounds and flags are fixed here; containment, intersection and negation use the
        // default methods.
        @Override
        public double getStart()
        {
            return 0.0;
        }

        @Override
        public double getEnd()
        {
            return 1.0;
        }

        @Override
        public boolean hasUnboundStart()
        {
            return false;
        }

        @Override
        public boolean hasUnboundEnd()
        {
            return false;
        }

        @Override
        public double getExtent()
        {
            return 1.0;
        }

        @Override
        public boolean isUnbound()
        {
            return false;
        }

        @Override
        public boolean isBound()
        {
            return true;
        }

        @Override
        public boolean isValid()
        {
            return true;
        }

        @Override
        public boolean isSingular()
        {
            return false;
        }
    };

    /**
     * The singular interval containing just zero.
     */
    Interval ZERO = new SingularInterval(0.0);

    /**
     * Returns the first value, that is the smaller value of this interval.
     * @return The start of this interval, might be {@link Double#NaN invalid}
     * or {@link Double#isInfinite(double) infinite}
     * @see #hasUnboundStart()
     */
    double getStart();

    /**
     * Returns the second value, that is the bigger value of this interval.
     * @return The end of this interval, might be {@link Double#NaN invalid}
     * or {@link Double#isInfinite(double) infinite}
     * @see #hasUnboundEnd()
     */
    double getEnd();

    /**
     * Returns the difference between {@link #getEnd()} and {@link #getStart()}.
     * @return The extent of this interval
     */
    default double getExtent()
    {
        // For [2,5] this gives 3. An infinite bound gives an infinite extent, and a NaN bound
        // gives NaN.
        return getEnd() - getStart();
    }

    /**
     * Returns {@code true} if this interval has both a finite upper bound and a
     * finite lower bound.
     * @return {@code true} if neither value is {@link Double#isInfinite(double) infinite},
     * {@code false} otherwise
     * @see #isUnbound() inverse
     * @see #isValid()
     */
    default boolean isBound()
    {
        return !hasUnboundEnd() && !hasUnboundStart();
    }

    /**
     * Compare this interval with another one, allowing a small difference of the bounds.
     * @param other   other interval
     * @param epsilon allowed difference of start and end
     * @return {@code true} if both are invalid, or both are valid with start and end values which
     * differ by at most {@code epsilon}
     */
    default boolean equals(@NotNull Interval other, double epsilon)
    {
        if (!isValid() || !other.isValid()) {
            return isValid() == other.isValid();
        }
        return (getStart() == other.getStart() || Math.abs(getStart() - other.getStart()) <= epsilon)
               && (getEnd() == other.getEnd() || Math.abs(getEnd() - other.getEnd()) <= epsilon);
    }

    /**
     * Returns {@code true} if either upper bound or lower bound are unbound.
     * @return {@code false} if both values are finite or not valid, {@code true} if either
     * is {@link Double#isInfinite(double) infinite}
     * @see #isBound() inverse
     * @see #isValid()
     */
    default boolean isUnbound()
    {
        return hasUnboundStart() || hasUnboundEnd();
    }

    /**
     * Returns {@code true} if this interval has no finite lower bound.
     * @return {@code true} if lower bound is infinite, {@code false} if it is finite or
     * an invalid value
     */
    default boolean hasUnboundStart()
    {
        return Double.isInfinite(getStart());
    }

    /**
     * Returns {@code true} if this interval has no finite upper bound.
     * @return {@code true} if upper bound is infinite, {@code false} if it is finite or
     * an invalid value
     */
    default boolean hasUnboundEnd()
    {
        return Double.isInfinite(getEnd());
    }

    /**
     * Returns {@code true} if this is a valid span of values.
     * @return {@code false} if either boundary of this interval is a NaN, {@code true}
     * otherwise
     */
    default boolean isValid()
    {
        // One NaN bound is enough to make the interval invalid.
        return !(Double.isNaN(getStart()) || Double.isNaN(getEnd()));
    }

    /**
     * Returns {@code true} if this is a singular interval, that is if this
     * interval <b>only</b> contains the single value that is returned by
     * both {@link #getStart()} and {@link #getEnd()}.
     * @return {@code false} if more than a single value is in this interval
     */
    default boolean isSingular()
    {
        // NaN never equals itself, so an interval with NaN bounds is never singular.
        return getStart() == getEnd();
    }

    /**
     * Returns {@code true} if the given value is in this interval.
     * @param value A value
     * @return {@code true} if {@code value} is between {@link #getStart()}
     * and {@link #getEnd()} inclusive
     */
    default boolean contains(final double value)
    {
        // Both ends are inclusive. Any comparison with NaN is false, so a NaN value is never
        // contained.
        return value >= getStart() && value <= getEnd();
    }

    /**
     * Returns true if the given other interval is completely contained
     * in this interval.
     * @param interval The other interval
     * @return {@code true} if the other interval is completely inclusive
     * contained in this one.
     */
    default boolean contains(@NotNull final Interval interval)
    {
        // Inclusive at both ends, so an interval with non-NaN bounds contains itself.
        return (interval.getStart() >= getStart()) && (interval.getEnd() <= getEnd());
    }

    /**
     * Returns true if the given other interval overlaps with the
     * span defined by this interval. Overlap includes a shared interval
     * boundary.
     * @param interval The second interval
     * @return {@code true} if there is a non-void intersection between
     * both intervals, {@code false} otherwise
     * @see #contains(Interval)
     */
    default boolean overlaps(@NotNull final Interval interval)
    {
        // Only invalid or strictly separated intervals fail this test, so shared bounds count: [0,1]
        // overlaps [1,2].
        return isValid() && interval.isValid()
               && !(interval.getEnd() < getStart() || interval.getStart() > getEnd());
    }

    /**
     * Returns the intersection of this interval and the given one. Intersection
     * boundaries are included. That is, if one interval's end
     * equals the other's start, the returned interval is a
     * {@link SingularInterval}.
     * @param interval The other interval
     * @return The largest common interval or {@link #INVALID}
     * if there is no intersection.
     * @see #overlaps(Interval)
     */
    @NotNull
    default Interval intersect(@NotNull final Interval interval)
    {
        // Math.max and Math.min propagate NaN, and every NaN comparison below is false. Without
        // this check, invalid input would reach new BasicInterval(NaN, NaN).
        if (!isValid() || !interval.isValid())
        {
            return INVALID;
        }
        final double start = Math.max(getStart(), interval.getStart());
        final double end = Math.min(getEnd(), interval.getEnd());
        // no intersection at all?
        if (end < start)
        {
            return INVALID;
        }
        else if (start == end)
        {
            // Touching bounds meet in one point: [0,1] and [1,2] give the singular interval at 1.
            return new SingularInterval(start);
        }
        else
        {
            return new BasicInterval(start, end);
        }
    }

    /**
     * Returns the distance between this interval and the given other one.
     * If both intervals {@link #overlaps overlap}, then the distance is {@code 0}.
     * @param other The other interval.
     * @return The distance between both intervals, {@code 0} if they overlap.
     * If they don't overlap and one of the intervals is not {@link #isValid() valid},
     * the distance will be {@link Double#NaN}.
     */
    default double distanceTo(@NotNull final Interval other)
    {
        // Checked first, so the formula below only sees disjoint intervals.
        if (overlaps(other))
        {
            return 0.0;
        }

        // overlap is not possible here, as overlap was checked
        if (isValid() && other.isValid())
        {
            // For disjoint intervals one difference is the gap and the other spans both intervals.
            // For [0,1] and [3,5] the values are 5 and 2, so the distance is 2.
            return Math.min(Math.abs(getStart() - other.getEnd()), Math.abs(getEnd() - other.getStart()));
        }

        return Double.NaN;
    }

    /**
     * Maps the given value into this interval, if necessary, by continuously adding
     * or subtracting the {@link #getExtent() interval extent} until the mapped
     * value is either the same as the given value (the value lies already within the
     * interval) or is a valid value in the interval assuming this interval is a
     * repetitive interval.
     * @param x The value that is to be mapped so that it lies in this interval.
     * Should be a valid value not {@link Double#isInfinite(double) infinite}
     * @return The mapped value which lies between {@link #getStart() start} and
     * {@link #getEnd() end} inclusive. Returns {@link Double#NaN} if this instance
     * is not {@link #isValid() valid} or has a zero extent.
     */
    default double periodicMap(final double x)
    {
        // Java's % keeps the sign of the dividend, so rx lies strictly between minus and plus the
        // extent, and a negative remainder is counted back from the end. For [10,20], x=37 gives 7
        // and maps to 17, x=3 gives -7 and maps to 13, and x=20 gives 0 and maps to 10. A zero
        // extent makes the remainder NaN.
        final double rx = (x - getStart()) % getExtent();
        return rx < 0.0 ? (getEnd() + rx) : (getStart() + rx);
    }

    /**
     * Returns the intersection of this interval and the given one, assuming both
     * intervals repeat with the given period.
     *
     * @param interval The other "periodic" interval.
     * @param period   The period, must be positive
     * @return {@code this} if the other interval spans at least one period, the other
     * interval if this one spans at least one period, otherwise the common interval or
     * {@link #INVALID} if there is no intersection or either interval is not valid.
     * @throws IllegalArgumentException if {@code period} is not positive
     */
    @NotNull
    default Interval periodicIntersect(@NotNull final Interval interval,
                                       final double period)
    {
        // The period is checked before validity, so a non-positive period throws even for invalid
        // intervals.
        if (period <= 0.0)
        {
            throw new IllegalArgumentException("period is non-positive: " + period);
        }
        if (!isValid() || !interval.isValid())
        {
            return INVALID;
        }
        // the other interval covers a whole period
        if (interval.getExtent() >= period)
        {
            // This is tested before this interval's own extent, so when both cover a full period
            // this interval is returned.
            return this;
        }
        // this interval covers a whole period
        if (getExtent() >= period)
        {
            return interval;
        }

        // map both starts to the range [0,P), ends are not before their starts
        double thisStart = this.getStart() % period;
        if (thisStart < 0.0)
        {
            thisStart += period;
        }
        // The extent is below one period here, so the loop leaves the end at most one period after
        // the start. For period 360, [350,370] becomes start 350 and end 370.
        double thisEnd = this.getEnd() % period;
        while (thisEnd < thisStart)
        {
            thisEnd += period;
        }

        double otherStart = interval.getStart() % period;
        if (otherStart < 0.0)
        {
            otherStart += period;
        }
        double otherEnd = interval.getEnd() % period;
        while (otherEnd < otherStart)
        {
            otherEnd += period;
        }

        // if the intervals don't overlap, shift the earlier one by a period
        if (thisEnd < otherStart)
        {
            // "this" is totally before the other one
            thisStart += period;
            // Even shifted by one period, this interval starts after the other ends, so they
            // cannot meet.
            if (thisStart > otherEnd)
            {
                return INVALID;
            }
            // The end follows the start by the same period, so the extent is kept.
            thisEnd += period;
        }
        else if (thisStart > otherEnd)
        {
            // "other" is totally before "this"
            otherStart += period;
            // Same check as above with the roles swapped.
            if (otherStart > thisEnd)
            {
                return INVALID;
            }
            otherEnd += period;
        }

        // The result is in the shifted coordinates and may lie beyond one period. For period 360,
        // [10,20] against [350,370] gives the singular interval at 370, not at 10.
        final double start = Math.max(thisStart, otherStart);
        final double end = Math.min(thisEnd, otherEnd);
        if (start == end)
        {
            return new SingularInterval(start);
        }
        else
        {
            return new BasicInterval(start, end);
        }
    }

    /**
     * Returns a negated interval. This is the same as constructing
     * {@code new BasicInterval(-this.getEnd(), -this.getStart())} .
     * @return The negated interval
     */
    default Interval negated()
    {
        final double start = getStart();
        final double end = getEnd();
        // The bounds swap so the start stays the smaller value: [1,3] negates to [-3,-1]. Equal
        // bounds keep a SingularInterval.
        return start == end ? new SingularInterval(-start) : new BasicInterval(-end, -start);
    }

    /**
     * Returns the value in the middle of this interval.
     * @return the mean of start and end
     */
    default double getMid()
    {
        return 0.5 * (getStart() + getEnd());
    }

    /**
     * Returns the intersection of this interval and the given one, both mapped into
     * the given period.
     * @param interval The other interval
     * @param period The period, a bound interval with positive extent
     * @return the parts of the period where both intervals overlap, ordered by their start:
     * none, one, or more if an interval wraps around the end of the period
     */
    @NotNull
    default Indexable<Interval> periodicIntersect(@NotNull final Interval interval, @NotNull final Interval period)
    {
        final List<Interval> result = new ArrayList<>();
        if (!isValid() || !interval.isValid())
        {
            return Indexable.viewList(result);
        }
        for (Interval a : periodicPieces(this, period))
        {
            for (Interval b : periodicPieces(interval, period))
            {
                final Interval i = a.intersect(b);
                if (i.isValid())
                {
                    result.add(i);
                }
            }
        }
        result.sort((i1, i2) -> Double.compare(i1.getStart(), i2.getStart()));
        return Indexable.viewList(result);
    }

    /**
     * Maps an interval into a period, splitting it where it wraps around the period end.
     */
    @NotNull
    private static List<Interval> periodicPieces(@NotNull final Interval interval, @NotNull final Interval period)
    {
        final double extent = period.getExtent();
        if (interval.getExtent() >= extent)
        {
            return Collections.singletonList(period);
        }
        double start = (interval.getStart() - period.getStart()) % extent;
        if (start < 0.0)
        {
            start += extent;
        }
        start += period.getStart();
        final double end = start + interval.getExtent();
        if (end <= period.getEnd())
        {
            return Collections.singletonList(create(start, end));
        }
        return Arrays.asList(create(start, period.getEnd()), create(period.getStart(), end - extent));
    }

    /**
     * Creates an interval from {@code start} to {@code end}, a {@link SingularInterval} if both are equal.
     * The values are kept in the given order.
     * @param start The start value
     * @param end The end value
     * @return The interval
     */
    @NotNull
    static Interval create(final double start, final double end)
    {
        return start == end ? new SingularInterval(start) : new BasicInterval(start, end);
    }

    /**
     * Returns this interval moved by {@code delta}.
     * @param delta The value added to start and end
     * @return The translated interval
     */
    @NotNull
    default Interval translated(final double delta)
    {
        return create(getStart() + delta, getEnd() + delta);
    }

    /**
     * Restricts the given value to this interval.
     * @param value A value
     * @return {@link #getStart()} for values before the start, {@link #getEnd()} for values
     * after the end, the value itself otherwise
     */
    default double restrict(final double value)
    {
        return value < getStart() ? getStart() : (value > getEnd() ? getEnd() : value);
    }

    /**
     * Maps start and end of this interval each into the given period using
     * {@link #periodicMap(double)}. The result may therefore end before it starts
     * (if it wraps around the end of the period), or be singular (if this interval
     * spans exactly one period).
     * @param period The periodic interval
     * @return The mapped interval, start and end kept in their order
     */
    @NotNull
    default Interval periodicMap1(@NotNull final Interval period)
    {
        return create(period.periodicMap(getStart()), period.periodicMap(getEnd()));
    }

    /**
     * Base class for intervals, providing {@code equals}, {@code hashCode} and {@code toString}.
     */
    abstract class Base implements Interval
    {
        @Override
        public boolean equals(final Object obj)
        {
            return this == obj || (obj instanceof Interval && Interval.equals(this, (Interval) obj));
        }

        @Override
        public int hashCode()
        {
            return isValid() ? 31 * Double.hashCode(getStart()) + Double.hashCode(getEnd()) : 0;
        }

        @Override
        public String toString()
        {
            return "[" + getStart() + "," + getEnd() + "]";
        }
    }

    /**
     * Returns {@code true} if the two given intervals are identical. Two invalid
     * intervals are identical. Two valid intervals are identical if their start
     * and end values are identical.
     * @param a An interval to compare.
     * @param b Another interval to compare.
     * @return {@code true} if both given intervals are identical, {@code false} otherwise.
     */
    static boolean equals(@NotNull final Interval a, @NotNull final Interval b)
    {
        // The same instance is always equal to itself, including INVALID.
        if (a == b)
        {
            return true;
        }
        if (a.isValid())
        {
            // Double.compare treats -0.0 and 0.0 as different, so [-0.0,1] and [0.0,1] are not
            // equal here, although their bounds compare equal with ==.
            return b.isValid()
                && Double.compare(a.getStart(), b.getStart()) == 0
                && Double.compare(a.getEnd(), b.getEnd()) == 0;
        }
        else
        {
            // a is invalid, so b has to be invalid, too
            return !b.isValid();
        }
    }
}
