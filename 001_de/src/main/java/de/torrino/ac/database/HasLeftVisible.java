/*
 * Tests whether a cell format has left-edge visibility set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasLeftVisible implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getSideVisible(CellEdge.Left) != null;
    }
}
