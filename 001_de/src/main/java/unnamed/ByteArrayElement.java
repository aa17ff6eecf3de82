/*
 * Wraps its own copy of a byte array as a group value whose type code must be 5, writes it through
 * GroupSink.addBytes and compares elements by code and content; static helpers format bytes as
 * uppercase hex through a precomputed table.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import java.util.Arrays;

public final class ByteArrayElement extends GroupValue {

	private final byte[] data;

	/**
	 * Maps each unsigned byte value 0..255 to its two-digit uppercase hex text, filled once in the
	 * static block.
	 */
	private static final String[] HEX_TABLE = new String[256];

	static {
		for (int i = 0; i < HEX_TABLE.length; i++) {
			HEX_TABLE[i] = String.format("%02X", Integer.valueOf(i));
		}
	}

	public ByteArrayElement(final short code, final byte[] data) {
		super(code);
		// The copy keeps later changes to the caller's array out of this element; a null array
		// throws NullPointerException at data.length.
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);

		if (getType().getTypeCode() != 5) {
			throw new AcRuntimeException("err!GroupCode", Short.valueOf(code), "BYTEARRAY");
		}
	}

	@Override
	public Object getValue() {
		return new ByteArrayValue(this.data);
	}

	@Override
	public void writeTo(final GroupSink sink) {
		sink.addBytes(getGroupCode(), this.data);
	}

	@Override
	public GroupValue withCode(final short newGroupCode) {
		return newGroupCode == getGroupCode() ? this : new ByteArrayElement(newGroupCode, this.data);
	}

	@Override
	public boolean equals(final Object o) {
		// Objects of other types fall back to superclass equality; two elements match only with
		// the same group code and equal contents.
		if (!(o instanceof ByteArrayElement)) {
			return super.equals(o);
		}
		final ByteArrayElement that = (ByteArrayElement) o;
		if (getGroupCode() != that.getGroupCode()) {
			return false;
		}
		return Arrays.equals(this.data, that.data);
	}

	public static String toHex(final byte[] source) {
		if (source == null) {
			return null;
		}
		return toHex(source, 0, source.length);
	}

	public static String toHex(final byte[] data, final int offset, final int length) {
		// Capacity is two characters per byte; e.g. bytes {0x0A, 0xFF} at offset 0, length 2 give
		// "0AFF", and a range past the array end throws ArrayIndexOutOfBoundsException.
		final StringBuilder sb = new StringBuilder(2 * length);
		final int end = offset + length;
		for (int i = offset; i < end; i++) {
			// The & 0xFF mask turns negative bytes into 128..255 so the index is valid; e.g.
			// (byte) -1 becomes 255 and "FF".
			sb.append(HEX_TABLE[data[i] & 0xFF]);
		}
		return sb.toString();
	}

}
