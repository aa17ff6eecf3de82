/*
 * Per-item consumer that flips only the frozen part of a flag's visibility. It rebuilds the
 * visibility through fromFlags from the unchanged visible flag and the negated frozen flag, and
 * skips items whose flag is null.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import unnamed.ElementConsumer;

class ToggleFrozenHandler implements ElementConsumer<LayerItem> {
  final InvertFrozenAction owner;

  ToggleFrozenHandler(InvertFrozenAction owner) {
    this.owner = owner;
  }

  @Override
  public void accept(LayerItem item) {
    Flag f = item.getFlag();
    if (f != null) {
      LayerVisibility lv = f.getVisibility();
      f.setVisibility(LayerVisibility.fromFlags(lv.isVisible(), !lv.isFrozen()));
    }
  }
}
