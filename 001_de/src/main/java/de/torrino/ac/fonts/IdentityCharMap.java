package de.torrino.ac.fonts;

/**
 * Returns every code point unchanged; the shared instance is TrueTypeTextFont.IDENTITY_MAP.
 */
final class IdentityCharMap implements CharMap {
	@Override
	public int mapChar(final int c) {
		return c;
	}
}
