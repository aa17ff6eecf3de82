/*
 * Vertical justification of multi-line text, decoded from a stored short by ordinal position.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

public enum MultiLineJustification {
	Top, Middle, Bottom;

	/**
	 * The order fixes the stored codes: 0 is Top, 1 is Middle and 2 is Bottom.
	 */
	private static final MultiLineJustification[] VALUES = MultiLineJustification.values();

	@Nullable
	public static MultiLineJustification fromInternal(short internalValue) {
		return Enums.getEnumFromOrdinal(VALUES, internalValue);
	}

	@NotNull
	public static MultiLineJustification fromInternal(short internalValue, @NotNull MultiLineJustification onError) {
		return Enums.getEnumFromOrdinal(VALUES, internalValue, onError);
	}
}
