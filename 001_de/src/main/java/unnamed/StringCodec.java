/*
 * Parses string groups, gathering code-3 chunks in a builder kept in the shared state map until a
 * code-2 group ends the string.
 */
package unnamed;

import java.util.Map;

final class StringCodec extends AbstractSchemaType<String> {

	@Override
	public ParseResult<String> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 2, (short) 3);
		StringBuilder sb = (StringBuilder) state.get("STRING_BUILDER");
		// A code-3 chunk gives an empty result; e.g. 3:"ab", 3:"cd", 2:"ef" yields "abcdef" only
		// at the final code-2 group.
		if (value.getGroupCode() == 3) {
			if (sb == null) {
				state.put("STRING_BUILDER", sb = new StringBuilder());
			}
			sb.append(value.valueString());
			return ParseResult.empty();
		}
		final String v;
		// The builder is removed from state once the string ends.
		if (sb != null) {
			state.remove("STRING_BUILDER");
			sb.append(value.valueString());
			v = sb.toString();
		} else {
			v = value.valueString();
		}
		return ParseResult.of(new StringItem(v));
	}

}
