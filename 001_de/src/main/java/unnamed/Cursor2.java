package unnamed;

public interface Cursor2 {

    /**
     * Shared marker instances; their classes declare no members, so they can only be told apart by
     * type or identity.
     */
    Marker NONE = new NoneMarker();

    Marker ROOT = new RootMarker();


    int addAndGet(int index);


    /**
     * Compare this offset with another offset of the same type of index position.
     *
     * @param otherOffset other index position cursor
     * @return 0 if this position is the same,
     *         negative value if this position is smaller than {@code otherOffset},
     *         positive value if this position is greater than {@code otherOffset}
     */
    int addValueOf(Cursor2 otherOffset);


    /**
     * Retrieves the cursor's value.
     *
     * @return value
     */
    int incrementAndGet();

    /**
     * Retrieves the count.
     *
     * @return count
     */
    int decrementAndGet();

    int getCurrentValue();

    /**
     * Sets the cursor's value.
     *
     * @param offset new value
     */
    void setValue(int offset);

}
