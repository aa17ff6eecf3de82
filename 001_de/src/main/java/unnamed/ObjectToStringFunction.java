package unnamed;

/**
 * An adapter for a {@code Converter<String, Object>} that works as
 * {@code Converter<String, Object> adapter = (Object input) -> { return input.toString(); }}.
 */
final class ObjectToStringFunction implements Converter<String, Object> {

	/**
	 * {@inheritDoc}
	 */
	public String apply(final Object object) {
		// Null maps to null rather than to the text "null" or to an exception.
		return object == null ? null : object.toString();
	}
}
