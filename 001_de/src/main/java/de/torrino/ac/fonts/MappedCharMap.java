/*
 * Maps code points through a hash table filled by putMapping, returning the fixed default code for
 * any code point without an entry; a repeated putMapping replaces the earlier target.
 */
package de.torrino.ac.fonts;

import java.util.HashMap;
import java.util.Map;

class MappedCharMap implements CharMap {

	private final Map<Integer, Integer> mappings = new HashMap<Integer, Integer>();
	private final int defaultCode;

	public MappedCharMap(final int defaultCode) {
		this.defaultCode = defaultCode;
	}

	@Override
	public int mapChar(final int c) {
		final Integer v = mappings.get(c);
		return v != null ? v : defaultCode;
	}

	void putMapping(final int code, final int wcode) {
		mappings.put(code, wcode);
	}

	void mapControlChars() {
		// Inclusive bound: 33 identity entries, 0 through 0x20.
		for (int i = 0; i <= 0x20; i++) {
			mappings.put(i, i);
		}
	}

}
