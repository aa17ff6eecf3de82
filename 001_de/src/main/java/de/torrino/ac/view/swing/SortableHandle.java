/*
 * Pairs a handle, or a text that starts with a handle, with a display text and a sort key. In the
 * key the handle is left-padded with zeros to sixteen characters, so that plain string comparison
 * puts shorter handles first: "FF" becomes "00000000000000FF" and sorts before "0000000000000100".
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Handle;

class SortableHandle implements Comparable {
    final Handle handle;
    private final String displayText;
    private final String sortKey;

    public SortableHandle(Handle handle) {
        this(handle, null);
    }
    public SortableHandle(Handle handle, String extra) {
        this.handle = handle;
        this.displayText = extra == null ? handle.toString() : String.format("%s (%s)", handle, extra);

        String tempKey = handle.toString();
        // The handle text must be at most sixteen characters long, or substring throws; "1A"
        // becomes "000000000000001A".
        String paddedKey = ("0000000000000000".substring(tempKey.length()) + tempKey);
        sortKey = extra == null ? paddedKey : String.format("%s (%s)", paddedKey, extra);
    }
    public SortableHandle(String handleWithDescription) {
        this.handle = null;
        this.displayText = handleWithDescription;
        // Splits at the first match of the panel's space pattern. A first part shorter than
        // sixteen characters is padded like a handle, and the rest is appended after one space.
        String[] split = DocumentTreePanel.spacePattern.split(handleWithDescription, 2);
        String temp = split[0].length() < "0000000000000000".length() ?
                "0000000000000000".substring(split[0].length()) + split[0] :
                split[0];
        if (split.length > 1) temp += " " + split[1];
        sortKey = temp;
    }

    @Override
    public String toString() {
        return displayText;
    }

    public int compareWith(SortableHandle o) {
        return sortKey.compareTo(o.sortKey);
    }

    @Override
    public int compareTo(Object o) {
        // Casts its argument, so comparing with any other type throws ClassCastException.
        return compareWith((SortableHandle)o);
    }
}
