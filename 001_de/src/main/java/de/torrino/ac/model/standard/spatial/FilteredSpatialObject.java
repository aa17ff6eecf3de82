/*
 * Puts one child node behind a filter that is tested with the node key and that child. Painting,
 * hit collection, visibility and intersection reach the child only when the test passes; otherwise
 * they do nothing or return zero, false or null. The child receives attributes, layer and linetype
 * resolved through this node first. Style, snap and transform calls are not filtered, and their
 * results go through rewrap, which keeps this node when the child is unchanged and otherwise
 * builds a copy with the same filter, state and line weight.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;

import java.util.Collection;
import java.util.Collections;
import java.util.Stack;

import unnamed.BoundingBox;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.NodeKeyMap;
import unnamed.ProgressListener;
import unnamed.ResolvedAttributes;
import unnamed.TextSource;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * Shows its child only where the filter accepts the node key and the child, for example only in
 * one viewport, or non-plottable content only on screen.
 */
public class FilteredSpatialObject extends AbstractSpatial {

  private final NodeKeyMap<NodeKey, Node> filter;
  private final Node child;

  public FilteredSpatialObject(final NodeKeyMap<NodeKey, Node> filter, final Node child) {
    this.filter = filter;
    this.child = child;
  }

  private boolean accepts(final NodeKey key) {
    // The key is tested on each call, so one filtered node can be shown under one key and hidden
    // under another without copying the child.
    return this.filter.test(key, this.child);
  }

  @Override
  public void paint(final NodeKey key, final StatefulDrawTarget target, final ResolvedAttributes attributes) {
    // The child paints with attributes resolved through this node, not with the caller's
    // attributes as given.
    if (accepts(key))
      this.child.paint(key, target, attributes.resolve(this));
  }

  @Override
  public void paintAt(final NodeKey key, final StatefulDrawTarget target, final ResolvedAttributes attributes, final int pos, final int num) {
    if (accepts(key))
      this.child.paintAt(key, target, attributes.resolve(this), pos, num);
  }

  @Override
  public void paintWith(final NodeKey key, final StatefulDrawTarget target, final ResolvedAttributes attributes, final ProgressListener listener) {
    if (accepts(key))
      this.child.paintWith(key, target, attributes.resolve(this), listener);
  }

  @Override
  public void paintWithStyle(final NodeKey key, final StatefulDrawTarget target, final ResolvedAttributes attributes, final ItemListener2 listener) {
    if (!accepts(key))
      return;
    // The value is announced only for an accepted key and withdrawn in finally, so each itemAdded
    // is matched by one itemRemoved even if the child throws; a null value sends neither.
    final Object value = getValue();
    if (value != null)
      listener.itemAdded(value);
    try {
      this.child.paintWithStyle(key, target, attributes.resolve(this), listener);
    } finally {
      if (value != null)
        listener.itemRemoved(value);
    }
  }

  @Override
  public int findHits(final NodeKey key, final BoundingBox bounds, final Transform3D matrix, final LayerRecord layer, final EnumFlags<ImportOption> options) {
    // A rejected key adds nothing to the bounds and counts zero hits.
    return accepts(key) ? this.child.findHits(key, bounds, matrix, resolveLayer(layer), options) : 0;
  }

  @Override
  public boolean isVisible(final NodeKey key, final LayerRecord layer) {
    return accepts(key) && this.child.isVisible(key, resolveLayer(layer));
  }

  @Override
  public TransformNode intersect(final NodeKey key, final BoundedDrawTarget target, final LayerRecord layer) {
    if (!accepts(key))
      return null;
    final TransformNode r = this.child.intersect(key, target, resolveLayer(layer));
    // A non-null result is nested under this node, so the returned chain still passes through the
    // filter.
    return r != null ? new TransformNode(this, r) : null;
  }

  /**
   * A changed child gets a new filter node with the same filter and attributes.
   */
  private Node rewrap(final Node result) {
    // Null from the child stays null, and an unchanged child returns this node, so no copy is made
    // when nothing changed.
    if (result == null)
      return null;
    if (result == this.child)
      return this;
    final FilteredSpatialObject copy = new FilteredSpatialObject(this.filter, result);
    // The copy takes this node's state through copyFrom and then its line weight, so it draws like
    // this node around the new child.
    copy.copyFrom(this);
    copy.setLineWeight(getLineWeight());
    return copy;
  }

  @Override
  public Node applyStyle(final Transform3D transform, final LayerRecord layer, final LinetypeSource linetype, final NodeMap map) {
    // The child gets the linetype that resolveLineWeight derives from the given linetype and
    // layer, not the caller's linetype as given.
    return rewrap(this.child.applyStyle(transform, resolveLayer(layer), resolveLineWeight(linetype, layer), map));
  }

  @Override
  public Node applyStyleWith(final Transform3D transform, final LayerRecord layer, final LinetypeSource linetype, final NodeMap map, final Tolerance tolerance) {
    return rewrap(this.child.applyStyleWith(transform, resolveLayer(layer), resolveLineWeight(linetype, layer), map, tolerance));
  }

  @Override
  public boolean tryApply(final Transform3D transform, final LayerRecord layer, final Tolerance tolerance) {
    // Unlike the painting calls, this call and the style, snap and transform calls never test the
    // filter, so they reach the child under every key.
    return this.child.tryApply(transform, resolveLayer(layer), tolerance);
  }

  @Override
  public Node snapTo(final double size, final Vec3 direction, final NodeFactory factory) {
    return rewrap(this.child.snapTo(size, direction, factory));
  }

  @Override
  public void applyTransform(final Transform3D transform) {
    // The child is changed in place and this node stays the same, so nothing is rewrapped.
    this.child.applyTransform(transform);
  }

  @Override
  public void collectInto(final Transform3D transform, final Stack<Node> stack, final Collection<TextSource> list) {
    // Pushed before descending and popped in finally, so the child sees this node as its enclosing
    // node and the stack is left as found even if collecting throws.
    stack.push(this);
    try {
      this.child.collectInto(transform, stack, list);
    } finally {
      stack.pop();
    }
  }

  @Override
  public Iterable<Node> getChildren() {
    return Collections.singletonList(this.child);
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
      this.child.setVisible(true);
  }
}
