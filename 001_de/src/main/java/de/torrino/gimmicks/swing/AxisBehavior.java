package de.torrino.gimmicks.swing;

import java.awt.Dimension;

/**
 * Converts between a Dimension and one length along an axis; resize keeps the other dimension
 * unchanged.
 */
interface AxisBehavior {
	/**
	 * Resize a panel
	 * @param currentSize The panel's original size
	 * @param length The requested length (=height resp. width)
	 * @return A new Dimension of the given length, in the correct orientation
	 */
	public Dimension resize(Dimension currentSize, int length);

	/**
	 * Determine the size of a panel along our "axis".
	 * @param width The width of the pane
	 * @param height The height of the pane
	 * @return The height for a vertical edge, or the width for a horizontal edge
	 */
	public int axisLength(int width, int height);
}
