package unnamed;

/**
 * Callbacks for added and removed items, which are passed as plain Objects.
 */
public interface ItemListener2
    {
    /**
     * Called when an item was added.
     *
     * @param item the added item
     */
    public void itemAdded(Object item);

    /**
     * Called when an item was removed.
     *
     * @param item the removed item
     */
    public void itemRemoved(Object item);

    } // ItemListener2
