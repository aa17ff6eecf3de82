/*
 * Wraps one node and reports a fixed clip region as its extent: drawing, visibility and
 * intersection calls go to the wrapped node, while hit collection adds only the corners of the
 * stored region. When styling or snapping returns a different node, that node is wrapped again
 * with the same region, so the extent survives those rebuilds. collectInto keeps this wrapper on
 * the stack while the wrapped node collects.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;

import java.util.Collection;
import java.util.Collections;
import java.util.Stack;

import unnamed.BoundingBox;
import unnamed.Clip;
import unnamed.ClipUtils;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.Point2;
import unnamed.ProgressListener;
import unnamed.ResolvedAttributes;
import unnamed.TextSource;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A group whose extent is given from outside, like the frames of the views of a viewport
 * configuration, instead of being collected from its children.
 */
public class BoundedGroup extends AbstractSpatial {

  private final Node group;
  /**
   * Kept in the group's own coordinates; findHits maps it through the caller's matrix on each
   * call, so the stored region itself is never changed.
   */
  private final Clip bounds;

  /**
   * @param group  the group to draw
   * @param bounds the extent of the group in its own coordinates
   */
  public BoundedGroup(final Node group, final Clip bounds) {
    this.group = group;
    this.bounds = bounds;
  }

  @Override
  public void paint(final NodeKey key, final StatefulDrawTarget target, final ResolvedAttributes attributes) {
    this.group.paint(key, target, attributes);
  }

  @Override
  public void paintAt(final NodeKey key, final StatefulDrawTarget target, final ResolvedAttributes attributes, final int pos, final int num) {
    this.group.paintAt(key, target, attributes, pos, num);
  }

  @Override
  public void paintWith(final NodeKey key, final StatefulDrawTarget target, final ResolvedAttributes attributes, final ProgressListener listener) {
    this.group.paintWith(key, target, attributes, listener);
  }

  @Override
  public void paintWithStyle(final NodeKey key, final StatefulDrawTarget target, final ResolvedAttributes attributes, final ItemListener2 listener) {
    this.group.paintWithStyle(key, target, attributes, listener);
  }

  /**
   * Adds the given extent instead of the extent of the children.
   */
  @Override
  public int findHits(final NodeKey key, final BoundingBox box, final Transform3D matrix, final LayerRecord layer, final EnumFlags<ImportOption> options) {
    // An invalid region adds nothing and counts no hit, and the wrapped node is not asked either,
    // so its own content never widens the box.
    if (!this.bounds.isValid())
      return 0;
    for (final Point2 corner : ClipUtils.points(this.bounds)) {
      box.addVertex(matrix.transform(corner));
    }
    // One hit is counted for the whole region, however many corners it has.
    return 1;
  }

  @Override
  public boolean isVisible(final NodeKey key, final LayerRecord layer) {
    return this.group.isVisible(key, layer);
  }

  @Override
  public TransformNode intersect(final NodeKey key, final BoundedDrawTarget target, final LayerRecord layer) {
    final TransformNode r = this.group.intersect(key, target, layer);
    // The wrapped node's result is nested under this wrapper, so the returned chain still passes
    // through it.
    return r != null ? new TransformNode(this, r) : null;
  }

  @Override
  public Node applyStyle(final Transform3D transform, final LayerRecord layer, final LinetypeSource linetype, final NodeMap map) {
    final Node result = this.group.applyStyle(transform, layer, linetype, map);
    // A null result stays null and an unchanged group keeps this wrapper; only a different node
    // gets a fresh wrapper with the same region.
    return result == this.group || result == null ? (result == null ? null : this) : new BoundedGroup(result, this.bounds);
  }

  @Override
  public Node snapTo(final double size, final Vec3 direction, final NodeFactory factory) {
    final Node result = this.group.snapTo(size, direction, factory);
    // When the group comes back unchanged, this wrapper itself is returned and no new object is
    // made.
    return result == this.group ? this : new BoundedGroup(result, this.bounds);
  }

  @Override
  public void applyTransform(final Transform3D transform) {
    // Only the wrapped node is transformed in place; the stored region keeps its own coordinates.
    this.group.applyTransform(transform);
  }

  @Override
  public void collectInto(final Transform3D transform, final Stack<Node> stack, final Collection<TextSource> list) {
    // Pushed before descending and popped in finally, so the wrapped node sees this wrapper as its
    // enclosing node and the stack is left as found even if collecting throws.
    stack.push(this);
    try {
      this.group.collectInto(transform, stack, list);
    } finally {
      stack.pop();
    }
  }

  @Override
  public Iterable<Node> getChildren() {
    // The wrapped node is the only child; the region is not exposed as a node.
    return Collections.singletonList(this.group);
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  protected boolean requiresClip() {
    return false;
  }

  @Override
  public void setVisible(final boolean visible) {
    if (visible)
      this.group.setVisible(true);
  }
}
