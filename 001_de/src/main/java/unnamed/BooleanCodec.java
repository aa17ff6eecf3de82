/*
 * Parses a code-291 group value into a BoolValue; any other group code makes requireGroupCode
 * throw.
 */
package unnamed;

import java.util.Map;

final class BooleanCodec extends AbstractSchemaType<Boolean> {

	@Override
	public ParseResult<Boolean> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 291);
		return ParseResult.of(new BoolValue(value.asBoolean()));
	}

}
