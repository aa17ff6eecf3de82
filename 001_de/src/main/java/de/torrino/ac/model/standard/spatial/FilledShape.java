/*
 * Wraps a 2D path, its 3D transform and a fill flag in a DrawableShape, and makes it a drawable,
 * pickable node. Transforms replace that geometry with a transformed copy. Painting first resolves
 * layer visibility, then the color and width, and only then draws. findHits feeds the transformed
 * outline into a bounding box and reports the point count. snapTo builds a group that holds this
 * shape, a moved copy and a two-point connector for each outline vertex.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.LinetypeSource;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

import unnamed.BoundingBox;
import unnamed.ClipUtils;
import unnamed.Coords3D;
import unnamed.DrawableShape;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.Path2D;
import unnamed.ResolvedAttributes;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector3;
import unnamed.Vec3;

public class FilledShape extends AbstractSpatial {

  /**
   * Replaced as a whole by applyTransform, so other nodes that hold the old DrawableShape do not
   * see the change.
   */
  private DrawableShape<? extends Path2D> geometry;

  public FilledShape(Shape shape, boolean closed) {
    geometry = new DrawableShape<Path2D>(ClipUtils.toPath(shape), closed);
  }

  public FilledShape(DrawableShape<?> shape) {
    geometry = new DrawableShape<Path2D>(ClipUtils.toPath(shape.getShape()), shape.getTransform(), shape.isFilled());
  }

  @Override
  public void applyTransform(Transform3D requestedTransformation) {
    geometry = geometry.transformed(requestedTransformation);
  }

  @Override
  public Node snapTo(double radius, Vec3 translation, NodeFactory factory) {
    // A zero radius, or a shape whose bounds have no extent, returns this node unchanged.
    if ( radius != 0 ) {
      Rectangle2D bounds2D = geometry.getShape().getBounds2D();
      // Bounding-box diagonal, e.g. 5 for a 3 by 4 box; it also sets the flattening tolerance
      // below.
      double maxSize = Math.sqrt( bounds2D.getWidth() * bounds2D.getWidth() + bounds2D.getHeight() * bounds2D.getHeight() );
      if ( maxSize > 0 ) {
        // group this shape, a moved copy and a connecting line per vertex
        NodeGroup group = factory.newTransformedGroup(Transform3D.IDENTITY, 2);
        // The offset is the translation divided by the radius, e.g. translation (10,0,0) with
        // radius 2 moves the copy by (5,0,0).
        Transform3D translationTransformation = Transforms.translation3DOf((Coords3D) translation.divide(radius));

        DrawableShape moved = geometry.transformed( translationTransformation );

        Node filledShape = factory.newPathElement( moved );
        filledShape.copyFrom( this );

        group.addChild( this );
        group.addChild( filledShape );

        double[] coords = new double[6];
        Transform3D thisTransform = geometry.getTransform();
        Transform3D movedTransform = moved.getTransform();
        Vector3 vector = new Vector3();
        // The flattening iterator yields only straight segments, so MOVETO and LINETO cover every
        // vertex; SEG_CLOSE adds no connector. For a diagonal of 5 the flatness is 0.05.
        PathIterator pi = geometry.getShape().getPathIterator( null, maxSize / 100.0 );
        while ( !pi.isDone() ) {
          switch ( pi.currentSegment(coords) ) {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
              {
                VertexList vertices = factory.newIndexElement(2);
                vertices.copyFrom(this);
                // Each endpoint is mapped by its own shape's transform, so the connector joins
                // matching vertices of the original and the moved copy. The vector is set again
                // before the second transform because transformInPlace overwrote it.
                vector.set(coords[0], coords[1], 0 );
                thisTransform.transformInPlace(vector);
                vertices.contains( vector );
                vector.set(coords[0], coords[1], 0 );
                movedTransform.transformInPlace(vector);
                vertices.contains( vector );

                group.addChild( vertices );
              }
              break;
          }
          pi.next();
        }

        return group;
      }
    }
    return this;
  }

  @Override
  public void paint( NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context ) {
    renderFill( key, canvas, context );
  }

  private void renderFill( NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context ) {
    // Returns before any color or width is resolved when the visibility state is not active.
    LayerVisibility state = resolveVisibility( key.getMarker(), key, context.getLayer() );
    if ( !state.isActive() )
      return;
    LayerRecord layer = context.resolveLayer(this);
    Color c = key.colorFor(context.resolveColor( key.getMarker(), this), layer);
    double w = key.lineWidthFor(context.resolveTransparency(this), canvas.getMeasure());
    canvas.drawShape(geometry, c, w );
  }

  @Override
  public void paintWithStyle(NodeKey key, StatefulDrawTarget canvas, ResolvedAttributes context, ItemListener2 tracker) {
    // The value is registered with the tracker only while drawing, and the finally block removes
    // it even when drawing throws.
    Object trackingKey = getValue();
    if ( trackingKey != null )
      tracker.itemAdded(trackingKey);
    try {
      renderFill(key, canvas, context);
    }
    finally {
      if (trackingKey != null)
        tracker.itemRemoved(trackingKey);
    }
  }

  @Override
  public boolean isVisible( NodeKey key, LayerRecord layer ) {
    LayerVisibility state = resolveVisibility( key.getMarker(), key, layer );
    if ( !state.isActive() )
      return false;
    // A shape on an active layer still counts as invisible when its bounds are not valid, e.g. for
    // an empty path.
    return geometry.getBounds().isValid();
  }

  @Override
  public int findHits( NodeKey key, BoundingBox bounds, Transform3D transform, LayerRecord layer, EnumFlags<ImportOption> options) {
    // With IncludeInvisibleLayers the layer check is skipped, so hidden shapes still add to the
    // bounds and the count.
    if ( !options.contains(ImportOption.IncludeInvisibleLayers) ) {
      LayerVisibility state = resolveVisibility( key.getMarker(), key, layer );
      if ( !state.isActive() )
        return 0;
    }
    bounds.addSegments(geometry.transformed(transform).getPath());
    // Reports the point count, which feeds the group's clipLimit check.
    return geometry.getShape().getNumPoints();
  }

  @Override
  public Node applyStyle( Transform3D transform, LayerRecord layer, LinetypeSource transform2, NodeMap map ) {
    // An empty path returns null, which SpatialGroup.applyStyle treats as a removed child.
    if ( geometry.getShape().isEmpty() )
      return null;
    return super.applyStyle( transform, layer, transform2, map );
  }

  @Override
  protected boolean requiresClip() {
    return true;
  }

  @Override
  public void setVisible(boolean recursively) {
    /* nothing */
  }
}
