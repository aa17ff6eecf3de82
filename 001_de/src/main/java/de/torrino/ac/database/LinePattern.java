/*
 * Twelve line styles whose order matters: fromIndex looks a constant up by ordinal in a values
 * array cached once, so reordering the constants changes what each index returns.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Different line styles.
 */
public enum LinePattern {
	Off,
	Solid,
	Dashed,
	Dotted,
	ShortDashed,
	MediumDashed,
	LongDashed,
	DoubleShortDashed,
	DoubleMediumDashed,
	DoubleLongDashed,
	MediumLongDashed,
	SparseDot;

	private static final LinePattern[] valueArray = values();

	public static LinePattern fromIndex(int i, LinePattern defaulted) {
		return EnumUtils.getByOrdinalOr(valueArray, i, defaulted);
	}

}
