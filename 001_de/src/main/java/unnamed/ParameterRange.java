package unnamed;

/**
 * A range of parameter values; infinite bounds mean the range is open at that end.
 */
public interface ParameterRange {
	/**
	 * @return the lower bound, {@link Double#NEGATIVE_INFINITY} if there is none
	 */
	double getMin();

	/**
	 * @return the upper bound, {@link Double#POSITIVE_INFINITY} if there is none
	 */
	double getMax();

	/**
	 * @return whether both bounds are infinite
	 */
	boolean isUnbounded();

	/**
	 * @return whether the lower bound is infinite
	 */
	boolean isMinInfinite();

	/**
	 * @return whether the upper bound is infinite
	 */
	boolean isMaxInfinite();
}
