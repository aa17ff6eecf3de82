/*
 * Parses a code-320 group value into a UInt64Item from its long reading.
 */
package unnamed;

import java.util.Map;

final class UInt64Codec extends AbstractSchemaType<Long> {

	@Override
	public ParseResult<Long> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 320);
		return ParseResult.of(new UInt64Item(value.asLong()));
	}

}
