package de.torrino.ac.view.swing;

import java.util.Collection;

import unnamed.Icons;

/**
 * Collections of ToolbarEntries
 *
 */
public interface ToolBarSource extends Icons {
    /**
     * Collection of ToolbarEntries that can be added at the beginning of the
     * toolbar
     * @return the ToolbarEntries
     */
    Collection<Object> getLeadingItems();

    /**
     * Collection of ToolbarEntries of mouse action items
     * @return the ToolbarEntries
     */
    Collection<Object> getMouseActionItems();

    /**
     * Collection of ToolbarEntries of view type items
     * @return the ToolbarEntries
     */
    Collection<Object> getViewTypeItems();

    /**
     * Collection of ToolbarEntries for history items
     * @return the ToolbarEntries
     */
    Collection<Object> getHistoryItems();

    /**
     * Collection of ToolbarEntries that can be added at the end of the
     * toolbar.
     * @return the ToolbarEntries
     */
    Collection<Object> getTrailingItems();
}
