package unnamed;

/**
 * A range of double numbers with an optional step.
 */
public class SteppedRange extends SimpleRange implements StepInfo {

	/** A range step value or {@link Double#POSITIVE_INFINITY} if no step is provided. */
	protected final double step;

	/**
	 * Returns an abs value of the {@code step},
	 * unless it is zero, and then returns an {@link Double#isInfinite(double) infinite}.
	 * @param step an order of steps for the range.
	 * @return a normalized {@code step} value (positive or {@link Double#POSITIVE_INFINITY}).
	 */
	protected static double normalizeStep(final double step){
		final double absStep = Math.abs(step);
		// Negative steps are made positive, so -0.5 becomes 0.5. A zero step becomes
		// POSITIVE_INFINITY, which hasStep reads as "no step", so zero is never stored.
		return ( absStep != 0 ) ? absStep : Double.POSITIVE_INFINITY;
	}

	/**
	 * @param minPar a minimal value,
	 *               {@link Double#NEGATIVE_INFINITY} meaning no minimum bound.
	 * @param maxPar a maximal value,
	 *               {@link Double#POSITIVE_INFINITY} meaning no maximum bound.
	 * @param stepPar a step
	 *               (if 0 or infinite, an infinite step is assigned).
	 * @return a normalized range according to its step and bounds.
	 */
	protected static ParameterRange normalizedRange(
			double minPar, double maxPar, final double stepPar) {

		double min = minPar;
		double max = maxPar;
		final double step = normalizeStep(stepPar);

		// Bounds are adjusted only for a finite step. With both bounds given in reverse order, max
		// is raised by whole steps until it reaches min: min 5, max 2, step 2 gives max 6.
		if ( step != Double.POSITIVE_INFINITY ) {
			if (Double.isInfinite(min)) {
				// No min bound:
				if (Double.isInfinite(max)) {
					// Step only:
					min = 0;
					// With neither bound given, the range becomes one step wide starting at zero.
					max = step;
				} else {
					// Range not bounded from the left:
					min = max - step;
				}
			} else if (Double.isInfinite(max)) {
				// Range not bounded from the right:

				max = min + step;

			} else if ( minPar > maxPar ) {
				// Both bounds specified, but in incorrect order:

				max += Math.ceil((min - max) / step) * step;
			}
		}

		return new SimpleRange(min, max);
	}

	/**
	 * @param range bounded range information without a step.
	 */
	public SteppedRange(final ParameterRange range) {
		super(range);
		// An infinite step marks this range as stepless for hasStep and toString.
		step = Double.POSITIVE_INFINITY;
	}

	/**
	 * @param minPar a minimal value, {@link Double#NEGATIVE_INFINITY} means no minimum.
	 * @param maxPar a maximal value, {@link Double#POSITIVE_INFINITY} means no maximum.
	 * @param stepPar a step order (empty, if infinite)
	 */
	public SteppedRange(final double minPar, final double maxPar, final double stepPar) {
		// super must run first, so the step is normalized twice: once inside normalizedRange for
		// the bounds, and once here for the field.
		super(normalizedRange(minPar, maxPar, stepPar));
		step = normalizeStep(stepPar);
	}

	/**
	 * @param info some other range information with a step.
	 * @param step a step to apply.
	 */
	public SteppedRange(final ParameterRange info, final double step) {
		this(info.getMin(), info.getMax(), step);
	}

	@Override
	public boolean hasStep() {
		// Relies on normalizeStep never storing zero or a negative value.
		return step != Double.POSITIVE_INFINITY;
	}

	@Override
	public double getStep() {
		return step;
	}

	@Override
	public String toString() {
		return
		hasStep()
			? "[" + min + "," + max + "]%" + step
			: "[" + min + "," + max + "]";
	}
}
