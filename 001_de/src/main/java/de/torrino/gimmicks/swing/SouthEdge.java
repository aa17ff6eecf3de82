/*
 * Edge behaviour for bottom tabs, where the drag edge is the panel's top and a matte border is
 * drawn there.
 */
package de.torrino.gimmicks.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;

final class SouthEdge extends AbstractEdge {
	@Override
    public void applyBorder(JComponent c, int distance, Color color) {
		setEdgeBorder(c, distance, 0, 0, 0, color);
	}

	@Override
    public boolean isOnEdge(JComponent c, Point pt, int distance) {
		return pt.y < distance;
	}

	@Override
    public Dimension computeSize(JComponent c, Point pt, int dist) {
		// Example: height 300, pointer at y = 20, dist 8 gives 300 - 20 - 4 = 276.
		return new Dimension(c.getWidth(), c.getHeight()-pt.y-dist/2);
	}
}
