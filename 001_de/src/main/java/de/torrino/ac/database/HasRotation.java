/*
 * Tests whether a cell format's rotation is set, that is, non-null.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class HasRotation implements Predicate<CellFormat> {

    @Override public boolean test(CellFormat v) {
        return v.getRotation() != null;
    }
}
