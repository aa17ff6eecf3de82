/*
 * Tests whether a cell format's alignment is set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasAlignment implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getAlignment() != null;
    }
}
