package de.torrino.ac.database;

/**
 * The direction of text.
 */
public enum TextDirection
{
    /** Left to right. */
	LeftToRight,

	/** Right to left. */
	RightToLeft;

	/**
	 * Index order follows the declaration order.
	 */
	private final static TextDirection[] VALUES = values();
}
