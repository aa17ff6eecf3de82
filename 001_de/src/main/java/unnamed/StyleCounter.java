package unnamed;

/**
 * Position in the indexed property list of a visual style while it is read: every value read
 * belongs to the property at the current index, and the state group which closes a property's
 * entry moves on to the next one.
 */
public class StyleCounter {
    /**
     * Index of the property whose entry is being read.
     */
    private int index;

    /**
     * @return the index of the property whose entry is being read
     */
    public int getIndex() {
        // Starts at 0, before any entry has been closed.
        return index;
    }

    /**
     * Closes the entry of the current property and moves on to the next one.
     *
     * @return the number of entries closed so far
     */
    public int getCount() {
        // Pre-increment: the first call returns 1, and reading moves on to index 1.
        return ++index;
    }
}
