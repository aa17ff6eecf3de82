/*
 * Tests whether a cell format's scale is set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasScale implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getScale() != null;
    }
}
