package de.torrino.gimmicks.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * The panel edge used for drag resizing. In the shown implementations it lies opposite the tabs:
 * North tabs resize at the panel's bottom, South tabs at its top and East tabs at its left.
 * Callers pass the same 8px for hit tests, borders and sizing.
 */
interface EdgeBehavior {
	/**
	 * Determine whether a given point is "on the edge", within some distance
	 * from the border of the component.
	 * @param c The component
	 * @param pt The point to check
	 * @param distance The requested "distance"
	 * @return <code>true</code> when the point is in an "edge region"
	 */
	public boolean isOnEdge(JComponent c, Point pt, int distance);

	/**
	 * Set a coloured border on the edge side for giving a feedback that the (usually invisible) edge can/will be
	 * used for resizing the whole pane.
	 * @param c The component to decorate
	 * @param distance The border thickness
	 * @param color If <code>null</code>, remove any previous border (and do not add a new one).
	 *              Otherwise, draw a thick coloured border with the given distance.
	 */
	public void applyBorder(JComponent c, int distance, Color color);

	/**
	 * Recompute the size when dragging.
	 * @param c The component to resize
	 * @param pt The relative mouse position (e.g. "x" and "c.getWidth()" for EastEdge)
	 * @param dist Additional "border with"
	 * @return The new size
	 */
	public Dimension computeSize(JComponent c, Point pt, int dist);
}
