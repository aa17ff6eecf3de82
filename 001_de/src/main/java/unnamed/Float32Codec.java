/*
 * Parses a code-41 group value into a FloatValue, narrowing its double reading to float precision.
 */
package unnamed;

import java.util.Map;

final class Float32Codec extends AbstractSchemaType<Float> {

	@Override
	public ParseResult<Float> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 41);
		return ParseResult.of(new FloatValue((float) value.asDouble()));
	}

}
