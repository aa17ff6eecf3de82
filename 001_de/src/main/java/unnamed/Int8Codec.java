/*
 * Parses a code-281 group value into an Int8Item from the low eight bits of its short; e.g. 300
 * becomes 44.
 */
package unnamed;

import java.util.Map;

final class Int8Codec extends AbstractSchemaType<Byte> {

	@Override
	public ParseResult<Byte> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 281);
		return ParseResult.of(new Int8Item((byte) value.asShort()));
	}

}
