/*
 * Viewport node that draws its single child through an inner drawer, optionally with a border.
 * Painting skips the viewport when its extent is clipped away. Otherwise it pushes the placement
 * onto the target and wraps the target with the inner drawer, adding a scaled measure if one is
 * set. The child is then painted under a context that reports the viewport name and frozen layers.
 * The border is the inner drawer's extent, drawn on the outer target while the placement is still
 * pushed. Hit counting, picking and text collection reuse the same chain of placement and inner
 * drawer transform.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Measure;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import unnamed.AffineTransform2D;
import unnamed.Collections2;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.DrawableShape;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.ResolvedAttributes;
import unnamed.TextRange;
import unnamed.TextSource;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;

/**
 * Node representing a viewport, which wraps around a single child {@link Node}.
 */
public class SpatialViewport extends AbstractSpatial implements ViewNode {

  final String viewportName;
  private final Node child;
  private final LayerRecord layer;
  private final StatefulDrawTarget graphics;
  /**
   * A zero z scale flattens depth, so the child is projected onto the viewport plane.
   */
  private final Transform3D baseTransform = Transforms.scale3D(1.0d, 1.0d, 0.0d);

  /**
   * Placement of this viewport; applyTransform prepends the given transform to it instead of
   * replacing it.
   */
  private Transform3D transform = Transform3D.IDENTITY;
  /**
   * Freeze-values for vp.
   * When it is <code>null</code>, the layer states are taken from the context.
   */
  Set<String> frozenIds = null;
  /**
   * Controls both the border drawn after the child and the extra hit counted in findHits. It is
   * set through setBorderVisible.
   */
  private boolean clipToBounds;
  /**
   * Null means the draw target reaches the inner drawer without a measure wrapper.
   */
  private Measure measure;

  public SpatialViewport(String viewportName, Node child, LayerRecord layer, StatefulDrawTarget graphics) {
    this.viewportName = viewportName;
    this.child = child;
    this.layer = layer;
    this.graphics = graphics;
  }

  /**
   * Repeated calls accumulate: applying A and then B leaves B multiplied by A multiplied by the
   * earlier placement.
   */
  @Override
  public void applyTransform(Transform3D xform) { this.transform = withTransform(xform); }

  @Override
  public Transform3D transformedBy(Transform3D xform) {
    // Chain used for the child: the outer transform times the placement, then the flattening, then
    // the inner drawer's transform.
    return withTransform(xform).multiply(baseTransform.multiply(graphics.getTransform()));
  }

  public Transform3D withTransform(Transform3D xform) { return xform.multiply(this.transform); }

  @Override
  public Node snapTo(double height, Vec3 v, NodeFactory factory) {
    Debug.d("extrude() called on Viewport!");
    // Extrusion is not applied to viewports; the node is returned unchanged.
    return this;
  }

  public boolean getClipToBounds() { return clipToBounds; }

  @Override
  public void setBorderVisible(boolean val) {
    if (clipToBounds != val) {
      clipToBounds = val;
    }
  }

  /**
   * Frozen-layer handling is added only while frozenIds is non-null, which setEntries allows only
   * for a non-empty list.
   */
  private NodeKey createContext(NodeKey context) {
    return frozenIds != null
            ? new FrozenLayerContext(this, context)
            : new ViewportContext(this, context);
  }

  @Override
  public void setMeasure (Measure newMeasure) {
    this.measure = newMeasure;
  }

  @Override
  public void paint(NodeKey context, StatefulDrawTarget drawTarget,
                   ResolvedAttributes param) {
    drawContents(context, drawTarget, param);
  }

  private SpatialPainter wrapWithScale(StatefulDrawTarget drawTarget) {
    final double scale = drawTarget.getWeight();
    // Example: with a measure set and a target weight of 2, the child sees the measure scaled by
    // 2. A weight of 0 or no measure leaves the target unwrapped.
    if ((measure == null) || (scale == 0d)) {
      return drawTarget;
    } else {
      final Measure scaledMeasure = this.measure.scaledBy(scale);
      final MeasuredDrawer measuredDrawer = new MeasuredDrawer(this, drawTarget, scaledMeasure);
      return measuredDrawer;
    }
  }

  private void drawContents(NodeKey ctx, StatefulDrawTarget drawTarget, ResolvedAttributes param) {
    // The viewport extent is tested at identity against the target's current state. A passthrough
    // target skips the test and always draws.
    if (!drawTarget.isPassthrough() && (drawTarget.computeLayout(getTransformedExtent(Transform3D.IDENTITY, param.getLayer()), Transform3D.IDENTITY) == ClipResult.ClippedAway)) {
      return; // this viewport is not visible, no need to parse anything
    }
    // Pushed on the outer target before wrapping, so the inner drawer starts from the placed
    // transform. The finally block pops it even if the child throws.
    drawTarget.pushTransform(transform);
    final StatefulDrawTarget wrapped = graphics.wrap(wrapWithScale(drawTarget));
    try {
      // The child gets attributes built from this viewport's own layer, not from the caller's.
      child.paint(createContext(ctx), wrapped, new ResolvedAttributes(layer));
      if (clipToBounds && resolveVisibility(ctx.getMarker(), ctx, param.getLayer()).isActive()) {
        // The border is the extent reported by the inner drawer; a null extent draws no border.
        final Rectangle2D extent = wrapped.getExtent();
        if (extent != null) {
          final Colour col = param.resolveColor(ctx.getMarker(), this);
          final LayerRecord layer = param.resolveLayer(this);
          final short lineWeight = param.resolveTransparency(this);
          drawTarget.drawShape(new DrawableShape<Rectangle2D>(extent, false),
              ctx.colorFor(col, layer),
              ctx.lineWidthFor(lineWeight, drawTarget.getMeasure()));
        }
      }
    } finally {
      drawTarget.popTransform();
    }
  }

  @Override
  public void paintWithStyle(NodeKey context, StatefulDrawTarget drawTarget,
                   ResolvedAttributes param, ItemListener2 shallow) {
    // The listener gets itemAdded before drawing and itemRemoved afterwards, even on an exception,
    // but only when the node has a value.
    final Object marked = getValue();
    if (marked != null) {
      shallow.itemAdded(marked);
    }
    try {
      drawContents(context, drawTarget, param);
    } finally {
      if (marked != null) {
        shallow.itemRemoved(marked);
      }
    }
  }

  @Override
  public boolean isEmpty() { return true; }

  @Override
  public boolean isVisible(NodeKey context, LayerRecord layer) {
    // Visible if the border would be drawn, or if the child is visible under the viewport context
    // and layer.
    return (clipToBounds && resolveVisibility(context.getMarker(), context, layer).isActive())
        || this.child.isVisible(createContext(context), this.layer);
  }

  /**
   * Always answers with the viewport's own layer and ignores the argument.
   */
  @Override
  public LayerRecord resolveOptions(LayerRecord layer) { return this.layer; }

  @Override
  public NodeKey resolveKey(NodeKey context) {
    return createContext(context);
  }

  @Override
  public void setVisible(boolean suppressed) {
  }

  @Override
  public StatefulDrawTarget resolveAttributes(StatefulDrawTarget drawer) {
    // Performs the push and wrap of a paint call without painting. mergeAttributes is the matching
    // step; it pops the transform stack of the wrapped target it receives.
    drawer.pushTransform(transform);
    final StatefulDrawTarget wrapped = graphics.wrap(wrapWithScale(drawer));
    return wrapped;
  }

  @Override
  public void mergeAttributes(StatefulDrawTarget drawer, StatefulDrawTarget wrapped) {
    wrapped.popTransform();
  }

  @Override
  public void paintAt(NodeKey context, StatefulDrawTarget drawTarget, ResolvedAttributes param, int firstIndex, int lastIndex) {
    // Same sequence as drawContents, except that only child entries firstIndex to lastIndex are
    // painted.
    if (!drawTarget.isPassthrough() && (drawTarget.computeLayout(getTransformedExtent(Transform3D.IDENTITY, param.getLayer()), Transform3D.IDENTITY) == ClipResult.ClippedAway)) {
      return; // this viewport is not visible, no need to parse anything
    }
    drawTarget.pushTransform(transform);
    final StatefulDrawTarget wrapped = graphics.wrap(wrapWithScale(drawTarget));
    try {
      child.paintAt(createContext(context), wrapped, new ResolvedAttributes(layer), firstIndex, lastIndex);
      if (clipToBounds && resolveVisibility(context.getMarker(), context, param.getLayer()).isActive()) {
        final Rectangle2D extent = wrapped.getExtent();
        if (extent != null) {
          final Colour col = param.resolveColor(context.getMarker(), this);
          final LayerRecord layer = param.resolveLayer(this);
          final short lineWeight = param.resolveTransparency(this);
          drawTarget.drawShape(new DrawableShape<Rectangle2D>(extent, false),
              context.colorFor(col, layer),
              context.lineWidthFor(lineWeight, drawTarget.getMeasure()));
        }
      }
    } finally {
      drawTarget.popTransform();
    }
  }

  @Override
  public int findHits(NodeKey context, BoundingBox bb, Transform3D parentTransform, LayerRecord layer,
                           EnumFlags<ImportOption> importFlags) {
    final BoundingBoxImpl tmpBB = new BoundingBoxImpl();
    // Child hits go into a temporary box, using the same chain as transformedBy, so the child's
    // bounds end up in the caller's space.
    int ret = this.child.findHits(createContext(context), tmpBB, this.withTransform(parentTransform).multiply(this.graphics.getTransform()), this.layer, importFlags);
    // When the inner drawer is passthrough and the child reported valid bounds, those bounds and
    // the child's hit count are returned unchanged.
    if (this.graphics.isPassthrough() && tmpBB.isValid()) {
      // the inner drawer clips, so the children's bounds are used directly
      bb.addVertex(tmpBB.getMin());
      bb.addVertex(tmpBB.getMax());
      return ret;
    }
    // Otherwise the caller's box grows by the inner drawer's extent, placed by the outer
    // transform, whatever the child hit.
    final Shape p = ClipUtils.transform(this.graphics.getExtent(), this.withTransform(parentTransform));
    final BoundingBoxImpl newTmp = new BoundingBoxImpl(p.getBounds2D());
    bb.addVertex(newTmp.getMin());
    bb.addVertex(newTmp.getMax());

    // Child hits lying wholly outside the viewport area count as none. For example, 3 child hits
    // outside the area with the border visible give a result of 1.
    if (!ClipUtils.intersects(tmpBB, newTmp)) {
      ret = 0;
    }
    if (getClipToBounds()) {
      ret++;
    }
    return ret;
  }

  @Override
  public TransformNode intersect(NodeKey context, BoundedDrawTarget pickTarget,
                           LayerRecord layer) {
    if (!pickTarget.isPassthrough() && (pickTarget.computeLayout(getTransformedExtent(Transform3D.IDENTITY, layer), Transform3D.IDENTITY) == ClipResult.ClippedAway)) {
      return null; // this viewport is not visible, no need to parse anything
    }

    // Picking skips the measure wrapper. The forwarder lets the child draw through the inner
    // drawer while reporting to the pick target.
    pickTarget.pushTransform(transform);
    final StatefulDrawTarget wrapped = graphics.wrap(pickTarget);
    try {
      final ForwardingBoundedTarget forwarder = new ForwardingBoundedTarget(wrapped, pickTarget);
      final TransformNode pickedChild = this.child.intersect(createContext(context), forwarder, this.layer);
      if (pickedChild != null) {
        // A picked child is returned as a path that starts at this viewport.
        return new TransformNode(this, pickedChild);
      }
      if (clipToBounds && resolveVisibility(context.getMarker(), context, layer).isActive()) {
        final Rectangle2D bounds = wrapped.getExtent();
        if (bounds != null) {
          final LayerRecord lay = resolveLayer(layer);
          // For border picking, finish is called on the pick target before the outline is drawn.
          // isComplete afterwards decides whether the viewport itself was hit.
          pickTarget.finish();
          pickTarget.drawShape(new DrawableShape<Rectangle2D>(bounds, false),
              context.colorFor(Colour.byLayer, lay),
              Double.NEGATIVE_INFINITY);
          if (pickTarget.isComplete()) {
            return new TransformNode(this);
          }
        }
      }
    } finally {
      pickTarget.popTransform();
    }
    return null;
  }

  @Override
  public void setEntries(Collection<LayerRecord> frozenLayers) {
    // A null or empty list clears frozen handling. Only names are stored, so duplicate layers
    // collapse into one entry.
    if ((frozenLayers != null) && !frozenLayers.isEmpty()) {
      this.frozenIds = new HashSet<>();
      for (final LayerRecord layer : frozenLayers) {
        this.frozenIds.add(layer.getName());
      }
    } else {
      this.frozenIds = null;
    }
  }

  @Override
  public Clip getBounds() {
    // use the bounds of the inner drawer if available
    final Rectangle2D extent = this.graphics.getExtent();
    // Prefers the inner drawer's extent and falls back to the local extent of the viewport layer.
    return extent != null ? new BoundingBoxImpl(extent) : getLocalExtent(layer);
  }

  @Override
  protected boolean requiresClip() { return true; }

  @Override
  public void collectInto(Transform3D parentTransform, Stack<Node> parents, Collection<TextSource> collector) {
    final List<TextSource> tmpCollector = new LinkedList<TextSource>();
    // The viewport stays on the parents stack while its child is collected, and it is popped even
    // if collection fails.
    parents.push(this);
    try {
      // Child text is gathered at identity so it can be placed with the full chain in one step
      // below.
      this.child.collectInto(Transform3D.IDENTITY, parents, tmpCollector);
      parentTransform = this.withTransform(parentTransform).multiply(this.graphics.getTransform());
      for (final TextSource aCollector : tmpCollector) {
        // Every collected item is expected to be a RangeRenderer; any other kind throws
        // ClassCastException.
        final RangeRenderer curCol = (RangeRenderer) aCollector;
        // Only texts whose full range has valid bounds within the inner drawer are transformed and
        // kept; the others are dropped.
        if (curCol.getRangeBounds(graphics, new TextRange(0, curCol.getText().length() - 1)).isValid()) {

          curCol.transform(parentTransform);
          collector.add(curCol);
        }
      }
    } finally {
      parents.pop();
    }
  }

  @Override
  public Iterable<Node> getChildren() { return Collections2.listOf(new Node[]{this.child}); }
}
