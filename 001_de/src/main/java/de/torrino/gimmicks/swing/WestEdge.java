/*
 * Edge variant whose drag hit-zone lies within innerGap of the component's right side; a drag sets
 * the width to the drag point plus half the gap.
 */
package de.torrino.gimmicks.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;

final class WestEdge extends AbstractEdge {
    WestEdge() {
        super();
    }

    @Override
    public void applyBorder(JComponent component, int innerGap, Color lineColor) {
        setEdgeBorder(component, 0, 0, 0, innerGap, lineColor);
    }

    @Override
    public boolean isOnEdge(JComponent component, Point hit, int innerGap) {
        return component.getWidth() - hit.x < innerGap;
    }

    @Override
    public Dimension computeSize(JComponent component, Point dragStop, int innerGap) {
        // For example, a drag stop at x 120 with gap 10 gives width 125 and keeps the height.
        return new Dimension(dragStop.x+innerGap/2, component.getHeight());
    }
}
