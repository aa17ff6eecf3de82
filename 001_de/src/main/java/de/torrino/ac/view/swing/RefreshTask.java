/*
 * Rebuilds the entity-type list of a SelectionPanel from the elements currently visible in its
 * source view and keeps earlier selections. It runs on the Swing event thread when queued by
 * SelectionPanel.onItemChanged. It then tells the panel's listeners about the new selection.
 */
package de.torrino.ac.view.swing;

import java.util.Set;
import java.util.TreeSet;

import unnamed.ItemManager;
import unnamed.Collections2;

class RefreshTask implements Runnable {
    RefreshTask(SelectionPanel selectionPanel) {
        this.panel = selectionPanel;
    }

    @Override
    public void run() {
        ItemManager itemManager = this.panel.source;
        if (itemManager != null) {
            // The current selection is saved before the list is cleared. Types that disappear keep
            // their saved flag, so they come back selected if they reappear later.
            this.panel.savedSelection.putAll(this.panel.getSelection());
            Set<de.torrino.ac.database.EntityType> types = SelectionPanel.collectItems(itemManager.getView().getVisibleElements());
            this.panel.listModel.clear();
            int i = 0;
            Set<Integer> selectedIndices = new TreeSet<>();
            for (de.torrino.ac.database.EntityType entityType : types) {
                this.panel.listModel.addElement(entityType);
                // i tracks each type's position in the rebuilt model. A type with no saved entry,
                // or one saved as false, stays unselected.
                if (this.panel.savedSelection.get(entityType) == Boolean.TRUE)
                    selectedIndices.add(Integer.valueOf(i));
                i++;
            }
            this.panel.list.setSelectedIndices(Collections2.toIntArray(selectedIndices));
            // Listeners are notified even when the selection did not change.
            this.panel.notifyListeners();
        }
    }

    final SelectionPanel panel;
}
