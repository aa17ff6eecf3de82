/*
 * Tests whether a cell format has bottom-edge visibility set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasBottomVisible implements Predicate<CellFormat> {
    @Override public boolean test(CellFormat v) {
        return v.getSideVisible(CellEdge.Bottom) != null;
    }
}
