package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Protoline;
import de.torrino.ac.database.ProtolineSegment;
import de.torrino.ac.database.LinetypeSource;

import java.util.ArrayList;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.ResolvedAttributes;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * The segments of a {@link Protoline}, each drawn as a polyline.
 * The segments are taken from the protoline when the element is created, so later updates of the
 * protoline don't change the element.
 */
public class PolylineObject extends AbstractSpatial
{
    /**
     * The segments of this element.
     */
    protected final ProtolineSegment[] segments;

    /**
     * Creates an element from the current segments of a protoline.
     *
     * @param source the protoline
     */
    public PolylineObject(final Protoline source)
    {
        final ProtolineSegment[] current = source.getSegments();
        // The copy lets applyTransform replace entries without touching the protoline's array; a
        // null array becomes an empty one, so segments is never null.
        this.segments = current != null ? current.clone() : new ProtolineSegment[0];
    }

    /**
     * Returns how a segment is drawn.
     *
     * @param segment the segment
     * @return the draw type
     */
    protected PolylineDrawType getDrawType(final ProtolineSegment segment)
    {
        // A segment's isFilled() tells whether it is closed, its isClosed() whether it is wide.
        return segment.isClosed() ? PolylineDrawType.DrawClosed : PolylineDrawType.DrawOpen;
    }

    /**
     * Returns the points to draw of a segment: a wide segment holds its two side points per
     * station (2k and 2k+1), which are drawn as the outline of the wide line: the second side
     * forward, then the first side backward.
     *
     * @param segment the segment
     * @return the points to draw
     */
    protected static List<Point2> getOutline(final ProtolineSegment segment)
    {
        // The points are in the segment's own coordinates; moving the element replaces the
        // segments through applyTransform.
        final List<Point2> points = segment.getPoints(Transform3D.IDENTITY);
        // A segment that is not wide, or has fewer than two points, is drawn from its points
        // unchanged.
        if (!segment.isExpanded() || points.size() < 2) {
            return points;
        }
        final List<Point2> outline = new ArrayList<Point2>(points.size());
        // Second side forward: with 6 points (3 stations) this adds indices 1, 3, 5.
        for (int i = 1; i < points.size(); i += 2) {
            outline.add(points.get(i));
        }
        // First side backward from the largest even index: 6 points give 4, 2, 0, so the outline
        // is 1, 3, 5, 4, 2, 0. With 5 points the start is also 4.
        for (int i = (points.size() - 1) & ~1; i >= 0; i -= 2) {
            outline.add(points.get(i));
        }
        return outline;
    }

    @Override
    public void paint(final NodeKey nodeKey, final StatefulDrawTarget target, final ResolvedAttributes attributes)
    {
        drawSegments(nodeKey, target, attributes);
    }

    private void drawSegments(final NodeKey nodeKey, final StatefulDrawTarget target, final ResolvedAttributes attributes)
    {
        // Nothing is resolved or drawn for an element without segments or one hidden by its
        // marker, key or layer.
        if (this.segments.length == 0
                || !resolveVisibility(nodeKey.getMarker(), nodeKey, attributes.getLayer()).isActive()) {
            return;
        }
        final Colour color = attributes.resolveColor(nodeKey.getMarker(), this);
        final LayerRecord layer = attributes.resolveLayer(this);
        final short transparency = attributes.resolveTransparency(this);
        final double width = nodeKey.lineWidthFor(transparency, target.getMeasure());
        for (final ProtolineSegment segment : this.segments) {
            final List<Point2> points = getOutline(segment);
            // Segments without points are skipped rather than drawn as empty polylines.
            if (!points.isEmpty()) {
                target.drawPolyline(points, nodeKey.colorFor(color, layer), width, getDrawType(segment));
            }
        }
    }

    @Override
    public void paintWithStyle(final NodeKey nodeKey, final StatefulDrawTarget target,
                               final ResolvedAttributes attributes, final ItemListener2 itemListener)
    {
        final Object itemKey = getValue();
        // A null value is never reported; otherwise the listener sees the item while its segments
        // are drawn.
        if (itemKey != null) itemListener.itemAdded(itemKey);
        try {
            drawSegments(nodeKey, target, attributes);
        }
        finally {
            // Removal is in finally, so every itemAdded is matched even if drawing throws.
            if (itemKey != null) itemListener.itemRemoved(itemKey);
        }
    }

    @Override
    public boolean isVisible(final NodeKey nodeKey, final LayerRecord layer)
    {
        return this.segments.length > 0 && resolveVisibility(nodeKey.getMarker(), nodeKey, layer).isActive();
    }

    @Override
    public int findHits(final NodeKey nodeKey, final BoundingBox boundingBox, final Transform3D transform,
                        final LayerRecord layer, final EnumFlags<ImportOption> options)
    {
        // With IncludeInvisibleLayers, hidden elements still add their bounds and points.
        if (!options.contains(ImportOption.IncludeInvisibleLayers)
                && !resolveVisibility(nodeKey.getMarker(), nodeKey, layer).isActive()) {
            return 0;
        }
        int count = 0;
        for (final ProtolineSegment segment : this.segments) {
            segment.addBounds(boundingBox, transform);
            // The count is the number of stored points, two per station for a wide segment, not
            // the number of drawn vertices.
            count += segment.getPoints(Transform3D.IDENTITY).size();
        }
        return count;
    }

    @Override
    public void applyTransform(final Transform3D trans)
    {
        // Each segment is replaced by its transformed copy in this element's own array.
        for (int i = 0; i < this.segments.length; i++) {
            this.segments[i] = this.segments[i].transform(trans);
        }
    }

    /**
     * Extrudes each segment as a polyline element of the factory.
     */
    @Override
    public Node snapTo(final double size, final Vec3 direction, final NodeFactory factory)
    {
        // A zero extrusion returns the element itself, not a group.
        if (size == 0) return this;
        final NodeGroup result = factory.newTransformedGroup(Transform3D.IDENTITY, this.segments.length);
        result.copyFrom(this);
        for (final ProtolineSegment segment : this.segments) {
            final VertexList polyline = factory.newIndexElement(0);
            // Every extruded part carries this element's value, so it maps to the same item as the
            // element.
            polyline.setValue(getValue());
            for (final Point2 point : getOutline(segment)) {
                polyline.contains(point);
            }
            // Only open segments skip reset(), matching the open draw type used when painting.
            if (getDrawType(segment) != PolylineDrawType.DrawOpen) {
                polyline.reset();
            }
            result.addChild(polyline.snapTo(size, direction, factory));
        }
        return result;
    }

    @Override
    public Node applyStyle(final Transform3D trans, final LayerRecord defaultLayer, final LinetypeSource linetype, final NodeMap source)
    {
        // An element without segments is removed.
        if (this.segments.length == 0) return null;
        // An element with segments is styled like any other element.
        return super.applyStyle(trans, defaultLayer, linetype, source);
    }

    @Override
    protected boolean requiresClip()
    {
        return true;
    }

    /**
     * The segments are no cache, so there is nothing to drop.
     */
    @Override
    public void setVisible(final boolean visible)
    {
    }
}
