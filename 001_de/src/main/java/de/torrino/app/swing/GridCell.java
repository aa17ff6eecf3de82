/*
 * Grid position stored as fractions of a size, plus an index into a list of labels.
 */
package de.torrino.app.swing;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

class GridCell {

    private final double xFactor;
    private final double yFactor;
    private final int index;

    GridCell(double x, double y, int index) {
        this.xFactor = x;
        this.yFactor = y;
        this.index = index;
    }

    Point scale(Dimension dim) {
        // Each fraction is scaled, then truncated toward zero: 0.5 of a 101 by 40 size gives (50,
        // 20).
        return new Point((int) (xFactor * dim.width), (int) (yFactor * dim.height));
    }

    String itemAt(List<String> list) {
        // A negative index gives an empty label. An index past the end of the list gives null.
        if (index < 0) {
            return "";
        }
        if (index < list.size()) {
            return list.get(index);
        }
        return null;
    }
}
