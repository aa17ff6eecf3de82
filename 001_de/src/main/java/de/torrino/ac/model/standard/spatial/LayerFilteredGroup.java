package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.LayerRecord;

import unnamed.BoundingBox;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.ProgressListener;
import unnamed.ResolvedAttributes;
import unnamed.Transform3D;

/**
 * Group of a block reference: when the layer of the group itself is frozen, the whole group is
 * left out, including its children on other layers. Leaves only look at the on/off state of
 * their layers, so freezing takes effect here.
 */
public class LayerFilteredGroup extends SpatialGroup {

  public LayerFilteredGroup(Transform3D initial, int initialCapacity) {
    super(initial, initialCapacity);
  }

  /**
   * Checks whether the layer of this group is frozen in the given key.
   *
   * @param key   the node key resolving layer states
   * @param layer the layer inherited from above
   * @return {@code true} if the group is to be left out
   */
  protected boolean isFrozen(NodeKey key, LayerRecord layer) {
    // The layer state is resolved with the key's own marker.
    return resolveVisibility(key.getMarker(), key, layer).isFrozen();
  }

  @Override
  public void paint(NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context) {
    // The layer comes from the resolved attributes. A frozen group skips all its children,
    // whatever their layers.
    if (!isFrozen(key, context.getLayer()))
      super.paint(key, canvas, context);
  }

  @Override
  public void paintWithStyle(NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context, ItemListener2 tracker) {
    if (!isFrozen(key, context.getLayer()))
      super.paintWithStyle(key, canvas, context, tracker);
  }

  @Override
  public void paintAt(NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context, int batchIndex, int batchSize) {
    if (!isFrozen(key, context.getLayer()))
      super.paintAt(key, canvas, context, batchIndex, batchSize);
  }

  @Override
  public void paintWith(NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context, ProgressListener progressListener) {
    if (!isFrozen(key, context.getLayer()))
      super.paintWith(key, canvas, context, progressListener);
  }

  @Override
  public int findHits(NodeKey key, BoundingBox bounds, Transform3D transform, LayerRecord layer, EnumFlags<ImportOption> options) {
    // Like the leaves, invisible layers are only skipped when the options exclude them.
    if (!options.contains(ImportOption.IncludeInvisibleLayers) && isFrozen(key, layer))
      return 0;
    return super.findHits(key, bounds, transform, layer, options);
  }

  @Override
  public boolean isVisible(NodeKey key, LayerRecord layer) {
    // The frozen state is checked first, so the children are not asked when the group is frozen.
    return !isFrozen(key, layer) && super.isVisible(key, layer);
  }

  @Override
  public TransformNode intersect(NodeKey key, BoundedDrawTarget target, LayerRecord layer) {
    // A frozen group yields no intersection.
    return isFrozen(key, layer) ? null : super.intersect(key, target, layer);
  }

  @Override
  protected SpatialGroup createEmpty(int initialCapacity) {
    // Empty copies keep the freeze test and start from the identity transform, not from this
    // group's initial transform.
    return new LayerFilteredGroup(Transform3D.IDENTITY, initialCapacity);
  }
}
