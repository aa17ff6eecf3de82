/*
 * Edge behaviour for tabs on top, where the drag edge is the panel's bottom.
 */
package de.torrino.gimmicks.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;

final class NorthEdge extends AbstractEdge {
	@Override
    public void applyBorder(JComponent c, int distance, Color color) {
		setEdgeBorder(c, 0, 0, distance, 0, color);
	}

	@Override
    public boolean isOnEdge(JComponent c, Point pt, int distance) {
		return (c.getHeight()-pt.y) < distance;
	}

	@Override
    public Dimension computeSize(JComponent c, Point pt, int dist) {
		// Example: pointer at y = 200 with dist 8 gives height 200 + 4 = 204.
		return new Dimension(c.getWidth(), pt.y+dist/2);
	}
}
