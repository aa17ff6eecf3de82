/*
 * Tests whether a cell format has a right-edge margin set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasRightMargin implements Predicate<CellFormat> {
    @Override public boolean test(CellFormat v) {
        return v.getSideMargin(CellEdge.Right) != null;
    }
}
