package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;

import unnamed.Visitor;

/**
 * Resets each flag to its default visibility; items without a flag are skipped.
 */
class DefaultStateHandler implements Visitor<LayerItem> {
  final DefaultStateAction action;

  DefaultStateHandler(DefaultStateAction action) {
    this.action = action;
  }

  public void visit(LayerItem layerItem) {
    final Flag f = layerItem.getFlag();
    if (f != null) {
      f.setVisibility(f.getDefaultVisibility());
    }
  }
}
