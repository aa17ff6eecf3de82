/*
 * Parses a code-0 group value into a KeywordValue from its string form; other group codes throw.
 */
package unnamed;

import java.util.Map;

final class KeywordCodec extends AbstractSchemaType<String> {

	@Override
	public ParseResult<String> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 0);
		return ParseResult.of(new KeywordValue(value.valueString()));
	}

}
