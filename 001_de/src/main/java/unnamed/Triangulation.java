/*
 * Collects deduplicated 3D points, plus edges and loops that refer to them by index, for one or
 * more bodies. Each point is transformed by the current body transform and then gets an index the
 * first time it is seen, through a TreeMap ordered by PointComparator, so exactly equal
 * coordinates share one index. Callers bracket a body with beginBody and endBody so that its
 * points are transformed. Edges go into a set of IndexPair and loops into a list of IndexLoop;
 * toEntries and writeTo read out what has been collected.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Triangulation {
    private final List<Point3> points = new LinkedList<Point3>();
    private final SortedMap<Point3, Integer> pointIndices = new TreeMap<Point3, Integer>(new PointComparator(this));
    private final Set<IndexPair> edgePairs = new HashSet<IndexPair>();
    private final List<IndexLoop> loops = new LinkedList<IndexLoop>();
    private final NumericTolerance context;
    // current transformation
    private Transform3D transform = Transform3D.IDENTITY;

    public Triangulation(NumericTolerance ctx) {
        this.context = ctx;
    }

    private int indexOfPoint(Point3 x) {
        // Indices follow first insertion: the first point gets 0, an equal point later also gets
        // 0, and the next new point gets 1.
        Integer i = pointIndices.get(x);
        if (i != null) return i;
        i = new Integer(points.size());
        pointIndices.put(x, i);
        points.add(x);
        return i;
    }

    public int transformedIndex(Point3 p) {
        // The transform is applied before the lookup, so deduplication compares transformed
        // coordinates.
        return indexOfPoint(transform.transform(p));
    }

    public int vertexIndex(SatPoint v) {
        // Here the SatPoint applies the transform itself through transformPrimitive.
        return indexOfPoint(new Point3(v.transformPrimitive(transform)));
    }

    /**
     * Sets a one-time-only transformation
     * @param m new transformation, {@code null} for identity
     */
    public void beginBody(Transform3D m) {
        // Only the identity may be replaced; call endBody before setting a second
        // transform.
        if (this.transform != Transform3D.IDENTITY) throw new RuntimeException("Internal error: only one transform allowed!");
        // Null is stored as the IDENTITY instance, and the guard above compares by reference, so
        // after beginBody(null) the transform can still be replaced without endBody.
        if (m == null) {
            m = Transform3D.IDENTITY;
        }
        this.transform = m;
    }

    public NumericTolerance getContext() {
        return context;
    }

    public void endBody() {
        // Must be called between bodies; otherwise the next beginBody throws.
        this.transform = Transform3D.IDENTITY;
    }

    public void addEdgePair(int v1, int v2) {
        IndexPair pair = new IndexPair(v1, v2);
        // edgePairs is a HashSet, so pairs that are equal under IndexPair.equals are kept only
        // once.
        edgePairs.add(pair);
    }

    public void addEdge(SatPoint v1, SatPoint v2) {
        addEdgePair(vertexIndex(v1), vertexIndex(v2));
    }

    public void addPointEdge(Point3 p1, Point3 p2) {
        addEdgePair(transformedIndex(p1), transformedIndex(p2));
    }

    public void addLoop(int[] indices, boolean closed) {
        // IndexLoop keeps the array itself, so changes the caller makes to indices afterwards show
        // up in the loop; loops are not deduplicated.
        IndexLoop il = new IndexLoop(indices, closed);
        loops.add(il);
    }

    public void addPointLoop(Point3[] pointList, boolean closed) {
        final int[] indices = new int[pointList.length];
        for (int i = 0; i < pointList.length; i++) {
            indices[i] = transformedIndex(pointList[i]);
        }
        addLoop(indices, closed);
    }

    public Point3[] getPoints() {
        // Position i in the returned array holds the point with index i.
        return points.toArray(new Point3[points.size()]);
    }

    public Triangle[] toEntries() {
        // Edges come first, in HashSet iteration order rather than insertion order, followed by
        // loops in the order they were added.
        final List<Triangle> backingList = new ArrayList<Triangle>(edgePairs.size() + loops.size());
        backingList.addAll(edgePairs);
        backingList.addAll(loops);
        return backingList.toArray(new Triangle[backingList.size()]);
    }

    public int writeTo(BoundingBox box, Transform3D t) {
        for (Point3 v : points) {
            box.addVertex(t.transform(v));
        }
        // The returned count equals the length of the array toEntries would return.
        return edgePairs.size() + loops.size();
    }
}
