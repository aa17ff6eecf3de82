package unnamed;

/**
 * An adapter for a {@code Converter<Double, Number>} that works as
 * {@code Converter<Double, Number> adapter = Number::doubleValue}.
 */
final class NumberToDoubleFunction implements Converter<Double, Number> {

	/**
	 * {@inheritDoc}
	 */
	public Double apply(final Number number) {
		// Null input yields null instead of throwing on unboxing.
		return number != null ? number.doubleValue() : null;
	}
}
