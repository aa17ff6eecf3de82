/*
 * Holds an ordered list of 3D vertices and draws them as an open or closed polyline, but only when
 * the resolved visibility is active and the list is not empty. Vertices are appended through the
 * VertexList calls contains and containsCoords, and reset marks the line closed. applyTransform
 * then changes the stored vertices in place. findHits feeds the transformed vertices into a
 * bounding box and returns the number of segments. snapTo extrudes the line into a group of
 * connectors plus an offset copy. The vertices and closed fields are protected, so subclasses read
 * and set them directly.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;

import java.util.ArrayList;

import unnamed.BoundingBox;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.LayoutFlag;
import unnamed.NodeKey;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ResolvedAttributes;
import unnamed.Transform3D;
import unnamed.Vec3;
import unnamed.Vector3;

/**
 * This class represents a polyline to be drawn.
 * The polyline consists of 3D vertices and may be closed.
 */
public class PolylineEntity extends AbstractSpatial implements VertexList
{
    /**
     * The vertices of this polyline.
     */
    protected ArrayList<Vector3> vertices;


    /**
     * Is this polyline closed?
     */
    protected boolean closed;


    /**
     * The line width, {@code -1} by default.
     */
    protected double lineWidth = -1.0;


    /**
     * Creates an empty polyline with an initial capacity of 16.
     */
    public PolylineEntity()
    {
        // Delegates with an explicit capacity of 16, the same value the other constructor falls
        // back to.
        this(16);
    }


    /**
     * Creates an empty polyline.
     *
     * @param capacity
     *          the initial capacity; 16 if not positive
     */
    public PolylineEntity(final int capacity)
    {
        final int cap;

        // A capacity of zero or less, for example 0 or -5, becomes 16, so the list is never
        // created with a useless size.
        if (capacity > 0) cap = capacity;
        else cap = 16;

        this.vertices = new ArrayList<Vector3>(cap);
    }

    //===========================================================
    //	Node implementation
    //===========================================================

    @Override
    public void paint(final NodeKey nodeKey, final StatefulDrawTarget target,
            final ResolvedAttributes attributes)
    {
        // Drawing lives in the private drawPolyline, so paint and paintWithStyle share one path
        // that does the visibility check and the drawing.
        drawPolyline(nodeKey, target, attributes);
    }


    /**
     * Draws the polyline.
     *
     * @param nodeKey the node key
     * @param target the target to draw to
     * @param attributes the current attributes
     */
    private void drawPolyline(
            final NodeKey nodeKey,
            final StatefulDrawTarget target,
            final ResolvedAttributes attributes
    ) {
        // A hidden entity returns here before any colour or layer is resolved, so nothing is
        // drawn.
        if (!resolveVisibility(
                nodeKey.getMarker(),
                nodeKey,
                attributes.getLayer()
        ).isActive()) {
            return;
        }

        // An empty list draws nothing, but a single vertex is still handed to the target.
        if (!this.vertices.isEmpty()) {
            // get the current color and layer

            final Colour color =
                    attributes.resolveColor(nodeKey.getMarker(), this);

            final LayerRecord layer = attributes.resolveLayer(this);

            final short transparency = attributes.resolveTransparency(this);

            // The closed flag picks the draw type, and the width comes from nodeKey.lineWidthFor,
            // given the resolved transparency and the target's measure.
            target.drawPolyline(
                    this.vertices,
                    nodeKey.colorFor(color, layer),
                    nodeKey.lineWidthFor(
                            transparency,
                            target.getMeasure()
                    ),
                    this.closed ? PolylineDrawType.DrawClosed
                                : PolylineDrawType.DrawOpen
            );
        }
    }


    @Override
    public void paintWithStyle(
            final NodeKey nodeKey, final StatefulDrawTarget target,
                                           final ResolvedAttributes attributes,
                                           final ItemListener2 itemListener
    ) {

        final Object itemKey = getValue();
        // A null item key skips both listener calls, so itemAdded and itemRemoved are always
        // paired.
        if (itemKey != null) itemListener.itemAdded(itemKey);
        try {
            drawPolyline(nodeKey, target, attributes);
        }
        finally {
            // This runs in finally, so the item is removed even if drawing throws.
            if (itemKey != null) itemListener.itemRemoved(itemKey);
        }
    }


    @Override
    public boolean isVisible(final NodeKey nodeKey, final LayerRecord layer)
    {
        // The entity counts as visible only when its visibility is active and it has at least one
        // vertex.
        return
                resolveVisibility(nodeKey.getMarker(), nodeKey, layer).isActive() &&
                        !this.vertices.isEmpty();
    }


    @Override
    protected boolean requiresClip()
    {
        return true;
    }

    //===========================================================
    //	VertexList implementation
    //===========================================================

    @Override
    public boolean contains(final Point2 point)
    {
        return containsCoords(point.getX(), point.getY(), point.getZ());
    }


    @Override
    public boolean containsCoords(final double x, final double y,
                                  final double z)
    {
        // Every call appends a new vertex and returns true, so duplicate points are kept in order.
        this.vertices.add(new Vector3(x, y, z));

        return true;
    }


    @Override
    public void reset()
    {
        // This only ever closes the line, and only when it has vertices; an empty polyline stays
        // as it was.
        if (!this.vertices.isEmpty()) {
            this.closed = true;
        }
    }


    @Override
    public int findHits(
            final NodeKey nodekey, final BoundingBox boundingBox,
            final Transform3D transform, final LayerRecord layer,
            final EnumFlags<ImportOption> options
    ) {
        if (
                !options.contains(ImportOption.IncludeInvisibleLayers) &&
                        !resolveVisibility(
                                nodekey.getMarker(),
                                nodekey,
                                layer
                        ).isActive()) {
            return 0;
        }

        for (final Vector3 point : this.vertices) {
            // Each vertex is transformed into the bounding box, and the stored vertices are left
            // unchanged.
            boundingBox.addVertex(transform.transform(point));
        }

        final int count = this.vertices.size();

        // Returns the segment count. With 4 vertices that is 3 when open and 4 when closed, while
        // 1 vertex gives 1 and 0 vertices give 0.
        return
                count > 1 ?
                        count - (this.closed ? 0 : 1) :
                        count;
    }

//	=================================================
//	Transformable implementation
//	=================================================

    @Override
    public void applyTransform(final Transform3D trans)
    {
        for (final Vector3 point : this.vertices) {
            // The stored Vector3 objects are changed in place, so anything holding a point from
            // getPoint sees the new coordinates.
            trans.transformInPlace(point);
        }
    }


    @Override
    public Node snapTo(
            final double size,
            final Vec3 direction,
            final NodeFactory factory
    ) {
        // A zero size returns this node unchanged, which also avoids dividing the direction by
        // zero.
        if (size == 0) return this;

        final int numVertices = this.vertices.size();

        // The offset is the direction divided by size. For direction (0,0,10) and size 2 the
        // offset is (0,0,5), so the vertex (1,2,0) gets the copy (1,2,5).
        final Vec3 snapVector = direction.divide(size);

        // The capacity 2 + n fits this line, the n two-point connectors and the offset copy.
        final NodeGroup result =
                factory.newTransformedGroup(Transform3D.IDENTITY, 2 + numVertices);

        final VertexList snapList = factory.newIndexElement(numVertices);
        result.copyFrom(this);
        snapList.copyFrom(this);
        // The original polyline is the group's first child, followed by the connectors and finally
        // the offset copy.
        result.addChild(this);

        for (int i = 0; i < numVertices; i++) {
            final Vector3 self = this.vertices.get(i);

            final Point3 below =
                new Point3(
                        self.x + snapVector.getX(),
                        self.y + snapVector.getY(),
                        self.z + snapVector.getZ()
                );

            snapList.contains(below);

            // Each connector is a separate two-point element joining a vertex to its offset point.
            final VertexList lineSegment = factory.newIndexElement(2);

            lineSegment.copyFrom(this);
            lineSegment.contains(self);
            lineSegment.contains(below);

            result.addChild(lineSegment);
        }

        if (this.closed) {
            // The offset copy is closed only when this line is closed, through reset, which needs
            // the copy to hold vertices.
            snapList.reset();
        }

        result.addChild(snapList);

        return result;
    }


    @Override
    public Node applyStyle(
            final Transform3D trans, final LayerRecord defaultLayer,
            final LinetypeSource linetype,
            final NodeMap source
    ) {
        // An empty polyline is dropped by returning null. Otherwise the list is trimmed to its
        // size before the superclass styling runs.
        if (this.vertices.isEmpty()) return null;
        this.vertices.trimToSize();
        return super.applyStyle(trans, defaultLayer, linetype, source);
    }


    /**
     * Sets the visibility of the entity. This method has no effect.
     *
     * @param visible ignored
     */
    @Override
    public void setVisible(final boolean visible)
    {
    }

    /**
     * Get a vertex of this polyline.
     *
     * @param pointNr
     *            index of the vertex
     * @return the vertex
     */
    @Override
    public Point2 getPoint(final int pointNr)
    {
        // Returns the stored vertex object itself, not a copy; an index outside the list throws
        // IndexOutOfBoundsException.
        return this.vertices.get(pointNr);
    }
}
