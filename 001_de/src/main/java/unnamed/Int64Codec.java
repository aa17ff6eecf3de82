/*
 * Parses a code-160 group value into an Int64Item from its long reading.
 */
package unnamed;

import java.util.Map;

final class Int64Codec extends AbstractSchemaType<Long> {

	@Override
	public ParseResult<Long> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 160);
		return ParseResult.of(new Int64Item(value.asLong()));
	}

}
