/*
 * Tests whether a cell format's wrap flag is set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasWrap implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getWrap() != null;
    }
}
