/*
 * Holds one drawable piece of a path as a list of points with two flags. closed is fixed at
 * construction, and expanded is set by expand() after it doubles every point. transform() and
 * expand() change the instance in place. The getPoints methods return a read-only view, or a new
 * list under a non-identity transform.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import unnamed.BoundingBox;
import unnamed.Collections2;
import unnamed.Point2;
import unnamed.Transform3D;

public class SubPath implements ProtolineSegment {
    /**
     * Not final, because expand() swaps in a doubled list; the list constructor keeps the caller's
     * list, so transform() writes into that list.
     */
    private List<Point2> points;
    private boolean expanded;
    private final boolean closed;

    public SubPath(final List<Point2> points, final boolean expanded, final boolean closed) {
        this.points = points;
        this.expanded = expanded;
        this.closed = closed;
    }

    public SubPath(final Point2[] points, final boolean expanded, final boolean closed) {
        this(points, points.length, expanded, closed);
    }

    /**
     * Uses only the first subPathSize array entries, each passed through Point2.FACTORY into a new
     * ArrayList; PathCommand's outline builder passes a larger shared buffer together with its
     * fill count.
     */
    SubPath(final Point2[] points, final int subPathSize, final boolean expanded, final boolean closed) {
        this(Collections2.transform(new ArrayList<Point2>(subPathSize), Collections2.firstN(points, subPathSize), Point2.FACTORY), expanded, closed);
    }

    public List<Point2> getPoints() {
        return Collections.unmodifiableList(points);
    }

    @Override public List<Point2> getPoints(final Transform3D drawing) {
        if (drawing.isIdentity()) return getPoints();
        final List<Point2> ret = new ArrayList<Point2>(points.size());
        for (Point2 vertex : points) {
            ret.add(drawing.transform(vertex));
        }
        return ret;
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
     * Runs once: each point is stored twice in a row, so A,B becomes A,A,B,B, and a second call
     * does nothing.
     */
    void expand() {
        if (!expanded) {
            expanded = true;
            final List<Point2> newPoints = new ArrayList<Point2>(2*points.size());
            for (Point2 pt : points) {
                newPoints.add(pt);
                newPoints.add(pt);
            }
            points = newPoints;
        }
    }

    @Override
    public ProtolineSegment transform(final Transform3D transform) {
        final ListIterator<Point2> idx = points.listIterator();
        while (idx.hasNext()) {
            final Point2 old = idx.next();
            idx.set(transform.transform(old));
        }
        return this;
    }

    @Override
    public void addBounds(final BoundingBox bounds, final Transform3D transform) {
        for (Point2 point : points) {
            bounds.addVertex(transform.transform(point));
        }
    }
}
