package unnamed;

/**
 * A tolerance used when comparing numbers, either absolute or relative to the compared value.
 */
public class NumericTolerance {
    /**
     * The constructor rejects values of zero or below.
     */
    private final double epsilon;
    private final boolean absolute;

    /**
     * Creates a new tolerance, which can be relative or absolute.
     * It is usually necessary to use a value as a judge what is 'zero' or not.
     * For example: assume orientation is done by checking for a value's sign.
     * The sign of e.g. 1e-50 will be deemed positive, whereas the sign of -1e-50 will be deemed negative.
     * However, that is not desirable - they are both so close to zero that they could both be seen as 0, hence if the
     * epsilon is large enough, they are equal.
     * @param epsilon            The relative or absolute tolerance level.
     * @param absoluteTransform  Whether the epsilon is absolute, or relative tolerance.
     */
    public NumericTolerance(double epsilon, boolean absoluteTransform) {
        // Zero is rejected as well, since a tolerance of 0 would accept no difference at all.
        if (epsilon <= 0)
            throw new IllegalArgumentException("epsilon may not be negative or 0!");
        this.epsilon = epsilon;
        this.absolute = absoluteTransform;
    }

    /**
     * Returns the raw epsilon. For a relative tolerance, call toleranceFor to get an actual
     * difference.
     */
    public double getEpsilon() {
        return epsilon;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    /**
     * Returns the tolerance for the given value.
     * The tolerance is the minimum difference between two values that is acceptable.
     * If that difference is smaller than the tolerance level, the two values are assumed to be 'identical enough'.
     * If the tolerance is relative (i.e. {@code absolute == false}), it increases / decreases with the value's absolute value.
     * For {@code absolute == true}, use the epsilon.
     * For a value of 0 the relative case would yield 0, so the epsilon itself is returned instead.
     *
     * @param value The value to get the tolerance of
     * @return The tolerance, either the epsilon times the value, or the epsilon if absolute.
     * @see #toAbsolute
     */
    public double toleranceFor(final double value) {
        // Relative epsilon 1e-9: a value of 1000 or -1000 gives 1e-6, and a value of 0 gives 1e-9.
        return absolute ? epsilon
                : (value != 0 ? Math.abs(value) * epsilon : epsilon);
    }

    /**
     * Returns a tolerance that is absolute, if it is relative in the first place.
     * This does not convert an absolute tolerance back into a relative one.
     *
     * @param value The base value for which to get the absolute epsilon.
     * @return An absolute epsilon, if this epsilon is relative to the given value.
     */
    public NumericTolerance toAbsolute(final double value) {
        // Fixes a relative tolerance at the given value: relative 0.01 at 250 becomes absolute
        // 2.5. Absolute instances are returned unchanged.
        return absolute ? this : absolute(toleranceFor(value));
    }

    /**
     * Both factories go through the constructor, so an epsilon of zero or below throws
     * IllegalArgumentException.
     */
    public static NumericTolerance absolute(final double epsilon) {
        return new NumericTolerance(epsilon, true);
    }

    public static NumericTolerance relative(final double epsilon) {
        return new NumericTolerance(epsilon, false);
    }

    /**
     * Creates a relative tolerance matching the given number of arc segments.
     * @param segments The number of segments in an arc. The higher the count, the more precise the calculation must be
     * @return A matching epsilon transform for relative comparisons
     */
    public static NumericTolerance forArcSegments(final int segments) {
        // 1 - cos(pi/n) is the gap between a circle and a chord spanning 2*pi/n, as a fraction of
        // the radius. 4 segments give about 0.293 and 180 give about 1.5e-4.
        return relative(1 - Math.cos(Math.PI / segments));
    }
    @Override
    public String toString() {
        // Relative 1e-9 prints as "±1.0E-9(rel)", and absolute 0.5 prints as "±0.5(abs)".
        return "\u00B1" + this.epsilon + (this.absolute ? "(abs)" : "(rel)");
    }
}
