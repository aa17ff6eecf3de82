package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
* (Condensed) vertical alignment
*/
public enum VerticalToleranceJustification {
	/**
	 * The declaration order fixes the ordinals that fromValue maps codes to, so reordering changes
	 * how stored codes read.
	 */
	Top, Middle, Bottom;

	/**
	* Vertically aligned in the middle
	*/
	public static final VerticalToleranceJustification middle = Middle;

	/**
	* Aligned to the top
	*/
	public static final VerticalToleranceJustification top = Top;

	/**
	 * Cached once, because values() returns a new array on every call.
	 */
	private static final VerticalToleranceJustification[] values = values();

	/**
	* Returns the vertical aligment for a value
	*
	* @param code raw value
	* @param fallback fallback to return if out of range
	* @return the enumeration value
	*/
	public static VerticalToleranceJustification fromValue(int code, VerticalToleranceJustification fallback) {
		// The code is the ordinal: 0 Top, 1 Middle, 2 Bottom. Any other code yields the fallback.
		return EnumUtils.getByOrdinalOr(values, code, fallback);
	}
}
