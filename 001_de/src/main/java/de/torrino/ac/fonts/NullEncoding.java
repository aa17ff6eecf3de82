/*
 * Decodes any byte range to an empty string, encodes any string to no bytes, and reports not wide.
 */
package de.torrino.ac.fonts;

import unnamed.EmptyArrays;

final class NullEncoding implements FontFormat {

	@Override
	public String decode(final byte[] bytes, final int ofs, final int len) {
		return "";
	}

	@Override
	public byte[] encode(final String s) {
		return EmptyArrays.EMPTY_BYTES;
	}

	@Override
	public boolean isWide() {
		return false;
	}

}
