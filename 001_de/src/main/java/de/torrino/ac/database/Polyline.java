/*
 * Holds an open or closed run of points as a ProtolineSegment. The constructor fills a new list
 * from the first length array entries through ModelEvent.FACTORY. getPoints, addBounds and
 * transform all map the stored points through a Transform3D. Calling expand first doubles every
 * point, which changes what those later calls see. transform returns a SubPath that keeps the
 * current expanded and closed flags.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.Collections2;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.Transform3D;

public class Polyline implements ProtolineSegment {
    /**
     * expand replaces this list with a new one rather than editing it in place.
     */
    private List<ModelEvent> points;
    private boolean expanded;
    private final boolean closed;

    public Polyline(ModelEvent[] points, boolean expanded, boolean closed) {
        this(points, points.length, expanded, closed);
    }

    /**
     * Only the first length entries of the array are used. The public constructor passes the whole
     * array length.
     */
    Polyline(ModelEvent[] points, int length, boolean expanded, boolean closed) {
        this.points = Collections2.transform(new ArrayList<ModelEvent>(length), Collections2.firstN(points, length), ModelEvent.FACTORY);
        this.expanded = expanded;
        this.closed = closed;
    }

    @Override
    public List<Point2> getPoints(Transform3D transform) {
        List<Point2> result = new ArrayList<Point2>(points.size());
        for (ModelEvent point : points) {
            result.add(transform.transform(point));
        }
        return result;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Expands this polyline by doubling each of its points.
     */
    void expand() {
        // The flag guard makes a second call do nothing, so points double only once. For example,
        // [A,B,C] becomes [A,A,B,B,C,C].
        if (!expanded) {
            expanded = true;
            List<ModelEvent> expandedPoints = new ArrayList<ModelEvent>(points.size() * 2);
            for (ModelEvent point : points) {
                expandedPoints.add(point);
                expandedPoints.add(point);
            }
            points = expandedPoints;
        }
    }


    @Override
    public ProtolineSegment transform(Transform3D transform) {
        List<Point2> transformedPoints = getPoints(transform);
        // The SubPath holds points that are already transformed and does not share this polyline's
        // list.
        return new SubPath(transformedPoints, expanded, closed);
    }

    @Override
    public void addBounds(BoundingBox box, Transform3D transform) {
        // Each stored point is added in transformed coordinates. After expand, the duplicates are
        // added as well.
        for (ModelEvent pt : points) {
            box.add(transform.transform(pt));
        }
    }
}
