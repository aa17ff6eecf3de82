/*
 * Holds a byte array as given and renders it as uppercase hex through ByteArrayElement.toHex.
 */
package unnamed;

public class ByteArrayValue {

	private final byte[] bytes;

	ByteArrayValue(final byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public String toString() {
		return ByteArrayElement.toHex(this.bytes);
	}

	public byte[] getBytes() {
		return this.bytes;
	}

}
