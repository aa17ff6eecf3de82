package unnamed;

/**
 * An adapter for a {@code Converter<Float, Number>} that works as
 * {@code Converter<Float, Number> adapter = Number::floatValue}.
 */
final class NumberToFloatFunction implements Converter<Float, Number> {

	/**
	 * {@inheritDoc}
	 */
	public Float apply(final Number number) {
		// Null input yields null instead of throwing on unboxing.
		return number != null ? number.floatValue() : null;
	}
}
