/*
 * Shared border helper for the edge classes. A non-null colour gives a coloured matte border. Null
 * gives an empty border with the same insets, so the layout does not shift.
 */
package de.torrino.gimmicks.swing;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

abstract class AbstractEdge implements EdgeBehavior {
	protected void setEdgeBorder(JComponent c, int top, int left, int bottom, int right, Color color) {
		if (color != null) {
			c.setBorder(BorderFactory.createMatteBorder(top, left, bottom, right, color));
		} else {
			c.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
		}
	}
}
