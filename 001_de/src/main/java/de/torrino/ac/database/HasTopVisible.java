/*
 * Tests whether a cell format has top-edge visibility set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasTopVisible implements Predicate<CellFormat> {
    @Override public boolean test(CellFormat v) {
        return v.getSideVisible(CellEdge.Top) != null;
    }
}
