/*
 * Orders HandleLocation entries by their handle field, handing the two long values to Handle.ORDER
 * for comparison.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Handle;

import java.util.Comparator;

/**
 * Comparator for sorting by increasing handle.
 */
final class ByHandleComparator implements Comparator<HandleLocation> {
    @Override
    public int compare(final HandleLocation o1, final HandleLocation o2) {
        return Handle.ORDER.compare(o1.handle, o2.handle);
    }
}
