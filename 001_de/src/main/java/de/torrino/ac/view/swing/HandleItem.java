package de.torrino.ac.view.swing;

import de.torrino.ac.database.Handle;

/**
 * An entry of the handle search: a handle, with the name of its drawing when several drawings
 * are shown. Entries sort by handle value, then by drawing.
 */
final class HandleItem implements Comparable<HandleItem> {
    final Handle handle;
    private final String prefix;

    /**
     * Without a drawing name, so toString shows the handle alone.
     */
    HandleItem(Handle handle) {
        this(handle, null);
    }

    HandleItem(Handle handle, String prefix) {
        this.handle = handle;
        this.prefix = prefix;
    }

    /**
     * For equal handles, an entry without a drawing name sorts first. Two entries without names
     * compare equal.
     */
    @Override
    public int compareTo(HandleItem other) {
        final int result = handle.compareTo(other.handle);
        if (result != 0) {
            return result;
        }
        if (prefix == null) {
            return other.prefix == null ? 0 : -1;
        }
        return other.prefix == null ? 1 : prefix.compareTo(other.prefix);
    }

    /**
     * The hexadecimal handle, followed by the drawing in parentheses if there is one.
     */
    @Override
    public String toString() {
        return prefix == null ? handle.toString() : handle + " (" + prefix + ")";
    }
}
