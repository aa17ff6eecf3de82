package de.torrino.ac.database;

import unnamed.ArrayUtils;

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
		return ArrayUtils.valueOrDefault(VALUES, n, Standard);
	}
}
