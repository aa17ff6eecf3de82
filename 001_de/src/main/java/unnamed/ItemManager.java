package unnamed;

import javax.swing.ComboBoxModel;

public interface ItemManager {
    /**
     * Shared zero-length array for empty results; being empty, it cannot be changed.
     */
    public static final ClearEvent[] EMPTY = new ClearEvent[0];

    void reload();

    /**
     * Exposes the items as a Swing combo box model.
     */
    ComboBoxModel<? extends ClearEvent> getModel();

    /**
     * Adds an item
     *
     * @param item item to add
     */
    void add(ClearEvent item);

    /**
     * Gets the currently selected item
     *
     * @return the selected item
     */
    ClearEvent getSelected();

    ClearEvent[] getItems();

    /**
     * Gets the view to which I belong
     *
     * @return view to which I belong
     */
    DrawingView getView();

    /**
     * Attaches a listener that will listen to the items changes
     *
     * @param listener listener instance
     */
    void addListener(ClearListener listener);

    /**
     * Removes a listener
     *
     * @param listener listener instance
     */
    void removeListener(ClearListener listener);
}
