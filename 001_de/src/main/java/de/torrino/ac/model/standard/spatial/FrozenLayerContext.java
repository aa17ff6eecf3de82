/*
 * Viewport context that reports a layer as frozen when its name is in the owning viewport's frozen
 * set. Otherwise it asks the resolver taken from the underlying context. SpatialViewport builds it
 * only while that set is non-null.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.LayerVisibilityResolver;

import unnamed.NodeKey;

/**
* Viewport context which overrides the layer visibility handling,
* because the viewport specifies a list of frozen layers.
*/
class FrozenLayerContext extends ViewportContext {
  private final LayerVisibilityResolver layerVisibility;
  final SpatialViewport owner3;

  FrozenLayerContext(SpatialViewport owner,
                     NodeKey underlying) {
    super(owner, underlying);
    owner3 = owner;
    layerVisibility = underlying.asResolver();
  }

  @Override
  public LayerVisibility resolve(Flag layer) {
    // Layers are matched by name.
    if (owner3.frozenIds.contains(layer.getName())) {
      return LayerVisibility.OffFrozen;
    } else {
      return this.layerVisibility.resolve(layer);
    }
  }

  /**
   * Returning itself makes the frozen check also apply to callers that resolve through asResolver.
   */
  @Override
  public LayerVisibilityResolver asResolver() { return this; }
}
