/*
 * Supplies default node behaviour: applying style returns the node unchanged, extents come from
 * running findHits into a fresh bounding box, and range tests drop a node whose extent is invalid,
 * shorter than the tolerance distance, or, when requiresClip is true, outside the tolerance's
 * reference clip. Selection paints the node into a ClippedCanvas and yields a TransformNode only
 * when that canvas reports a hit. The remaining hooks either pass their input through unchanged or
 * do nothing.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;
import de.torrino.util.debug.Debug;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Stack;

import unnamed.AbstractAttributes;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ClipUtils;
import unnamed.EnumFlags;
import unnamed.LayoutFlag;
import unnamed.NodeKey;
import unnamed.ProgressListener;
import unnamed.ResolvedAttributes;
import unnamed.TextSource;
import unnamed.Transform3D;

/**
 * Default implementation of some functions
 */
public abstract class AbstractSpatial extends AbstractAttributes<Node> implements Node
{

  /**
   * All import options except ray start and end points; getTransformedExtent uses it for a first
   * pass that leaves ray points out.
   */
  public static final EnumFlags<ImportOption> RAY_POINT_FLAGS =
      ImportOption.allFlags.withoutAll(
          ImportOption.IncludeRayStartPoints,
          ImportOption.IncludeRayEndPoints
      );

  protected AbstractSpatial() {}

  //
  // apply style
  //

  /**
   * Default implementation - does nothing!
   *
   * @param transform  the local transformation
   * @param layer      the layer as inherited from above
   * @param linetype   the line type as inherited from above
   * @param resolveMap the resolve map
   * @return this
   */
  @Override
  public Node applyStyle(Transform3D transform, LayerRecord layer, LinetypeSource linetype, NodeMap resolveMap)
  {
    return this;
  }

  /** {@inheritDoc} */
  @Override
  public Node applyStyleWith(Transform3D transform, LayerRecord layer, LinetypeSource linetype, NodeMap resolveMap, Tolerance inRange)
  {
    // The styled node is measured under the same transform and layer, then filtered, so a node
    // that styles to something tiny or off-range comes back as null.
    Node node = applyStyle(transform, layer, linetype, resolveMap);
    if (node != null)
    {
      BoundingBoxImpl extent = node.getExtent(transform, layer);
      double tolerance = inRange.getDistance();
      // Example: tolerance 0.5 and an extent whose size vector has length 0.2 drops the node; a
      // tolerance of 0 or below skips the size test, but an invalid extent is always dropped.
      if (!extent.isValid() || tolerance > 0 && extent.getSize().length() < tolerance)
        node = null;
      if (requiresClip())
      {
        Clip area = inRange.getReference();
        if (area != null && !ClipUtils.intersects(area, extent))
          return null;
      }
    }
    return node;
  }

  /**
   * Tells applyStyleWith and tryApply whether the reference clip of the Tolerance is tested at
   * all; when false, only validity and size count.
   */
  protected abstract boolean requiresClip();

  /** {@inheritDoc} */
  @Override
  public boolean tryApply(Transform3D transform, LayerRecord layer, Tolerance inRange)
  {
    // Runs the same tests as applyStyleWith, but on this node rather than on a styled result; true
    // means the node would be filtered out, false means it passes.
    BoundingBoxImpl extent = getExtent(transform, layer);
    double tolerance = inRange.getDistance();
    if (!extent.isValid() || tolerance > 0.0 && extent.getSize().length() < tolerance)
      return true;
    if (requiresClip())
    {
      Clip area = inRange.getReference();
      if (area != null && !ClipUtils.intersects(area, extent))
        return true;
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public BoundingBoxImpl getExtent(Transform3D transform, LayerRecord layer)
  {
    BoundingBoxImpl extent = new BoundingBoxImpl();
    // The box starts empty and is filled only by findHits, so a node that reports no hits returns
    // the box as constructed.
    findHits(DEFAULT_STYLE, extent, transform, layer, ImportOption.allFlags);
    return extent;
  }

  /** {@inheritDoc} */
  @Override
  public BoundingBoxImpl getLocalExtent(LayerRecord layer)
  {
    return getExtent(Transform3D.IDENTITY, layer);

  }

  /** {@inheritDoc} */
  @Override
  public BoundingBoxImpl getTransformedExtent(Transform3D transform, LayerRecord layer)
  {
    BoundingBoxImpl extent = new BoundingBoxImpl();
    // First pass without ray points. If it counts hits but leaves the box invalid, every hit was a
    // ray point, so a second pass with all flags fills the same box; for example, hits 2 and an
    // invalid box trigger the rerun.
    int hits = findHits(DEFAULT_STYLE, extent, transform, layer, RAY_POINT_FLAGS);
    if (!extent.isValid() && hits > 0) // only ray points!
      findHits(DEFAULT_STYLE, extent, transform, layer, ImportOption.allFlags);
    return extent;
  }

  /** {@inheritDoc} */
  @Override
  public TransformNode select(Rectangle2D bounds, NodeKey key, DrawTargetFactory targetFactory, LayerRecord layer)
  {
    ClippedCanvas canvas = new ClippedCanvas(bounds, targetFactory);
    return intersect(key, canvas, layer);
  }

  /** {@inheritDoc} */
  @Override
  public TransformNode intersect(NodeKey key, BoundedDrawTarget target, LayerRecord layer)
  {
    // Resets the target's hit state before painting, so isComplete reflects only this node's
    // paint.
    target.finish();
    paint(key, target, new ResolvedAttributes(layer));
    return target.isComplete()
        ? new TransformNode(this)
        : null;
  }

  /** {@inheritDoc} */
  @Override
  public void paintWith(NodeKey key, StatefulDrawTarget target, ResolvedAttributes attribs, ProgressListener listener)
  {
    paint(key, target, attribs);
  }

  /** {@inheritDoc} */
  @Override
  public Transform3D transformedBy(Transform3D t1)
  {
    // This node adds no transform of its own, so in resolveChain it leaves the cumulative
    // transform as it is.
    return t1;
  }

  /** {@inheritDoc} */
  @Override
  public LayerRecord resolveOptions(LayerRecord layer)
  {
    return resolveLayer(layer);
  }

  /** {@inheritDoc} */
  @Override
  public NodeKey resolveKey(NodeKey key)
  {
    return key;
  }

  /** {@inheritDoc} */
  @Override
  public StatefulDrawTarget resolveAttributes(StatefulDrawTarget canvas)
  {
    return canvas;
  }

  /** {@inheritDoc} */
  @Override
  public void mergeAttributes(StatefulDrawTarget outer, StatefulDrawTarget inner)
  {
    // nothing to do here
  }

  /** {@inheritDoc} */
  @Override
  public void paintAt(NodeKey key, StatefulDrawTarget target, ResolvedAttributes attribs, int pos, int num)
  {
    // Only position 0 paints, so a node asked for several positions draws once.
    if (pos == 0)
      paint(key, target, attribs);
  }

  /** {@inheritDoc} */
  @Override
  public Clip resolveChain(LayoutFlag<?>[] layouts, LayerRecord layer)
  {
    // Folds each layout's transformedBy into a running transform starting from identity, in array
    // order; an empty array measures under identity, and a layout that is not a Node throws
    // ClassCastException, which is logged and gives null.
    try
    {
      Transform3D cumulative = Transform3D.IDENTITY;
      for (LayoutFlag<?> l : layouts)
        cumulative = ((Node) l).transformedBy(cumulative);
      return getExtent(cumulative, layer);
    }
    catch (ClassCastException e)
    {
      Debug.d(e);
      return null;
    }
  }

  /** {@inheritDoc} */
  @Override
  public void collectInto(Transform3D transform, Stack<Node> stack, Collection<TextSource> list)
  {
    // do nothing
  }

  /** {@inheritDoc} */
  @Override
  public Iterable<Node> getChildren()
  {
    // Callers get null rather than an empty iterable and must check for it.
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isEmpty()
  {
    return false;
  }

}
