/*
 * Codes are ordinals, so the order of the constants fixes how stored values map, for example 2
 * maps to Angle.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
* Measurement kinds
*/
public enum MeasureKind {
	None,
	Distance,
	Angle,
	Area,
	Volume;

	private static final MeasureKind[] VALUES = values();

	public static MeasureKind fromCode(final int code) {
		return EnumUtils.getByOrdinal(VALUES, code);
	}

	public static MeasureKind fromCodeOrDefault(int code, MeasureKind def) {
		return EnumUtils.getByOrdinalOr(VALUES, code, def);
	}
}
