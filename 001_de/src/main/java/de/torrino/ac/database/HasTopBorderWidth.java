/*
 * Tests whether a cell format has a top-edge border width set, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasTopBorderWidth implements Predicate<CellFormat> {
    @Override public boolean test(CellFormat v) {
        return v.getSideBorderWidth(CellEdge.Top) != null;
    }
}
