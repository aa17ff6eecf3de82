/*
 * Parses a code-40 group value into a DoubleValue at full double precision; other codes throw.
 */
package unnamed;

import java.util.Map;

final class Float64Codec extends AbstractSchemaType<Double> {

	@Override
	public ParseResult<Double> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 40);
		return ParseResult.of(new DoubleValue(value.asDouble()));
	}

}
