/*
 * Tests whether a cell format has a bottom-edge margin set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasBottomMargin implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getSideMargin(CellEdge.Bottom) != null;
    }
}
