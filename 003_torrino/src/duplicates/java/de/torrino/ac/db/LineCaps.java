package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

public enum LineCaps {
	/** Flat line caps. */
	Flat,
	/** Round line caps. */
	Round,
	/** Angle line caps. */
	Angle,
	/** Square line caps. */
	Square;

	/**
	 * Cached because values() returns a fresh array each call. The ordinal is the internal code
	 * (Flat 0, Round 1, Angle 2, Square 3), so reordering constants changes decoding.
	 */
	private static final LineCaps[] VALUES = values();

	@Nullable
    public static LineCaps fromInternal(int value) {
		return Enums.getEnumFromOrdinal(VALUES, value);
	}

	@NotNull
    public static LineCaps fromInternal(int value, @NotNull LineCaps lineCaps) {
		return Enums.getEnumFromOrdinal(VALUES, value, lineCaps);
	}

}
