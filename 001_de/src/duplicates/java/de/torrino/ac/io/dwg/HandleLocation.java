package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Handle;

import java.util.Comparator;

/**
 * Handle to location translation entry.
 */
public class HandleLocation {
    /**
     * Comparator to use for sorting by increasing handle number.
     */
    public static final Comparator<HandleLocation> BY_HANDLE = new ByHandleComparator();
    /** Comparator to use for sorting by increasing location. */
    public static final Comparator<HandleLocation> BY_LOCATION = new ByLocationComparator();

    /** The handle from the mapping data. */
    final long handle;
    /** The offset of the object data of the mapping data. */
    final long location;

    /**
     * Location is the offset of the object's data for this handle.
     */
    public HandleLocation(final long handle, final long location) {
        this.handle = handle;
        this.location = location;
    }

    @Override
    public String toString() {
        // The handle uses the handle formatting, and the location prints as plain decimal.
        return "HandleLocation{" +
                "handle=" + Handle.formatHandle(handle) +
                ", location=" + location +
                '}';
    }
}
