/*
 * Measures and sets the height while keeping the width; used by the North and South sides.
 */
package de.torrino.gimmicks.swing;

import java.awt.Dimension;

final class VerticalAxis implements AxisBehavior {
	@Override
    public Dimension resize(Dimension currentSize, int length) {
		return new Dimension(currentSize.width, length);
	}
	@Override
    public int axisLength(int width, int height) {
		return height;
	}
}
