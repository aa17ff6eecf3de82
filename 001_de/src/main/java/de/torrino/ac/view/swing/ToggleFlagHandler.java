package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import unnamed.Visitor;

/**
 * Inverts the frozen state of each visited layer and keeps its visibility.
 */
class ToggleFlagHandler implements Visitor<LayerItem> {
  final LayerActionHost owner;

  ToggleFlagHandler(LayerActionHost owner) {
    this.owner = owner;
  }

  public void visit(LayerItem item) {
    Flag f = item.getFlag();
    // Items without a flag are skipped.
    if (f != null) {
      LayerVisibility lv = f.getVisibility();
      f.setVisibility(LayerVisibility.fromFlags(lv.isVisible(), !lv.isFrozen()));
    }
  }
}
