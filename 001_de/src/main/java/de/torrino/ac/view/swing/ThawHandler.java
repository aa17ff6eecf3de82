/*
 * Per-item consumer for ThawAction: sets a layer item's flag visibility to OnThawed whatever its
 * current state, and skips items whose flag is null.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import unnamed.ElementConsumer;

class ThawHandler implements ElementConsumer<LayerItem> {
  final ThawAction action;

  ThawHandler(ThawAction action) {
    this.action = action;
  }

  @Override
  public void accept(LayerItem layerItem) {
    final Flag f = layerItem.getFlag();
    if (f != null) {
      f.setVisibility(LayerVisibility.OnThawed);
    }
  }
}
