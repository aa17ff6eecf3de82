/*
 * Keeps the list editor's buttons in step with the selection, passing the selected row to
 * updateButtons on each selection event from either the list or its selection model.
 */
package de.torrino.util.settings.swing;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionHandler implements ListSelectionListener
{
final ListEditorPanel owner;

    ListSelectionHandler(ListEditorPanel owner)
    {
        this.owner = owner;
    }

public void valueChanged(ListSelectionEvent e)
{
    // Use the currently selected row (-1 when nothing is selected), not the changed range.
    Object source = e.getSource();
    int index = source instanceof JList
        ? ((JList<?>) source).getSelectedIndex()
        : ((ListSelectionModel) source).getMinSelectionIndex();
    owner.updateButtons(index);
}
}
