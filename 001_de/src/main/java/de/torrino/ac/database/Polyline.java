package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.Collections2;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Transform3D;

/**
 * Holds 2D vertices and maps them into 3D through the given transform on every query, so one
 * instance can serve several transforms.
 */
public class Polyline implements ProtolineSegment {
    private List<Point2> points;
    private boolean expanded;
    private final boolean closed;

    public Polyline(Point2[] points, boolean expanded, boolean closed) {
        this(points, points.length, expanded, closed);
    }

    Polyline(Point2[] points, int length, boolean expanded, boolean closed) {
        // Copies only the first length entries, so a caller may pass a larger reused array.
        this.points = Collections2.transform(new ArrayList<Point2>(length), Collections2.firstN(points, length), Point2.FACTORY);
        this.expanded = expanded;
        this.closed = closed;
    }

    @Override
    public List<Point3> getPoints(Transform3D transform) {
        List<Point3> result = new ArrayList<Point3>(points.size());
        for (Point2 point : points) {
            result.add(transform.transform(point));
        }
        return result;
    }

    @Override
    public boolean isClosed() {
        return expanded;
    }

    @Override
    public boolean isFilled() {
        return closed;
    }

    /**
     * Expands this polyline by doubling each of its points.
     */
    void expand() {
        // The guard makes repeated calls harmless: 3 points become 6 once and stay 6.
        if (!expanded) {
            expanded = true;
            List<Point2> expandedPoints = new ArrayList<Point2>(points.size() * 2);
            for (Point2 point : points) {
                expandedPoints.add(point);
                expandedPoints.add(point);
            }
            points = expandedPoints;
        }
    }


    @Override
    public ProtolineSegment transform(Transform3D transform) {
        List<Point3> transformedPoints = getPoints(transform);
        // The result holds points mapped at call time, so later changes to this polyline do not
        // reach it.
        return new TransformedPolyline(transformedPoints, expanded, closed);
    }

    @Override
    public void addBounds(BoundingBox box, Transform3D transform) {
        for (Point2 pt : points) {
            box.add(transform.transform(pt));
        }
    }
}
