/*
 * Wraps two alternative nodes and forwards each call to one or both of them. Painting, visibility,
 * selection and intersection go only to the node that matches the "Draw.FillMode" flag read from
 * the NodeKey, with fillMode passed as the second argument. Hit counting, snapping, transforms and
 * attribute setters go to both nodes, so the two stay in step whichever mode is chosen later.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;

import java.awt.geom.Rectangle2D;

import unnamed.BoundingBox;
import unnamed.Collections2;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.ResolvedAttributes;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * Delegates to one of two spatials depending on the "Draw.FillMode" flag.
 */
public class ConditionalSpatial extends AbstractSpatial {

  /**
   * Used when the fill-mode flag evaluates to true.
   */
  private final Node filledSpatial;
  private final Node unfilledSpatial;
  /**
   * Passed to every getFlag call alongside the flag name, so the choice is fixed per key rather
   * than stored here.
   */
  private final boolean fillMode;

  public ConditionalSpatial(final Node filledSpatial, final Node unfilledSpatial, final boolean fillMode) {
    this.filledSpatial = filledSpatial;
    this.unfilledSpatial = unfilledSpatial;
    this.fillMode = fillMode;
  }

  protected boolean requiresClip() {
    return false;
  }

  public void paint(final NodeKey key, final StatefulDrawTarget s, final ResolvedAttributes atts) {
    if (key.getFlag("Draw.FillMode", this.fillMode))
      this.filledSpatial.paint(key, s, atts);
    else
      this.unfilledSpatial.paint(key, s, atts);
  }

  /**
   * If this node has a value, the listener is told about it before the chosen child paints. The
   * finally block removes it again even if the child throws, so added and removed calls stay
   * balanced; a null value skips both calls.
   */
  public void paintWithStyle(final NodeKey key, final StatefulDrawTarget s, final ResolvedAttributes atts, final ItemListener2 listener) {
    final Object value = getValue();
    if (value != null)
      listener.itemAdded(value);
    try {
      if (key.getFlag("Draw.FillMode", this.fillMode))
        this.filledSpatial.paintWithStyle(key, s, atts, listener);
      else
        this.unfilledSpatial.paintWithStyle(key, s, atts, listener);
    } finally {
      if (value != null)
        listener.itemRemoved(value);
    }
  }

  public boolean isVisible(final NodeKey key, final LayerRecord layer) {
    if (key.getFlag("Draw.FillMode", this.fillMode))
      return this.filledSpatial.isVisible(key, layer);
    else
      return this.unfilledSpatial.isVisible(key, layer);
  }

  /**
   * Both children are queried regardless of the flag, and the larger count is returned, so 3 hits
   * from the filled node and 1 from the unfilled one give 3.
   */
  public int findHits(final NodeKey nodeKey, final BoundingBox bbox3, final Transform3D context, final LayerRecord curLayer, final EnumFlags<ImportOption> mask) {
    return Math.max(this.filledSpatial.findHits(nodeKey, bbox3, context, curLayer, mask),
        this.unfilledSpatial.findHits(nodeKey, bbox3, context, curLayer, mask));
  }

  /**
   * Builds a new conditional from each child's snapTo result and keeps the same fillMode, so the
   * returned node still switches on the flag.
   */
  public Node snapTo(final double dist, final Vec3 direction, final NodeFactory nodeFactory) {
    return new ConditionalSpatial(this.filledSpatial.snapTo(dist, direction, nodeFactory),
        this.unfilledSpatial.snapTo(dist, direction, nodeFactory),
        this.fillMode);
  }

  /**
   * Both children are transformed so that either one can be painted later without going out of
   * step.
   */
  public void applyTransform(final Transform3D xform) {
    this.filledSpatial.applyTransform(xform);
    this.unfilledSpatial.applyTransform(xform);
  }

  public Iterable<Node> getChildren() {
    // Lists the unfilled node first, then the filled one.
    return Collections2.listOf(this.unfilledSpatial, this.filledSpatial);
  }

  public void setVisible(boolean visible) {
  }

  public boolean isEmpty() {
    return true;
  }

  public TransformNode select(final Rectangle2D area, final NodeKey key, final DrawTargetFactory factory, final LayerRecord layer) {
    // Only the node for the current flag is searched. A hit is wrapped in a TransformNode pairing
    // this node with the child's result, and a miss gives null.
    final TransformNode r =
        key.getFlag("Draw.FillMode", this.fillMode) ?
            this.filledSpatial.select(area, key, factory, layer) :
            this.unfilledSpatial.select(area, key, factory, layer);
    if (r != null)
      return new TransformNode(this, r);
    return null;
  }

  public TransformNode intersect(final NodeKey key, final BoundedDrawTarget s, final LayerRecord layer) {
    // Same pattern as select: the active child's result is wrapped with this node, and a null
    // result stays null.
    final TransformNode r =
        key.getFlag("Draw.FillMode", this.fillMode) ?
            this.filledSpatial.intersect(key, s, layer) :
            this.unfilledSpatial.intersect(key, s, layer);
    if (r != null)
      return new TransformNode(this, r);
    return null;
  }

  /**
   * Overridden in order to propagate to all children.
   */
  public void setLayer(final LayerRecord l) {
    // Stores the layer on this node first, then copies it to both children, so queries answer the
    // same in either mode.
    super.setLayer(l);
    this.filledSpatial.setLayer(l);
    this.unfilledSpatial.setLayer(l);
  }

  /**
   * Overridden in order to propagate to all children.
   */
  public void setColor(final Colour c) {
    super.setColor(c);
    this.filledSpatial.setColor(c);
    this.unfilledSpatial.setColor(c);
  }

  /**
   * Overridden in order to propagate to all children.
   */
  public void setLineWeight(final LinetypeSource t) {
    super.setLineWeight(t);
    this.filledSpatial.setLineWeight(t);
    this.unfilledSpatial.setLineWeight(t);
  }

  /**
   * Overridden in order to propagate to all children.
   */
  public void setTransparency(final short t) {
    super.setTransparency(t);
    this.filledSpatial.setTransparency(t);
    this.unfilledSpatial.setTransparency(t);
  }

}
