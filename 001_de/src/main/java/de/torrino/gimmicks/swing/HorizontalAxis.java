/*
 * Measures and sets the width while keeping the height; used by the East and West sides.
 */
package de.torrino.gimmicks.swing;

import java.awt.Dimension;

final class HorizontalAxis implements AxisBehavior
{

	@Override
    public Dimension resize(Dimension currentSize, int length) {
		return new Dimension(length, currentSize.height);
	}

	@Override
    public int axisLength(int width, int height) {
		return width;
	}
}
