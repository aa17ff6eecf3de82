package unnamed;

import java.util.Collection;

/**
 * Each constant is bound to one shared, stateless strategy instance.
 */
public enum ArcLengthMethod {
    Chord(new ChordLengthStrategy()),
    SquareRoot(new CumulativeLength()),
    Uniform(new UniformLengthStrategy());

    private final Converter<double[], Collection<? extends Point2>> strategy;

    ArcLengthMethod(final Converter<double[], Collection<? extends Point2>> strategy) {
        this.strategy = strategy;
    }

    /**
     * Compute the cumulative lengths according to the selected {@link ArcLengthMethod}.
     *
     * @param fix the fix points, expected to contain at least two elements
     * @return one parameter value per fix point
     */
    public double[] cumulativeLengths(final Collection<? extends Point2> fix) {
        // Empty and single-point collections are rejected before the strategy runs.
        if (fix.size() < 2) {
            throw new IllegalArgumentException("Not enough fix points, need at least 4!");
        }
        return strategy.apply(fix);
    }
}
