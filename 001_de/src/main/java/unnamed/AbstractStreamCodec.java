package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Parser of binary values: group 94 gives the length, groups 310 carry the bytes in pieces (as
 * {@link ByteArrayItem} writes them); the value is complete when all bytes are read.
 */
abstract class AbstractStreamCodec extends AbstractSchemaType<byte[]> {

	private static final String LENGTH_KEY = "STREAM_LENGTH";
	private static final String DATA_KEY = "STREAM_DATA";

	/**
	 * Creates the value of the bytes read.
	 *
	 * @param bytes all bytes of the value
	 * @return the value
	 */
	protected abstract TypedValue<byte[]> createStream(byte[] bytes);

	@Override
	public ParseResult<byte[]> parse(final GroupValue value, final Map<String, Object> state) {
		DataType.requireGroupCode(value, (short) 94, (short) 310);
		if (value.getGroupCode() == 94) {
			final int length = value.asInt();
			// Zero or a negative length completes at once with an empty value, without waiting for
			// any 310 group.
			if (length <= 0) {
				return ParseResult.of(createStream(new byte[0]));
			}
			state.put(LENGTH_KEY, length);
			state.put(DATA_KEY, new ByteArrayOutputStream(length));
			return ParseResult.empty();
		}
		ByteArrayOutputStream data = (ByteArrayOutputStream) state.get(DATA_KEY);
		if (data == null) {
			// Bytes without a length: the value is this one piece.
			return ParseResult.of(createStream(value.asBytes()));
		}
		data.writeBytes(value.asBytes());
		// Complete once size reaches the length. A piece that overshoots keeps all its bytes:
		// length 5 with pieces of 3 and 4 gives 7 bytes.
		if (data.size() < (Integer) state.get(LENGTH_KEY)) {
			return ParseResult.empty();
		}
		// Clearing both keys lets the next 94 group start a fresh value in the same state map.
		state.remove(DATA_KEY);
		state.remove(LENGTH_KEY);
		return ParseResult.of(createStream(data.toByteArray()));
	}
}
