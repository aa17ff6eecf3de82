package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import unnamed.Visitor;

/**
 * Sets each flagged layer on and thawed; items without a flag are skipped.
 */
class ThawHandler implements Visitor<LayerItem> {
  final ThawAction action;

  ThawHandler(ThawAction action) {
    this.action = action;
  }

  public void visit(LayerItem layerItem) {
    final Flag f = layerItem.getFlag();
    if (f != null) {
      f.setVisibility(LayerVisibility.OnThawed);
    }
  }
}
