/*
 * Maps single bytes to characters through a 256-entry table in which Character.MAX_VALUE marks an
 * unmapped byte. decode indexes the table directly, and encode uses a char-to-byte map built on
 * first use. Both write '?' for anything they cannot map.
 */
package de.torrino.ac.fonts;

import de.torrino.autocad.CadRuntimeException;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.Map;

class ByteCharEncoding implements FontFormat {
	private final String name;
	private final char[] charMap;
	private Map<Character,Byte> reverseMap;
	
	ByteCharEncoding(final String name, final char[] charMap) {
		// The table must cover every byte value from 0 to 255, because decode indexes it by the
		// unsigned byte.
		if (charMap.length != 256) {
			throw new CadRuntimeException("Incorrect map length " + charMap.length);
		}
		this.name = name;
		this.charMap = charMap;
	}
	
	/**
	 * If several bytes map to the same char, the highest index wins, because later puts overwrite
	 * earlier ones.
	 */
	private void buildReverseMap() {
		reverseMap = new HashMap<Character,Byte>(341);
		for (int i = 0; i < charMap.length; ++i) {
			if (charMap[i] != Character.MAX_VALUE) {
				reverseMap.put(charMap[i], (byte)i);
			}
		}
	}
	
	@Override
	public String decode(final byte[] data, final int offset, final int length) {
		final StringBuilder sb = new StringBuilder(data.length);
		final int limit = offset + length;
		for (int i = offset; i < limit; ++i) {
			// Converts the signed byte to 0..255; for example (byte)0xE4 is -28, which becomes
			// 228.
			final int index = (data[i] < 0) ? data[i] + 256 : data[i];
			final char c = charMap[index];
			sb.append(c != Character.MAX_VALUE ? c : '?');
		}
		return sb.toString();
	}
	
	@Override
	public byte[] encode(final String s) {
		if (reverseMap == null) {
			buildReverseMap();
		}
		// Holds exactly one output byte per UTF-16 char of the input.
		final byte[] result = new byte[s.length()];
		int i = 0;
		for (final CharacterIterator ci = new StringCharacterIterator(s); ; /*Nothing*/) {
			final char c = ci.current();
			if (c == CharacterIterator.DONE) break;
			final Byte b = reverseMap.get(c);
			result[i++] = b != null ? b.byteValue() : (byte)'?';
			ci.next();
		}
		return result;
	}

	@Override
	public boolean isWide() {
		return false;
	}

	@Override
	public String toString() {
		return name;
	}
}
