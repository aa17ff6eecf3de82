/*
 * Parses a code-71 group value into a UInt16Item from its short reading.
 */
package unnamed;

import java.util.Map;

final class UInt16Codec extends AbstractSchemaType<Short> {

	@Override
	public ParseResult<Short> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 71);
		return ParseResult.of(new UInt16Item(value.asShort()));
	}

}
