package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import java.awt.Color;

import unnamed.BlockScope;

/**
 * Context subclass that overrides all layers to be thawed,
 * but retains all the other logics.
 */
class ThawedLayerContext extends BlockScope {
  final InvisibleRegisterNode owner;

  ThawedLayerContext(final InvisibleRegisterNode owner, final Color background) {
    super(background);
    this.owner = owner;
  }

  @Override
  public LayerVisibility resolve(Flag layer) {
    // Every layer is reported thawed regardless of its own flags.
    return LayerVisibility.OnThawed;
  }
}
