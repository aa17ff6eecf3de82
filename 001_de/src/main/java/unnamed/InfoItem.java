package unnamed;

/**
 * Listener of the changes of an observed list; each call tells the position of the element.
 */
public interface InfoItem {

    /**
     * An element was added.
     *
     * @param index position of the new element
     * @param item  the element
     */
    void onAdded(int index, Object item);

    /**
     * An element was removed.
     *
     * @param index position the element had
     * @param item  the element
     */
    void onRemoved(int index, Object item);

    /**
     * An element was replaced by another.
     *
     * @param index   position of the element
     * @param item    the element replaced
     * @param newItem the element in its place
     */
    void onReplaced(int index, Object item, Object newItem);
}
