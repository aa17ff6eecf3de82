/*
 * Orders HandleLocation entries by their location offset, comparing the two long values with the
 * same Handle.ORDER used for handles.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Handle;

import java.util.Comparator;

/**
 * Comparator for sorting by increasing location.
 */
final class ByLocationComparator implements Comparator<HandleLocation> {
    @Override
    public int compare(final HandleLocation o1, final HandleLocation o2) {
        return Handle.ORDER.compare(o1.location, o2.location);
    }
}
