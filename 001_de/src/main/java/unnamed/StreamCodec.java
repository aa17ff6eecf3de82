/*
 * Supplies a StreamItem as the value AbstractStreamCodec builds from a byte array.
 */
package unnamed;

final class StreamCodec extends AbstractStreamCodec {

	@Override
	protected TypedValue<byte[]> createStream(final byte[] bytes) {
		return new StreamItem(bytes);
	}

}
