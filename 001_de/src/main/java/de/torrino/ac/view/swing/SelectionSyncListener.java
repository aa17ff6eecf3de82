/*
 * Once a list selection settles, passes the selected CategoryItem's source event to the tabs'
 * model add method. An empty selection, as after clearSelection in onItemChanged, passes nothing.
 */
package de.torrino.ac.view.swing;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionSyncListener implements ListSelectionListener {
  final JList list;
  final CategoryTabs tabs;

  SelectionSyncListener(CategoryTabs tabs, JList list) {
    this.tabs = tabs;
    this.list = list;

  }

  public void valueChanged(ListSelectionEvent e) {
    // No output while adjusting
    if (!e.getValueIsAdjusting()) {
      CategoryItem value = (CategoryItem) list.getSelectedValue();
      if (value != null) {
        tabs.model.add(value.getSource());
      }
    }
  }
}
