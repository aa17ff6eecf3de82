/*
 * Parses a code-70 group value into an Int16Item from its short reading.
 */
package unnamed;

import java.util.Map;

final class Int16Codec extends AbstractSchemaType<Short> {

	@Override
	public ParseResult<Short> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 70);
		return ParseResult.of(new Int16Item(value.asShort()));
	}

}
