/*
 * Line cap styles read from stored integer codes by ordinal position.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Line caps
 *
 */
@SuppressWarnings("JavadocReference")
public enum LineCaps {
	Flat,
	Round,
	Angle,
	Square,

	;

	/**
	 * The position is the stored code: 0 is Flat, 1 is Round, 2 is Angle and 3 is Square, so the
	 * order must not change.
	 */
	private static final LineCaps[] VALUES = LineCaps.values();

	@Nullable
	public static LineCaps fromInternal(int internalValue) {
		return Enums.getEnumFromOrdinal(VALUES, internalValue);
	}

	@NotNull
	public static LineCaps fromInternal(int internalValue, @NotNull LineCaps onError) {
		return Enums.getEnumFromOrdinal(VALUES, internalValue, onError);
	}
}
