/*
 * Tests whether a cell format has a right-edge border width set, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasRightBorderWidth implements Predicate<CellFormat> {
    @Override public boolean test(CellFormat v) {
        return v.getSideBorderWidth(CellEdge.Right) != null;
    }
}
