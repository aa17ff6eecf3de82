package unnamed;

/**
 * An enum to choose the winding rule for filling polygons.
 */
public enum WindingRule {

	/**
	 * The even/odd winding rule.
	 * Only areas with odd number of overlaps are filled.
	 */
	EvenOdd(0),
	/**
	 * The non-zero winding rule.
	 * The direction of the polylines around their surrounding shapes decide
	 * whether a shape is filled or not.
	 */
	NonZero(1);

	/**
	 * This code is the value fromValue maps back from, so each code must stay unique and match its
	 * switch case.
	 */
	private final int value;

	WindingRule(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the winding rule resulting from the given value.
	 *
	 * @param value the value to convert
	 * @return the winding rule
	 */
	public static WindingRule fromValue(int value) {
		switch (value) {
			case 0:
				return EvenOdd;
			case 1:
				return NonZero;
			// Any code other than 0 or 1 is rejected instead of falling back to a default.
			default:
				throw new IllegalArgumentException("Unsupported winding constant " + value);
		}
	}
}
