/*
 * Tests whether a cell format has a left-edge margin set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasLeftMargin implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getSideMargin(CellEdge.Left) != null;
    }
}
