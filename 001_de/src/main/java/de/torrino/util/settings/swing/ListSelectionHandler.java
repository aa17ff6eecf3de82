package de.torrino.util.settings.swing;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Passes the list's selection changes on to the owner's button state.
 */
class ListSelectionHandler implements ListSelectionListener
{
final ListEditorPanel owner;

    ListSelectionHandler(ListEditorPanel owner)
    {
        this.owner = owner;
    }

public void valueChanged(ListSelectionEvent e)
{
    // getFirstIndex() is the first row of the changed range, not always the selected row.
    owner.updateButtons(e.getFirstIndex());
}
}
