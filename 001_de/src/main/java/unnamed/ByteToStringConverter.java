package unnamed;

/**
 * A {@code Bridge} between {@code Byte} and {@code String}.
 * Radix 10 used by default.
 */
public class ByteToStringConverter implements Bridge<Byte, String> {

	/**
	 * A radix of the string presentation.
	 */
	private final int radix;

	/**
	 * Creates an instance of converter with the given radix.
	 * @param radix a string presentation radix.
	 */
	public ByteToStringConverter(final int radix) {
		// The radix is stored as given. No range check is made here.
		this.radix = radix;
	}

	/**
	 * Creates an instance of decimal converter.
	 */
	public ByteToStringConverter() {
		// The no-argument form means decimal.
		this(10);
	}
}
