/*
 * Tests whether a cell format's text style is set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasStyle implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getStyle() != null;
    }
}
