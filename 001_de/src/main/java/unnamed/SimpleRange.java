package unnamed;

/**
 * A generic range of Double numbers.
 */
public class SimpleRange implements ParameterRange {

	/** A minimal allowed value of the range coordinate or NEGATIVE_INFINITY, if no bounds. */
	protected final double min;
	/** A maximal allowed value of the range coordinate or POSITIVE_INFINITY, if no bounds. */
	protected final double max;

	/**
	 * @param min a minimal value. NEGATIVE_INFINITY means no bounds.
	 * @param max a maximal value. POSITIVE_INFINITY means no bounds.
	 */
	public SimpleRange(final double min, final double max) {
		// The bounds are stored as given, with no check that min is not above max.
		this.min = min;
		this.max = max;
	}

	/**
	 * @param range a range information to copy coordinates from.
	 */
	public SimpleRange(final ParameterRange range) {
		// The two doubles are read once here. Later changes to range are not seen.
		min = range.getMin();
		max = range.getMax();
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMin() {
		return min;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMax() {
		return max;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isUnbounded() {
		// Both ends must be infinite. Double.isInfinite ignores sign, so an infinite value of
		// either sign counts at either end.
		return Double.isInfinite(min) && Double.isInfinite(max);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isMinInfinite() {
		return Double.isInfinite(min);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isMaxInfinite() {
		return Double.isInfinite(max);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return "[" + min + ","+max+"]";
	}
}
