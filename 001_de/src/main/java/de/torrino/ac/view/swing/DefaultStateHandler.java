/*
 * Per-item consumer for DefaultStateAction: sets a layer item's flag visibility to the flag's own
 * default visibility and skips items whose flag is null.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;

import unnamed.ElementConsumer;

class DefaultStateHandler implements ElementConsumer<LayerItem> {
  final DefaultStateAction action;

  DefaultStateHandler(DefaultStateAction action) {
    this.action = action;
  }

  @Override
  public void accept(LayerItem layerItem) {
    final Flag f = layerItem.getFlag();
    if (f != null) {
      f.setVisibility(f.getDefaultVisibility());
    }
  }
}
