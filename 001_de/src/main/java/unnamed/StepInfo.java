package unnamed;

/**
 * A parameter range which is walked in steps of a fixed size.
 */
public interface StepInfo extends ParameterRange {
	/**
	 * @return whether the range has a finite step
	 */
	boolean hasStep();

	/**
	 * @return the step, {@link Double#POSITIVE_INFINITY} if there is none
	 */
	double getStep();
}
