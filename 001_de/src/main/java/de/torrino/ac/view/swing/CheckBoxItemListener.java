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

    // Changes made while the check box is adjusting are ignored, so only user edits reach the
    // item.
    if (row.checkBox.isAdjusting()) return;

    item.setLocked(row.checkBox.isSelected());
  }
}
