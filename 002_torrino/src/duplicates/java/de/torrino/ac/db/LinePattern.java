/*
 * Line pattern constants that are read from stored integer codes by their position.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Predefined Line patterns
 *
 */
@SuppressWarnings("JavadocReference")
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
	SparseDot,

	;

	/**
	 * The array position is the stored code, for example 3 maps to Dotted, so the constants must
	 * keep their order.
	 */
	private static final LinePattern[] VALUES = LinePattern.values();

	@Nullable
	public static LinePattern fromInternal(int internalValue) {
		return Enums.getEnumFromOrdinal(VALUES, internalValue);
	}

	@NotNull
	public static LinePattern fromInternal(int internalValue, @NotNull LinePattern onError) {
		return Enums.getEnumFromOrdinal(VALUES, internalValue, onError);
	}
}
