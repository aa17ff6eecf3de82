/*
 * Edge behaviour for east-side tabs, where the drag edge is the panel's left side. Example: width
 * 300, drag to x = -50, dist 8 gives 300 + 50 - 4 = 346.
 */
package de.torrino.gimmicks.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;

final class EastEdge extends AbstractEdge {
	@Override
    public void applyBorder(JComponent c, int distance, Color color) {
		setEdgeBorder(c, 0, distance, 0, 0, color);
	}

	@Override
    public boolean isOnEdge(JComponent c, Point pt, int distance) {
		return (pt.x) < distance;
	}

	@Override
    public Dimension computeSize(JComponent c, Point pt, int dist) {
		return new Dimension(c.getWidth()-pt.x-dist/2, c.getHeight());
	}
}
