/*
 * Supplies a ByteArrayItem as the value AbstractStreamCodec builds from a byte array.
 */
package unnamed;

final class ByteArrayCodec extends AbstractStreamCodec {

	@Override
	protected TypedValue<byte[]> createStream(final byte[] bytes) {
		return new ByteArrayItem(bytes);
	}

}
