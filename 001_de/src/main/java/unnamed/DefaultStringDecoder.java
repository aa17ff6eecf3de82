package unnamed;

/**
 * The decoder used while a property set names no code page: each byte is one character of the
 * same value (ISO 8859-1), and the text ends at the first zero byte.
 */
final class DefaultStringDecoder implements StringDecoder {

	@Override
	public String decode(final byte[] data) {
		final StringBuilder text = new StringBuilder(data.length);
		for (final byte b : data) {
			// Bytes after the first zero are ignored, so bytes 41 00 42 give "A".
			if (b == 0) {
				break;
			}
			// The mask turns the signed byte -23 into 233, so the character keeps the byte's
			// value.
			text.append((char) (b & 0xff));
		}
		return text.toString();
	}

	@Override
	public boolean isUtf16() {
		return false;
	}
}
