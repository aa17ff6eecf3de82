/*
 * Adapts a java.nio Charset to FontFormat: decode turns a byte range into a String and encode
 * turns a String into bytes, each through one shared decoder or encoder held under its own lock.
 * Coding failures come back as a placeholder string or an empty array rather than as an exception.
 */
package de.torrino.ac.fonts;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import unnamed.EmptyArrays;

class CharsetEncoding implements FontFormat {

	private final CharsetEncoder encoder;
	private final CharsetDecoder decoder;
	private final boolean wide;

	CharsetEncoding(final String encoding, final boolean keepsBytes) {
		final Charset ef = Charset.forName(encoding);
		encoder = ef.newEncoder();
		decoder = ef.newDecoder();

		// Unmappable characters make encoding fail and return an empty array, while decoding swaps
		// them for "?"; malformed input keeps the default REPORT action in both directions.
		encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
		decoder.replaceWith("?");

		this.wide = keepsBytes;
	}

	@Override
	public String decode(final byte[] bytes, final int ofs, final int len) {
		try {
			// Charset coders hold internal state between steps and must not be used by two threads
			// at once, so each call holds that coder's lock.
			synchronized (decoder) {
				return decoder.decode(ByteBuffer.wrap(bytes, ofs, len)).toString();
			}
		} catch (CharacterCodingException e) {
			return "?<UNSUPPORTED ENCODING>?";
		}
	}

	@Override
	public byte[] encode(final String s) {
		try {
			final ByteBuffer encoded;
			synchronized (encoder) {
				encoded = encoder.encode(CharBuffer.wrap(s));
			}
			if (encoded.hasRemaining()) {
				// The backing array can be longer than the encoded bytes, so only the first limit
				// bytes are copied.
				final byte[] ret = new byte[encoded.limit()];
				System.arraycopy(encoded.array(), 0, ret, 0, ret.length);
				return ret;
			} else {
				return encoded.array();
			}
		} catch (CharacterCodingException e) {
			return EmptyArrays.EMPTY_BYTES;
		}
	}

	@Override
	public boolean isWide() {
		return wide;
	}

	@Override
	public String toString() {
		synchronized (decoder) {
			return decoder.charset().toString();
		}
	}
}
