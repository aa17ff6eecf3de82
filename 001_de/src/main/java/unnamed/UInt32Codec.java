/*
 * Parses a code-93 group value into a UInt32Item from its int reading.
 */
package unnamed;

import java.util.Map;

final class UInt32Codec extends AbstractSchemaType<Integer> {

	@Override
	public ParseResult<Integer> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 93);
		return ParseResult.of(new UInt32Item(value.asInt()));
	}

}
