/*
 * Parses a code-92 group value into an Int32Item from its int reading.
 */
package unnamed;

import java.util.Map;

final class Int32Codec extends AbstractSchemaType<Integer> {

	@Override
	public ParseResult<Integer> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 92);
		return ParseResult.of(new Int32Item(value.asInt()));
	}

}
