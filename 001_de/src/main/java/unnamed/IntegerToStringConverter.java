package unnamed;

/**
 * A {@code Bridge} between {@code Integer} and {@code String}.
 * Radix 10 used by default.
 */
public class IntegerToStringConverter implements Bridge<Integer, String> {

	/**
	 * A radix of the string presentation.
	 */
	private final int radix;

	/**
	 * Creates an instance of converter with the given radix.
	 * @param radix a string presentation radix.
	 */
	public IntegerToStringConverter(final int radix) {
		// The radix is stored as given. No range check is made here.
		this.radix = radix;
	}

	/**
	 * Creates an instance of decimal converter.
	 */
	public IntegerToStringConverter() {
		// The no-argument form means decimal.
		this(10);
	}
}
