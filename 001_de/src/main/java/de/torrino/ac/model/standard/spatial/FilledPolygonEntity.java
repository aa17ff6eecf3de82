package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;

import unnamed.LayoutFlag;
import unnamed.NodeKey;
import unnamed.PolylineDrawType;
import unnamed.Point32;
import unnamed.ResolvedAttributes;
import unnamed.Transform3D;
import unnamed.Vec3;
import unnamed.Vector3;

/**
 * This class represents a solid polygon to be drawn.
 * This is analogous to the {@link PolylineEntity} except for the fact that
 * the area may be drawn filled.
 */
public class FilledPolygonEntity extends PolylineEntity
{
    /**
     * Default value for the fill mode flag.
     */
    private final boolean fillMode;


    /**
     * Creates an empty closed polygon.
     *
     * @param capacity
     *          the initial capacity; 16 if not positive
     * @param fill
     *          the default fill mode
     */
    public FilledPolygonEntity(final int capacity, final boolean fill)
    {
        super(capacity);

        // A filled polygon is closed from the start, so it needs no reset call.
        this.closed = true;
        this.fillMode = fill;
    }

    //===========================================================
    //	Node implementation
    //===========================================================
    @Override
    public void paint(final NodeKey nodeKey, final StatefulDrawTarget target,
            final ResolvedAttributes attributes)
    {
        // The "Draw.FillMode" key flag overrides the constructor default; when it is off, the
        // inherited outline drawing is used.
        if (nodeKey.getFlag("Draw.FillMode", this.fillMode)) {
            if (!resolveVisibility(
                    nodeKey.getMarker(),
                    nodeKey,
                    attributes.getLayer()
            ).isActive()) {
                return;
            }

            if (!this.vertices.isEmpty()) {
                // clearCache runs in finally, so the group stays paired even if drawing throws.
                target.beginGroup();
                try {
                    // get the current color and layer

                    final Colour color =
                            attributes.resolveColor(nodeKey.getMarker(), this);

                    final LayerRecord layer = attributes.resolveLayer(this);

                    // Even-odd filling, so overlapping parts of a self-crossing polygon switch
                    // between filled and empty.
                    target.drawPolyline(
                            this.vertices,
                            nodeKey.colorFor(color, layer),
                            Double.NEGATIVE_INFINITY, PolylineDrawType.DrawFilledEvenOdd
                    );
                }
                finally {
                    target.endGroup();
                }
            }
        }
        else
            super.paint(nodeKey, target, attributes);
    }


    @Override
    public Node snapTo(
            final double size,
            final Vec3 direction,
            final NodeFactory factory
    ) {
        if (size == 0) return this;

        // orient the side faces according to the polygon normal
        // and the extrusion direction

        final Vec3 snapVector = direction.divide(size);
        final Point32 thirdPoint =
                computeMiterVector();

        final boolean normal;
        // Without a normal (fewer than three vertices, or all neighbours collinear), the first
        // face vertex order is used.
        if (thirdPoint == null) {
            normal = true;
        } else {
            // A positive dot product means the extrusion points the same way as the polygon
            // normal.
            normal = thirdPoint.dot(snapVector) > 0;
        }

        final int numVertices = this.vertices.size();

        // construct a group of (n+2) nodes
        final NodeGroup result =
                factory.newTransformedGroup(Transform3D.IDENTITY, 2 + numVertices);

        // the extruded copy of the polygon
        final VertexList snapList = factory.newIndexedRangeElement(numVertices, this.fillMode);

        result.copyFrom(this);
        snapList.copyFrom(this);

        snapList.setValue(null);
        setValue(null);
        result.addChild(this);

        // The offset copy keeps the original vertex order, so index i matches in both lists.
        for (final Vector3 top : this.vertices) {
            snapList.containsCoords(
                    top.x + snapVector.getX(),
                    top.y + snapVector.getY(),
                    top.z + snapVector.getZ()
            );
        }

        result.addChild(snapList);

        // add the quadrilateral side faces to the group

        for (int i = 0; i < numVertices; i++) {
            final VertexList lineSegment =
                    factory.newIndexedRangeElement(4, this.fillMode);
            lineSegment.copyFrom(this);

            lineSegment.contains(this.vertices.get(i));

            // the vertex order of the side face depends on the orientation
            if (normal) {
                // The index (i + 1) % n wraps the last face back to vertex 0; e.g. with 4
                // vertices, face 3 uses vertices 3 and 0. The two branches list the corners in
                // opposite order.
                lineSegment.contains(this.vertices.get((i + 1) % numVertices));
                lineSegment.contains(snapList.getPoint((i + 1) % numVertices));
                lineSegment.contains(snapList.getPoint(i));
            } else {
                lineSegment.contains(snapList.getPoint(i));
                lineSegment.contains(snapList.getPoint((i + 1) % numVertices));
                lineSegment.contains(this.vertices.get((i + 1) % numVertices));
            }
            result.addChild(lineSegment);
        }

        return result;
    }


    /**
     * Compute the unit normal of the polygon from the first vertex whose
     * neighbours span a non-degenerate plane.
     *
     * @return the normal, or {@code null} if there are fewer than three vertices
     *         or no such vertex exists
     */
    public Point32 computeMiterVector()
    {
        Point32 result = null;
        final int count = this.vertices.size();

        if (count >= 3) {
            int i = 0;

            do {
                // Adding count keeps p non-negative when i is 0; e.g. count 4 and i 0 give p 3 and
                // n 1.
                final int p = (i + count - 1) % count;
                final int n = (i + count + 1) % count;

                final Vector3 v = this.vertices.get(i);
                final Point32 d1 = this.vertices.get(p).differenceTo(v);
                final Point32 d2 = this.vertices.get(n).differenceTo(v);

                // The operand order d2 x d1 sets which side the normal points to, and the
                // side-face order depends on it.
                result = d2.cross(d1);

                final double rl = result.length();

                // A zero length means the neighbours are collinear or coincide, so the loop tries
                // the next vertex.
                if (rl != 0) {
                    result.scale(1 / rl);
                } else {
                    result = null;
                }
            } while (result == null && ++i < count);
        }

        return result;
    }
}
