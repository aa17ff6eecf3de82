package de.torrino.ac.fonts;

/**
 * The format used to map bytes in strings onto actual characters.
 */
public interface FontFormat {
	/**
	 * Takes a byte array from a text entity and decodes the characters
	 * from that array.
	 *
	 * @param b the byte array to decode
	 * @param ofs the byte offset to start in the byte array
	 * @param len the number of bytes to consider
	 * @return the String from the text
	 */
	String decode(byte[] b, int ofs, int len);

	/**
	 * Inverse of decode: turns text back into the bytes of this format.
	 */
	byte[] encode(String text);
	
	/**
	 * @return <code>true</code> for 16-bit encodings, <code>false</code> for single-byte encoding.
	 */
	boolean isWide();
}
