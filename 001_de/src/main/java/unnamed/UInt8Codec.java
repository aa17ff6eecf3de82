/*
 * Parses a code-282 group value into a UInt8Item from the low eight bits of its short; e.g. 300
 * becomes 44.
 */
package unnamed;

import java.util.Map;

final class UInt8Codec extends AbstractSchemaType<Byte> {

	@Override
	public ParseResult<Byte> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 282);
		return ParseResult.of(new UInt8Item((byte) value.asShort()));
	}

}
