package unnamed;

/**
 * Registered with ItemManager.addListener and removed with removeListener.
 */
public interface ClearListener {
	/**
	 * Called when an item changes
	 *
	 * @param item item that has been changed
	 */
	void onItemChanged(ClearEvent item);

	/**
	 * Called when collection of items changes
	 */
	void onChange();
}
