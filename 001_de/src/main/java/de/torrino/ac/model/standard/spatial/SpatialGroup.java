/*
 * A container node whose own transform is applied on top of the incoming transform on every
 * traversal: paint, hit counting, picking, styling and text collection. Once a findHits pass
 * counts more than clipLimit items, the group caches two boxes in its local coordinates, one
 * gathered with invisible layers and one with all flags, plus the item count. Painting and picking
 * then use the clipped box to skip the whole subtree or to turn off clipping for it. setVisible
 * clears this cache, and snapTo and tryApply call it after they change the children. The
 * applyStyle variants return this node when no child changed, and a copy made by copyWith when one
 * did.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;
import de.torrino.util.debug.Debug;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import unnamed.AffineTransform3D;
import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.CachedList;
import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.LayoutFlag;
import unnamed.NodeKey;
import unnamed.Point32;
import unnamed.ProgressListener;
import unnamed.ResolvedAttributes;
import unnamed.Settings;
import unnamed.TextSource;
import unnamed.Transform3D;
import unnamed.Vec3;

public class SpatialGroup extends AbstractSpatial implements NodeGroup, Iterable<Node> {

  /**
   * findHits uses the cache only when the options it gets equal this set or defaultLayerSet
   * exactly.
   */
  private static final EnumFlags<ImportOption> invisibleLayersSet = EnumFlags.ofElements(ImportOption.IncludeInvisibleLayers);
  private static final EnumFlags<ImportOption> defaultLayerSet = ImportOption.allFlags;

  /**
   * Read from settings, with 8 as the fallback; a findHits count above it builds the bounds cache.
   */
  public static final int clipLimit = Settings.getInt("drawset.clip.limit", 8);

  private Transform3D transform;
  private final List<Node> children;

  /**
   * Both boxes are null or both are set; addChild and findHits assert this.
   */
  private BoundingBox unclippedBounds;
  private BoundingBox clippedBounds;
  private int cachedItemCount;

  public SpatialGroup( Transform3D initial, int initialCapacity ) {
    transform = new AffineTransform3D(initial);
    if ( initialCapacity > 0 ) {
      // A positive capacity chooses an array list, and zero or less a linked list.
      children = CachedList.wrap ( new ArrayList<Node>(initialCapacity) );
    }
    else {
      children = CachedList.wrap(new LinkedList<Node>());
    }
  }

  public SpatialGroup() {
    this(Transform3D.IDENTITY);
  }

  public SpatialGroup(Transform3D initial) {
    this(initial, 0);
  }

  public SpatialGroup(int initialCapacity) {
    this(Transform3D.IDENTITY, initialCapacity);
  }

  @Override
  public Transform3D getContext() {
    return transform;
  }

  public int getChildCount() {
    return children.size();
  }

  public Node getChild( int index ) {
    return children.get(index);
  }

  public List<Node> getChildren() {
    // A read-only view; changes go through addChild, snapTo or tryApply.
    return Collections.unmodifiableList(children);
  }

  @Override
  public void paint( NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context ) {
    boolean enabled = canvas.isPassthrough();
    // An ancestor that already found its box fully on screen has set passthrough, so the check is
    // skipped. With no cache the group is always painted.
    if ( !enabled ) {
      if ( clippedBounds != null ) {
        ClipResult clipResult = canvas.computeLayout(clippedBounds, transform);
        switch ( clipResult ) {
          // ClippedAway returns before the transform is pushed, so there is nothing to pop.
          // Unclipped turns passthrough on for all descendants. Any other result paints normally
          // with clipping.
          case ClippedAway:
            return;
          case Unclipped:
            canvas.setPassthrough(true);
            break;
        }

      }
    }
    context = context.resolve(this);

    canvas.pushTransform(transform);
    try {
      for ( Node n : children ) {
        n.paint(key, canvas, context);
      }
    }
    finally {
      // Restores the caller's passthrough state and pops exactly the transform pushed above, even
      // when a child throws.
      canvas.setPassthrough(enabled);
      canvas.popTransform();
    }
  }

  @Override
  public void paintWithStyle(NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context, ItemListener2 tracker) {
    Object trackingKey = getValue();
    if ( trackingKey != null )
      tracker.itemAdded(trackingKey);
    try {
      boolean enabled = canvas.isPassthrough();
      if ( !enabled ) {
        if ( clippedBounds != null ) {
          ClipResult clipResult = canvas.computeLayout(clippedBounds, transform);
          switch ( clipResult ) {
            case ClippedAway:
              // This return still runs the outer finally, so the tracking key is removed.
              return;
            case Unclipped:
              canvas.setPassthrough(true);
              break;
          }
        }
      }
      context = context.resolve(this);

      canvas.pushTransform(transform);
      try {
        for ( Node n : children ) {
          n.paintWithStyle(key, canvas, context, tracker);
        }
      }
      finally {
        canvas.setPassthrough(enabled);
        canvas.popTransform();
      }
    }
    finally {
      if ( trackingKey != null )
        tracker.itemRemoved(trackingKey);
    }
  }

  @Override
  public void paintAt( NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context, int batchIndex, int batchSize ) {
    // Unlike paint, this check ignores the passthrough flag.
    if ( clippedBounds != null ) {
      if ( canvas.computeLayout( clippedBounds, transform ) == ClipResult.ClippedAway )
        return;
    }
    context = context.resolve(this);

    canvas.pushTransform(transform);
    try {
      for ( Node n : children ) {
        n.paintAt( key, canvas, context, batchIndex, batchSize );
        // Counts the batch index down once per child and wraps it to batchSize - 1 after going
        // below zero, e.g. with batchSize 3 and start 1 the children see 1, 0, 2, 1. A batchSize
        // of 0 or 1 keeps every child at 0, so all of them paint.
        if ( --batchIndex < 0 )
          batchIndex = Math.max(batchSize - 1, 0);
      }
    }
    finally {
      canvas.popTransform();
    }
  }

  @Override
  public void paintWith( NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context, ProgressListener progressListener ) {
    if ( progressListener == null ) {
      paint(key, canvas, context);
    }
    else {
      boolean restore = canvas.isPassthrough();
      if ( clippedBounds != null ) {
        switch ( canvas.computeLayout(clippedBounds, transform) ) {
          case ClippedAway:
            return;
          case Unclipped:
            canvas.setPassthrough(true);
            break;
        }
      }
      context = context.resolve(this);

      canvas.pushTransform(transform);
      try {
        int max = children.size();
        int index = 0;
        for ( Node n : children ) {
          n.paint(key, canvas, context);
          // Reports after each child, with indices 0 to max - 1 against the child count.
          progressListener.onProgress(index++, max);
        }
      }
      finally {
        canvas.setPassthrough(restore);
        canvas.popTransform();
      }
    }
  }

  @Override
  public void addChild(Node child) {
    // A null child is ignored.
    if ( child == null )
      return;
    children.add(child);
    // Keeps an existing cache current by adding the new child's hits in local coordinates
    // (identity transform). Only the count from the invisible-layer pass goes into
    // cachedItemCount; the other pass's return value is dropped.
    if ( unclippedBounds != null ) {
      assert clippedBounds != null;
      cachedItemCount += child.findHits( DEFAULT_STYLE, unclippedBounds, Transform3D.IDENTITY, getLayer(), invisibleLayersSet);
      child.findHits( DEFAULT_STYLE, clippedBounds, Transform3D.IDENTITY, getLayer(), defaultLayerSet );
    }
  }

  public void setTransform(Transform3D newTransform) {
    this.transform = new AffineTransform3D(newTransform);
  }

  @Override
  public int findHits( NodeKey key, BoundingBox bounds, Transform3D transform, LayerRecord layer, EnumFlags<ImportOption> options) {
    // The incoming transform multiplied by this group's own transform; children are measured in
    // this combined space.
    Transform3D newTransformation = transformedBy(transform);
    int cnt = 0;
    LayerRecord childLayer = resolveLayer( layer);
    boolean includeInvisible = options.contains(ImportOption.IncludeInvisibleLayers);
    boolean continueWithChildren = true;
    // The cache holds only two corners in local space, so it is used only for transforms that
    // ClipUtils.isSimple accepts.
    if ( includeInvisible && ClipUtils.isSimple(newTransformation)) {
      if ( unclippedBounds != null ) {
        assert clippedBounds != null;

        // we're welcome to use the cached values
        if ( options.equals(invisibleLayersSet)) {
          // try to use unclipped bounds
          continueWithChildren = false;    // this way we will either *always* or *never* drill down

          if ( unclippedBounds.isValid() ) {
            // Only the cached min and max corners are transformed and added, in place of every
            // child segment.
            bounds.addVertex(newTransformation.transform(unclippedBounds.getMin()));
            bounds.addVertex(newTransformation.transform(unclippedBounds.getMax()));
          }

          // Returns the cached count without visiting children. For example, three cached shapes
          // of 4 points each give 12.
          cnt += cachedItemCount;
        }
        else if ( options.equals(defaultLayerSet)) {
          // try to use clipped bounds
          continueWithChildren = false;    // this way we will either *always* or *never* drill down

          if ( clippedBounds.isValid() ) {
            bounds.addVertex(newTransformation.transform(clippedBounds.getMin()));
            bounds.addVertex(newTransformation.transform(clippedBounds.getMax()));
          }

          cnt += cachedItemCount;
        }
      }
    }

    if ( continueWithChildren ) {
      for (Node n : children) {
        // Without the cache, the count is the sum of the children's counts, e.g. 4 + 4 + 4 = 12
        // for three four-point shapes.
        cnt += n.findHits( key, bounds, newTransformation, childLayer, options);
      }
    }

    // The cache is built at most once until setVisible clears it, and only after a pass counted
    // more than clipLimit items.
    if ( cnt > clipLimit ) {
      // A fresh pass over all children builds both boxes in local coordinates with DEFAULT_STYLE
      // and the identity transform. The caller's key, transform and options do not affect it.
      if ( unclippedBounds == null ) {
        unclippedBounds = new BoundingBoxImpl();
        clippedBounds = new BoundingBoxImpl();
        cachedItemCount = 0;
        for (Node n : children) {
          cachedItemCount += n.findHits( DEFAULT_STYLE, unclippedBounds, Transform3D.IDENTITY, getLayer(), invisibleLayersSet);
          n.findHits( DEFAULT_STYLE, clippedBounds, Transform3D.IDENTITY, getLayer(), defaultLayerSet );
        }
      }
    }

    return cnt;
  }

  @Override
  public boolean isVisible( NodeKey key, LayerRecord layer ) {
    // An empty group is invisible. Otherwise the first visible child makes the group visible, and
    // the layer is resolved once for all children.
    if ( children.isEmpty() )
      return false;
    layer = resolveLayer(layer);
    for ( Node n : children ) {
      if ( n.isVisible( key, layer ) )
        return true;
    }
    return false;
  }


  @Override
  public TransformNode intersect( NodeKey key, BoundedDrawTarget target, LayerRecord layer ) {

    // Pushed before the try, so the finally always pops it, including on the early null return.
    target.pushTransform(transform);
    try {
      if ( clippedBounds != null && clippedBounds.isValid() ) {
        Transform3D tc = target.getTransform();
        if ( ClipUtils.isSimple(tc) ) {
          // The pick area is a rectangle of the screen: the depth (z) of the box does not count.
          final Clip box = ClipUtils.transform( tc, clippedBounds );
          if ( !ClipUtils.overlaps( target.getBounds(), new Rectangle2D.Double( box.getMin().getX(), box.getMin().getY(), box.getSize().getX(), box.getSize().getY() ) ) ) {
            return null;
          }
        }
      }
      List<TransformNode> picked = null;
      layer = resolveLayer(layer);
      for ( Node n : children ) {
        TransformNode tn = n.intersect( key, target, layer );
        if ( tn != null ) {
          if ( picked == null )
            picked = new LinkedList<TransformNode>();
          picked.add( tn );
        }
      }
      // Null when no child was hit; otherwise a node that holds this group and the hits in child
      // order.
      return picked == null ? null : new TransformNode( this, picked );
    }
    finally {
      target.popTransform();
    }
  }

  @Override
  public void applyTransform(Transform3D requestedTransformation) {
    // The requested transformation is multiplied on the left of the current one; reversing the
    // order gives a different result unless the two commute.
    transform = requestedTransformation.multiply( transform );
  }

  @Override
  public Node snapTo( double radius, Vec3 translation, NodeFactory factory ) {
    // The negated test also returns early for a NaN length, since every comparison with NaN is
    // false.
    if ( radius == 0 || !(translation.length() > 0.0) )
      return this;
    // Scaled by the radius and mapped into local space, e.g. translation (6,0,0) with radius 2 and
    // an identity transform gives (3,0,0). Each child then gets dl 3 and the unit direction
    // (1,0,0).
    Point32 directionVector = new Point32(translation.divide(radius));
    Transform3D inverse = transform.inverse();
    // A transform with no inverse leaves the children unchanged.
    if ( inverse == null ) {
      Debug.d( "No inverse for transformation: " + transform );
      return this;
    }
    else {
      inverse.transformDirectionInPlace(directionVector);
      double dl = directionVector.length();
      if ( dl > 0 ) {
        directionVector.scale( 1.0 / dl );
        synchronized ( children ) {
          // Copies the children before clearing, so each child can be replaced by the node its
          // snapTo returns, often a new group.
          List<Node> nodes = new ArrayList<Node>(children);
          children.clear();
          for (Node n : nodes) {
            n = n.snapTo(dl, directionVector, factory);
            children.add(n);
          }
        }
        // Clears only this group's cache, since the children's geometry has changed.
        setVisible(false);
      }
      return this;
    }
  }

  @Override
  public Node applyStyle( Transform3D transform, LayerRecord layer, LinetypeSource transform2, NodeMap map ) {
    // An empty group returns null so the parent drops it.
    if ( children.isEmpty() )
      return null;
    transform = transformedBy(transform);
    LayerRecord childLayer = resolveLayer(layer);
    transform2 = resolveLineWeight( transform2, layer );
    List<Node> newChildren = new ArrayList<Node>(getChildCount());
    boolean work = false;
    for ( Node n : children ) {
      Node rn = n.applyStyle( transform, childLayer, transform2, map );
      // Any child that was replaced or removed (null) forces a rebuild. The non-null results keep
      // their order, and if none remain the group returns null.
      if ( n != rn )
        work = true;
      if ( rn != null )
        newChildren.add( rn );
    }
    if ( work ) {
      if ( newChildren.isEmpty() )
        return null;
      return copyWith( newChildren );
    }
    else
      return this;
  }

  @Override
  public Node applyStyleWith( Transform3D transform, LayerRecord layer, LinetypeSource transform2, NodeMap map, Tolerance tolerance ) {
    if ( children.isEmpty() )
      return null;
    transform = transformedBy(transform);
    layer = resolveLayer(layer);
    transform2 = resolveLineWeight( transform2, layer );
    List<Node> newChildren = new ArrayList<Node>(getChildCount());
    boolean work = false;
    for ( Node n : children ) {
      Node rn = n.applyStyleWith( transform, layer, transform2, map, tolerance );
      if ( n != rn )
        work = true;
      if ( rn != null )
        newChildren.add( rn );
    }
    if ( work ) {
      if ( newChildren.isEmpty() )
        return null;
      return copyWith( newChildren );
    }
    else
      return this;
  }

  @Override
  public boolean tryApply( Transform3D transform, LayerRecord layer, Tolerance tolerance ) {
    transform = transformedBy(transform);
    List<Node> removed = new ArrayList<Node>(getChildCount());
    layer = resolveLayer(layer);
    for ( Node n : children ) {
      if ( n.tryApply( transform, layer, tolerance ) )
        removed.add(n);
    }
    // When every child reports true the group reports true, so its parent removes the whole group.
    // Otherwise only the reporting children are removed, the cache is cleared, and the result is
    // false.
    if ( !removed.isEmpty() ) {
      if ( removed.size() == getChildCount() )
        return true;
      children.removeAll( removed );
      setVisible( false );
    }
    return false;
  }

  protected SpatialGroup copyWith( Collection<Node> children ) {
    // Built through createEmpty, so a subclass that overrides it gets copies of its own type.
    SpatialGroup result = createEmpty( children.size() );

    result.setTransform(transform);
    result.copyFrom(this);
    result.setLineWeight(getLineWeight());

    result.children.addAll(children);

    // The cached boxes are copied through the BoundingBoxImpl constructor, and the count is
    // carried over with them.
    if ( unclippedBounds != null )
      result.unclippedBounds = new BoundingBoxImpl(unclippedBounds);
    if ( clippedBounds != null )
      result.clippedBounds = new BoundingBoxImpl(clippedBounds);
    result.cachedItemCount = cachedItemCount;

    return result;
  }

  protected SpatialGroup createEmpty( int initialCapacity ) {
    return new SpatialGroup( initialCapacity );
  }


  @Override
  public Transform3D transformedBy( Transform3D transform ) {
    // The incoming transform is on the left, matching findHits, applyStyle and collectInto.
    return transform.multiply( this.transform );
  }

  @Override
  public void collectInto( Transform3D transform, Stack<Node> nodeStack, Collection<TextSource> target ) {
    Transform3D transformation = transformedBy(transform);
    // Keeps this group on the stack while its children are visited, so each child sees its chain
    // of ancestors. The finally pops it even on failure.
    nodeStack.push(this);
    try {
      for ( Node n : children )
        n.collectInto( transformation, nodeStack, target );
    }
    finally {
      nodeStack.pop();
    }
  }

  @Override
  protected boolean requiresClip() {
    return false;
  }

  public Iterable<Node> getChildIterable() {
    return Collections.unmodifiableCollection(children);
  }

  /**
   * Gets a flag that indicates whether this node has any children.
   *
   * @return {@code true} if this node has any children, {@code false} else.
   */
  @Override
  public boolean isEmpty() {
    return !children.isEmpty();
  }

  @Override
  public Iterator<Node> iterator() {
    return children.iterator();
  }

  @Override
  public StatefulDrawTarget resolveAttributes( StatefulDrawTarget state ) {
    // Must be paired with mergeAttributes, which pops this transform.
    state.pushTransform( transform );
    return state;
  }

  @Override
  public void mergeAttributes(StatefulDrawTarget target, StatefulDrawTarget state) {
    state.popTransform();
  }

  @Override
  public void setVisible(boolean recursively) {
    // Resets both boxes and the count together, so the next findHits pass above clipLimit rebuilds
    // them.
    unclippedBounds = null;
    clippedBounds = null;
    cachedItemCount = 0;
    if ( recursively ) {
      for ( Node n : children ) {
        // Passes true, so the whole subtree is cleared and not just the direct children.
        n.setVisible( true );
      }
    }
  }
}
