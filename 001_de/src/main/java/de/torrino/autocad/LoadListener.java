package de.torrino.autocad;

/**
 * Listener interface for a state change of some {@link DrawingReference}.
 *
 * @see DrawingReference#addListener(LoadListener)
 */
public interface LoadListener {
	/**
	 * Receives both the previous and the new state of the item.
	 */
	void onStateChanged(DrawingReference item, LoadState old, LoadState now);
}
