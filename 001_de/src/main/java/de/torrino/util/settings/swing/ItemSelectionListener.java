package de.torrino.util.settings.swing;

/**
 * Callback for picking an entry from a recent items menu.
 */
public interface ItemSelectionListener {

    /**
     * Called when an item was chosen.
     *
     * @param aPathName the chosen item
     */
    void onItemSelected(String aPathName);

}
