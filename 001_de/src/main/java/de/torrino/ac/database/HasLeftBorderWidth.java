/*
 * Tests whether a cell format has a left-edge border width set, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasLeftBorderWidth implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getSideBorderWidth(CellEdge.Left) != null;
    }
}
