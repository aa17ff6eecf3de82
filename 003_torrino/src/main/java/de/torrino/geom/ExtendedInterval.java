package de.torrino.geom;

/**
 * A closed interval of real numbers beginning with {@code start} and ending with {@code end}.
 */
public interface ExtendedInterval extends Interval {

	/**
	 * A period-less unbound interval
	 */
	ExtendedInterval NON_PERIODIC_UNBOUND = new ExtendedInterval() {

		// Both ends are infinite. Since it is not periodic, its period length is
		// NON_PERIODIC_LENGTH.
		@Override
		public double getStart() {
			return Double.NEGATIVE_INFINITY;
		}

		@Override
		public double getEnd() {
			return Double.POSITIVE_INFINITY;
		}

		@Override
		public boolean isUnbound() {
			return true;
			}

		@Override
		public boolean hasUnboundStart() {
			return true;
		}

		@Override
		public boolean hasUnboundEnd() {
			return true;
		}

		@Override
		public boolean isPeriodic() {
			return false;
			}

		// This equals NON_PERIODIC_LENGTH, the value required for non-periodic intervals.
		@Override
		public double getPeriodicLength() {
			return Double.POSITIVE_INFINITY;
		}
	};

	/**
	 * Constant for non-periodic functions
	 */
	double NON_PERIODIC_LENGTH = Double.POSITIVE_INFINITY;

	/**
	 * Tests if this interval is periodic, i.e. if the following holds:
	 * <p>
	 * for all {@code P}, {@code P+P1, P+2*P1, ...}:<br>
	 * if {@code P, P+P1, P+2*P1, ... element of interval} then
	 * {@code f(x) == f(x + P*P1)}
	 *
	  * @return {@code true} if the interval is a finite interval which is periodic.
	 */
	boolean isPeriodic();

	/**
	 * Returns the length of this interval's period.
	 * <br>
	 * Between {@code start} and {@code end}, there is no more or no less than the length of exactly
	 * one period.
	 * <br>
	 * Return value is:
	 * <ul>
	 *   <li>{@code NON_PERIODIC_LENGTH} (which is {@code Double.POSITIVE_INFINITY}), if the length is infinite; this is also
	 *          returned for all non-periodic intervals</li>
	 *   <li>a finite number; does not inspect if the whole intervals fits into this period</li>
	 *   <li>0, if the interval has degenerate to a point (i.e. only one argument value exists)</li>
	 * </ul>
	 *
	 * @return the length of the period or {@code NON_PERIODIC_LENGTH} for non-periodic (i.e. aperiodic) intervals
	 */
	double getPeriodicLength();
}
