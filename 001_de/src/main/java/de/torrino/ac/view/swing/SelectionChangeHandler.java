/*
 * List-selection listener of a SelectionPanel that notifies the panel's listeners and refreshes
 * the source view once a selection change is complete.
 */
package de.torrino.ac.view.swing;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeHandler implements ListSelectionListener {
    final SelectionPanel panel;

    SelectionChangeHandler(SelectionPanel selectionPanel) {
        this.panel = selectionPanel;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Intermediate events during a mouse drag in the list are skipped, so listeners see only
        // the final selection.
        if (event.getValueIsAdjusting())
            return;
        if (this.panel.source != null) {
            this.panel.notifyListeners();
            this.panel.source.getView().refresh(true);
        }
    }
}
