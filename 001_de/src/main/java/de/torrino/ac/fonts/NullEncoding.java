package de.torrino.ac.fonts;

import unnamed.Constants2;

final class NullEncoding implements FontFormat {

	@Override
	public String decode(final byte[] bytes, final int ofs, final int len) {
		return "";
	}

	@Override
	public byte[] encode(final String s) {
		return Constants2.EMPTY_BYTES;
	}

	@Override
	public boolean isWide() {
		// Returns false, since encode and decode do not round-trip bytes.
		return false;
	}

}
