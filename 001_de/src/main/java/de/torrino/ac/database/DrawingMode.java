package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Available drawing modes.
 */
public enum DrawingMode {
	/**
	 * Standard mode
	 */
	Standard,
	/**
	 * Isometric mode
	 */
	Isometric;

	private final static DrawingMode[] VALUES = values();

	public static DrawingMode fromIndex(int n) {
		// Indices outside 0 to 1 fall back to Standard.
		return EnumUtils.getByOrdinalOr(VALUES, n, Standard);
	}
}
