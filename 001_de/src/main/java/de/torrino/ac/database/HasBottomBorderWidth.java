/*
 * Tests whether a cell format has a bottom-edge border width set, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasBottomBorderWidth implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getSideBorderWidth(CellEdge.Bottom) != null;
    }
}
