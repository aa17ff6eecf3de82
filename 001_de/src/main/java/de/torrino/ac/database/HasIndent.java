/*
 * Tests whether a cell format's indent is set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasIndent implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getIndent() != null;
    }
}
