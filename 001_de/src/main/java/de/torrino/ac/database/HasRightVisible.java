/*
 * Tests whether a cell format has right-edge visibility set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasRightVisible implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getSideVisible(CellEdge.Right) != null;
    }
}
