package de.torrino.ac.view.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Keeps a layer item's locked flag in step with the check box of its row.
 */
class CheckBoxItemListener implements ItemListener {
  final CheckBoxRow row;
  final LayerItem item;
  CheckBoxItemListener(final CheckBoxRow row, final LayerItem item) {
    this.row = row;
    this.item = item;
  }

  public void itemStateChanged(ItemEvent e) {

    // The indeterminate state only shows mixed children and must not push a value down to the
    // item.
    if (row.secondaryBox.isIndeterminate()) return;

    item.setFrozen(row.secondaryBox.isSelected());
  }
}
