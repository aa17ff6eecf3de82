package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate3;
import de.torrino.math.XSignum;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

/**
 * A triangulator contains a collection of corners of a polygon and gives methods to triangulate
 * the polygon using a quality criterion.
 */
public class ShapeTriangulator {

    /**
     * Lower 32 bits; used to split an edge key back into its two point indexes.
     */
    private static final long KEY_MASK = 0xFFFFffffL;

    /**
     * Length of the larger bounding side after normalizing; see prepareTransforms.
     */
    private static final double SANE_SIZE = 128d;

    /**
     * Maps each point to its index in {@link #pointsCollection}.
     */
    @NotNull
    private final Map<IPoint2D, Integer> pointToIndex = new HashMap<>();

    @NotNull
    private final List<IPoint2D> pointsCollection = new ArrayList<>();

    @NotNull
    private final List<PolygonCorner> corners = new ArrayList<>();

    @NotNull
    private final Triangulation triangulation;

    @NotNull
    private final List<PolygonEdge> activeEdges = new LinkedList<>();

    @NotNull
    private final List<PolygonEdge> pendingEdges = new LinkedList<>();

    /**
     * Index into the sorted corners of the next corner to be handled by triangulateSomeSteps.
     */
    private int nextStep = 0;

    /**
     * Triangulates the given shape and returns all found polygon parts as a list of triangulation.
     * Internally, this method calls {@link #toPolygonBoundariesAndHoles(Shape, Accuracy)} and then
     * {@link #ShapeTriangulator(PolygonShape, Collection)}.
     *
     * @param shape The shape.
     * @param accuracy The accuracy for the conversion to a polygon.
     * @return A list of triangulations or {@code null} if no triangulation possible.
     * @see #toPolygonBoundariesAndHoles(Shape, Accuracy)
     * @see #ShapeTriangulator(PolygonShape, Collection)
     */
    @Nullable
    public static List<Triangulation> triangulate(@NotNull Shape shape, @NotNull Accuracy accuracy) {
        // null comes only from invalid or flat bounds; each outline found yields one
        // triangulation.
        Pair<Transformation2D> transforms = prepareTransforms(GeometryTool.getBounds2D(shape));
        if (transforms == null) {
            return null;
        }
        shape = GeometryTool.createGeneralShape(shape, transforms.first);
        Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> outlinesAndHoles =
                toPolygonBoundariesAndHoles(shape, accuracy, new Accuracy(1.0/1024, true));

        List<Triangulation> result = new ArrayList<>(outlinesAndHoles.size());
        for (OrderedPair<PolygonShape, Collection<PolygonShape>> boundary : outlinesAndHoles) {
            Triangulation trng = triangulatePolygons(boundary.first, boundary.second);
            // Triangles hold only point indexes, so mapping the points back to the original frame
            // is enough.
            trng.transform(transforms.second);
            result.add(trng);
        }

        return result;
    }

    /**
     * Triangulates the given polygon and returns the triangulation.
     * Internally, this method calls {@link #ShapeTriangulator(Indexable)}.
     *
     * @param polygon The polygon.
     * @return The triangulation or {@code null} if not possible.
     * @see #ShapeTriangulator(Indexable) 
     */
    @Nullable
    public static Triangulation triangulate(@NotNull Indexable<? extends IPoint2D> polygon) {
        if (polygon.size() < 3) {
            return null;
        }

        BoundingBox2D bbox = new BoundingBox2D();
        bbox.addAll(polygon);
        Pair<Transformation2D> transforms = prepareTransforms(bbox);
        if (transforms == null) {
            return null;
        }
        // Points are matched by equality in the transformed frame, so equal input points share one
        // index.
        Triangulation triangulation = triangulatePolygon(polygon.view(transforms.first::mult));
        triangulation.transform(transforms.second);
        return triangulation;

    }

    /**
     * Returns the map into a frame centred on the origin whose larger side is SANE_SIZE long,
     * together with its inverse. Bounds of 512×64 give factor min(0.25, 2) = 0.25, i.e. a 128×16
     * box. The fixed tolerances used later therefore act relative to the shape's size. Invalid or
     * flat bounds give null, which also avoids dividing by zero.
     */
    @Nullable
    private static Pair<Transformation2D> prepareTransforms(@NotNull Bounds2D bnds) {
        if (!bnds.isValid() || bnds.getWidth() == 0d || bnds.getHeight() == 0d) {
            return null;
        }
        double factor = Math.min(SANE_SIZE / bnds.getWidth(), SANE_SIZE / bnds.getHeight());

        return Pair.createPair(Transformation2D.createScaling(factor).mult(Transformation2D.createInverseTranslation(bnds.getCenter())),
                Transformation2D.createTranslation(bnds.getCenter()).mult(Transformation2D.createScaling(1.0/factor)));
    }

    /**
     * Convert the given shape into a list of polygon outlines and holes. The returned
     * collection is ordered by the outline area (if known), so the largest outline (and its holes)
     * will be first etc.
     *
     * @param shape The shape.
     * @param accuracy The accuracy.
     * @return A list of pairs where the first entry is the outline polygon and the second entry is a list
     * of holes inside the polygon.
     * @see #toBoundariesAndHoles(Shape)
     * @see AreaNode
     * @see PolygonTool#contains(PolygonShape, PolygonShape)
     * @see #ShapeTriangulator(PolygonShape, Collection)
     */
    @NotNull
    public static Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> toPolygonBoundariesAndHoles(@NotNull Shape shape,
                                                                                                              @NotNull Accuracy accuracy) {
        return toPolygonBoundariesAndHoles(shape, accuracy, Accuracy.ZERO);
    }

    /**
     * Convert the given shape into a list of polygon outlines and holes. The returned
     * collection is ordered by the outline area (if known), so the largest outline (and its holes)
     * will be first etc.
     *
     * @param shape The shape.
     * @param accuracy The accuracy for pre-flattening the given shape.
     * @param smoothnessAccuracy The accuracy to handle the near-collinearity of points.
     * @return A list of pairs where the first entry is the outline polygon and the second entry is a list
     * of holes inside the polygon.
     * @see #toBoundariesAndHoles(Shape)
     * @see AreaNode
     * @see PolygonTool#contains(PolygonShape, PolygonShape)
     * @see #ShapeTriangulator(PolygonShape, Collection)
     */
    @NotNull
    public static Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> toPolygonBoundariesAndHoles(@NotNull Shape shape,
                                                                                                              @NotNull Accuracy accuracy,
                                                                                                              @NotNull Accuracy smoothnessAccuracy) {
        List<PolylineShape> polys = GeometryTool.createPolylineShapes(shape, accuracy, smoothnessAccuracy);
        GeneralShape gs = GeometryTool.createGeneralShape();
        for (PolylineShape ps : polys) {
            // Zero-area polylines are skipped. Open ones are closed so that the Area built from
            // them treats them as regions.
            if (ps.getArea() == 0d) {
                continue;
            }
            gs.append(ps, false);
            if (!ps.isClosed()) {
                gs.closePath();
            }
        }

        return toBoundariesAndHoles(gs);
    }

    /**
     * Check if there (potentially) is a crossing of the given border from {@code start} to
     * {@code end} and any of the given active edges.
     *
     * @param start The start.
     * @param end The end.
     * @param edges The active edges.
     * @return {@code true} if there is a crossing.
     */
    public static boolean isCrossingAny(@NotNull IPoint2D start, @NotNull IPoint2D end, @NotNull Iterable<PolygonEdge> edges) {
        IVector2D direction = end.minus(start);

        for (PolygonEdge edge : edges) {
            if (edge.isCrossing(start, direction)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Outline and holes share one point list, so a hole vertex equal to an outline vertex gets the
     * same index. Nearly collinear vertices are dropped first, with a tolerance of 1e-6.
     */
    private ShapeTriangulator(@NotNull PolygonShape polygon, @NotNull Collection<PolygonShape> holes) {
        this.triangulation = new Triangulation(this.pointsCollection);

        Predicate3<Point2D, Point2D, Point2D> cutOff = (o1, o2, o3) -> GeometryMath.isCollinear(o1, o2, o3, 1e-6);
        includePolygon(polygon.getSimplified(cutOff).getVertexes());
        for (PolygonShape holePolygon : holes) {
            includePolygon(holePolygon.getSimplified(cutOff).getVertexes());
        }
    }

    private ShapeTriangulator(@NotNull Indexable<? extends IPoint2D> polygon) {
        this.triangulation = new Triangulation(this.pointsCollection);
        includePolygon(polygon);
    }

    private void triangulate() {
        if (corners.size() == 3) {
            triangulation.addTriangle(0, 1, 2);
        } else if (corners.size() == 4) {
            // With the interior on the left, the corner with the smallest cross product is the
            // reflex one, if there is one. The diagonal from it to the opposite corner stays
            // inside, so both triangles are valid. The sort reorders corners in place.
            corners.sort(Comparator.comparingDouble(p -> p.cross));
            // The corner with the smallest cross product is at index 0 now.
            PolygonCorner left = corners.get(0);
            // Two steps along the ring reach the corner opposite left.
            PolygonCorner opposite = left.edgeAfter.endCorner.edgeAfter.endCorner;

            triangulation.addTriangle(left.index, left.edgeAfter.endCorner.index, opposite.index);
            triangulation.addTriangle(opposite.index, opposite.edgeAfter.endCorner.index, left.index);
        } else {
            corners.sort(PolygonCorner::compareTo);
            for (PolygonCorner corner : corners) {
                addCorner(corner);
            }
        }
    }

    public int getNumSteps() {
        return corners.size();
    }

    /**
     * Handles at most maxSteps corners in sweep order and returns true once all corners are
     * handled. Up to four corners are always finished in one call; for larger polygons maxSteps ≤
     * 0 does nothing.
     */
    public boolean triangulateSomeSteps(int maxSteps) {
        if (corners.size() <= 4) {
            triangulate();
            return true;
        }
        if (maxSteps <= 0) {
            return false;
        }
        if (nextStep == 0) {
            corners.sort(PolygonCorner::compareTo);
        }
        int count = 0;
        while (nextStep < corners.size()) {
            addCorner(corners.get(nextStep++));
            if (++count >= maxSteps && nextStep < corners.size()) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public List<PolygonCorner> getCorners() {
        return corners;
    }

    @NotNull
    public Triangulation getTriangulation() {
        return triangulation;
    }

    @NotNull
    public List<PolygonEdge> getActiveEdges() {
        return activeEdges;
    }

    @NotNull
    public List<PolygonEdge> getPendingEdges() {
        return pendingEdges;
    }

    /**
     * Processes one corner in sweep order (ascending y, then x). Edges whose far end lies below
     * leave pendingEdges and are merged into the active list. A corner with no such edge is tried
     * against each active edge, which on success splits it into two copies.
     */
    private void addCorner(@NotNull PolygonCorner corner) {
        List<PolygonEdge> before = corner.getEdgesBefore();
        if (!before.isEmpty()) {
            pendingEdges.removeAll(before);
            for (PolygonEdge edgeBefore : before) {
                addEdge(edgeBefore);
            }
        } else {
            // Go through active list to find if there is a triangle to add
            for (ListIterator<PolygonEdge> iter = activeEdges.listIterator() ; iter.hasNext() ; ) {
                // On success the ring has been rewired around two corner copies. They are
                // processed now, and this iterator is not used again because the recursion
                // modifies activeEdges.
                Pair<PolygonCorner> cornerEdge = iter.next().addPossibleTriangle(corner, pendingEdges, triangulation);
                if (cornerEdge != null) {
                    // The triangle has been added.
                    iter.remove();
                    // The new corners MUST be added in order.
                    addCorner(cornerEdge.first);
                    addCorner(cornerEdge.second);
                    pendingEdges.addAll(corner.getEdgesAfter());
                    // => Done!
                    return;
                }
            }
        }

        List<PolygonEdge> after = corner.getEdgesAfter();
        pendingEdges.addAll(after);
    }

    /**
     * Merges an edge whose lower end has been passed by the sweep into the active list. It first
     * tries to close a triangle with an active edge that shares a corner; otherwise the edge is
     * inserted in compareTo order.
     */
    private void addEdge(@NotNull PolygonEdge next) {
        // Go through active list to find if there is a triangle to add
        for (Iterator<PolygonEdge> iter = activeEdges.iterator() ; iter.hasNext();) {
            // The recursive call below may change activeEdges, so the method returns right after
            // it and never touches this iterator again.
            PolygonEdge current = iter.next().addPossibleTriangle(next, pendingEdges, activeEdges, triangulation);
            if (current != null) {
                // The triangle has been added.
                iter.remove();
                // Let's try to convert the new edge.
                addEdge(current);
                // => Done!
                return;
            }
        }

        // The edge could not be used to build a triangle.
        // Find the insertion point for the new edge.
        for (ListIterator<PolygonEdge> iter = activeEdges.listIterator() ; iter.hasNext() ; ) {
            PolygonEdge current = iter.next();
            int comp = next.compareTo(current);
            // An edge with the same end positions as an active one is the same segment reached
            // from the other side. Both are dropped and nothing is inserted.
            if (comp == 0) {
                // Remove the matched edge.
                iter.remove();
                return;
            }
            if (comp < 0) {
                iter.previous();
                iter.add(next);
                return;
            }
        }

        // The new edge should become the rightmost entry in the list, since the activeEdges list is ordered
        // smallest point first.
        activeEdges.add(next);
    }

    @NotNull
    private static Triangulation triangulatePolygons(@NotNull PolygonShape polygon, @NotNull Collection<PolygonShape> holes) {
        ShapeTriangulator triangulator = new ShapeTriangulator(polygon, holes);
        triangulator.triangulate();
        return triangulator.triangulation;
    }

    @NotNull
    private static Triangulation triangulatePolygon(@NotNull Indexable<? extends IPoint2D> p) {
        ShapeTriangulator triangulator = new ShapeTriangulator(p);
        triangulator.triangulate();
        return triangulator.triangulation;
    }

    /**
     * Creates a new corner for each vertex, even when its point index already exists, and closes
     * the ring with an edge from the last corner back to the first. An empty polygon adds nothing.
     */
    private void includePolygon(@NotNull Indexable<? extends IPoint2D> polygon) {
        PolygonCorner start = null, before = null;
        for (IPoint2D p : polygon) {
            Integer idx = pointToIndex.get(p);
            if (idx == null) {
                idx = pointsCollection.size();
                pointToIndex.put(p, idx);
                pointsCollection.add(p);
            }
            PolygonCorner current = new PolygonCorner(idx, p);
            corners.add(current);
            if (before == null) {
                before = start = current;
            } else {
                new PolygonEdge(before, current);
                before = current;
            }
        }
        if (before != null) {
            new PolygonEdge(before, start);
        }
    }

    private static class AreaNode {

        @NotNull
        final PolygonShape poly;
        double area;
        final Collection<PolygonShape> holes = new LinkedList<>();

        public AreaNode(@NotNull PolygonShape poly) {
            this.poly = poly;
            this.area = poly.getArea();
        }

        void invert() {
            poly.invertSequence();
            this.area = -this.area;
        }

        /**
         * Accepts the hole only if its area is smaller than this outline's and it lies inside it.
         * The caller tries outlines from the smallest up.
         */
        public boolean add(@NotNull AreaNode possibleHole) {
            assert possibleHole.area < 0.0;

            if (Math.abs(possibleHole.area) < this.area && PolygonTool.contains(this.poly, possibleHole.poly)) {
                holes.add(possibleHole.poly);
                return true;
            }

            return false;
        }
    }

    /**
     * A corner in a polygon to be used for triangulation.
     */
    public static class PolygonCorner extends IPoint2D.Base implements Comparable<PolygonCorner> {

        private static final long serialVersionUID = 4112597851677307498L;

        private final int index;
        private final double x, y;

        private Boolean convex;

        private double cross;

        private PolygonEdge edgeBefore;
        private PolygonEdge edgeAfter;

        public PolygonCorner(int index, @NotNull IPoint2D pos) {
            this.index = index;

            this.x = pos.getX();
            this.y = pos.getY();
        }

        /**
         * Runs once both edges are known. The cross product of the unit directions is the sine of
         * the turn, in [−1, 1], and positive for a left turn.
         */
        private void updateConvex() {
            if (this.edgeBefore != null && this.edgeAfter != null) {
                this.cross = edgeBefore.direction.cross(edgeAfter.direction);
                this.convex = this.cross > 0.0;
            }
        }

        void setEdgeBefore(@NotNull PolygonEdge edgeBefore) {
            this.edgeBefore = edgeBefore;
            updateConvex();
        }

        void setEdgeAfter(@NotNull PolygonEdge edgeAfter) {
            this.edgeAfter = edgeAfter;
            updateConvex();
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        /**
         * Unboxes convex, so it throws until both edges have been set.
         */
        public boolean isConvex() {
            return convex;
        }

        /**
         * Gets the edge connecting this corner with the given neighboring corner.
         *
         * <p>This method only goes from one corner to its neighbors.</p>
         * @param limit another corner of the polygon.
         * @return the connecting edge and whether it is the edge after this corner ({@code true})
         * or the edge before this corner ({@code false}), or {@code null} if the corners are not connected
         */
        @Nullable
        public OrderedPair<PolygonEdge, Boolean> getEdgeTo(@NotNull PolygonCorner limit) {
            // Compares edge identity, so it finds only a direct neighbour in the current ring.
            if (limit.edgeAfter == this.edgeBefore) {
                return OrderedPair.create(this.edgeBefore, false);
            }
            if (limit.edgeBefore == this.edgeAfter) {
                return OrderedPair.create(this.edgeAfter, true);
            }
            return null;
        }

        /**
         * Sweep order is by y, then x; copies of one corner compare as 0.
         */
        @Override
        public int compareTo(@NotNull PolygonCorner other) {
            int comp = Double.compare(this.y, other.y);
            if (comp == 0) {
                comp = Double.compare(this.x, other.x);
            }
            return comp;
        }

        public boolean lessThan(@NotNull PolygonCorner other) {
            return compareTo(other) < 0;
        }

        /**
         * Needs both edges set. Returns the edges whose far corner sorts strictly before this one,
         * so a far corner at the same position counts as after. When both qualify, the one with
         * the lower far corner comes first.
         */
        @NotNull
        public List<PolygonEdge> getEdgesBefore() {
            if (this.edgeBefore.startCorner.lessThan(this)) {
                if (this.edgeAfter.endCorner.lessThan(this)) {
                    // Both edges here.
                    // Determine the order of the edges by the other sides, since
                    // both end at this corner.
                    if (this.edgeBefore.startCorner.lessThan(this.edgeAfter.endCorner)) {
                        return Types.asList(edgeBefore, edgeAfter);
                    }
                    return Types.asList(edgeAfter, edgeBefore);
                }
                // this.edgeAfter is not before this!
                return Collections.singletonList(edgeBefore);
            }
            // this.edgeBefore is NOT before this
            if (this.edgeAfter.endCorner.lessThan(this)) {
                return Collections.singletonList(edgeAfter);
            }
            // this.edgeAfter is not before either!
            return Collections.emptyList();
        }

        /**
         * Needs both edges set. This is the complement of getEdgesBefore; when both qualify, the
         * edge whose far corner sorts later comes first.
         */
        @NotNull
        public List<PolygonEdge> getEdgesAfter() {
            if (this.edgeBefore.startCorner.lessThan(this)) {
                if (this.edgeAfter.endCorner.lessThan(this)) {
                    // No edges after here!
                    return Collections.emptyList();
                }
                // this.edgeAfter is after this!
                return Collections.singletonList(edgeAfter);
            }
            // this.edgeBefore is after
            if (this.edgeAfter.endCorner.lessThan(this)) {
                return Collections.singletonList(edgeBefore);
            }
            // Both edges are after this
            if (this.edgeBefore.startCorner.lessThan(this.edgeAfter.endCorner)) {
                return Types.asList(edgeAfter, edgeBefore);
            }
            return Types.asList(edgeBefore, edgeAfter);
        }

        @Override
        public String toString() {
            return String.format("%s (%d)", TrafoUtil.toString(this), index);
        }
    }

    /**
     * A polygon edge is a line segment bounded by two corners.
     */
    public static class PolygonEdge implements Comparable<PolygonEdge> {

        @NotNull
        private final PolygonCorner startCorner, endCorner;

        @NotNull
        private final IVector2D delta;

        @NotNull
        private final IVector2D direction;

        @NotNull
        private final PolygonCorner minCorner, maxCorner;

        /**
         * Registers itself as the outgoing edge of startCorner and the incoming edge of endCorner,
         * replacing any earlier ones. Creating an edge is how the ring is rewired, so the object
         * often need not be kept.
         */
        PolygonEdge(@NotNull PolygonCorner startCorner, @NotNull PolygonCorner endCorner) {
            this.startCorner = startCorner;
            this.endCorner = endCorner;
            this.delta = endCorner.minus(startCorner);
            this.direction = this.delta.getNormalized();

            this.startCorner.setEdgeAfter(this);
            this.endCorner.setEdgeBefore(this);

            if (startCorner.compareTo(endCorner) < 0) {
                this.minCorner = startCorner;
                this.maxCorner = endCorner;
            } else {
                this.minCorner = endCorner;
                this.maxCorner = startCorner;
            }
        }

        boolean isCrossing(@NotNull IPoint2D start, @NotNull IVector2D delta) {
            GeometryMath.PQ pq = GeometryMath.calculateIntersectionCoefficients(start, delta, this.startCorner, this.delta);
            return pq != null && pq.isInternalCrossing(1e-8);
        }

        /**
         * Checks whether this edge and the other edge, which share a corner, form a triangle
         * which can be added. If so, the triangle is added to the triangulation.
         * @param other The edge to check.
         * @param pendingEdges The edges that might be added later.
         * @param activeEdges The active edges.
         * @param triangulation The triangulation collection.
         * @return the new edge closing the added triangle, or {@code null} if no triangle was added
         */
        @Nullable
        PolygonEdge addPossibleTriangle(@NotNull PolygonEdge other, @NotNull List<PolygonEdge> pendingEdges,
                                        @NotNull final List<PolygonEdge> activeEdges, @NotNull Triangulation triangulation) {
            // Case one: other continues this edge. The closing side must lead inside at both free
            // ends and cross no pending or active edge. The new edge's constructor relinks the
            // ring past the shared corner.
            if (other.startCorner == this.endCorner &&
                    isInsideDirection(this.startCorner, other.endCorner) &&
                    isInsideDirection(other.endCorner, this.startCorner) &&
                    !isCrossingAny(other.endCorner, this.startCorner, pendingEdges) &&
                    !isCrossingAny(other.endCorner, this.startCorner, activeEdges)) {
                // Triangle!
                triangulation.addTriangle(this.startCorner.index, this.endCorner.index, other.endCorner.index);
                // Define the new edge, which will be returned for further processing.
                return new PolygonEdge(this.startCorner, other.endCorner);
            }
            // Case two: other ends where this edge starts; the checks are mirrored.
            if (this.startCorner == other.endCorner &&
                    isInsideDirection(this.endCorner, other.startCorner) &&
                    isInsideDirection(other.startCorner, this.endCorner) &&
                    !isCrossingAny(this.endCorner, other.startCorner, pendingEdges) &&
                    !isCrossingAny(this.endCorner, other.startCorner, activeEdges)) {
                // Triangle!
                triangulation.addTriangle(other.startCorner.index, this.startCorner.index, this.endCorner.index);
                // Define the new edge, which will be returned for further processing.
                return new PolygonEdge(other.startCorner, this.endCorner);
            }
            return null;
        }

        /**
         * True if the ray from the corner towards the other point starts into the polygon
         * interior, which is taken to lie left of the edge direction. The allowed sector runs
         * counterclockwise from the outgoing edge to the reversed incoming edge, with both bounds
         * included. A zero-length ray is rejected. For corner (1,0) of the square
         * (0,0),(1,0),(1,1),(0,1) the sector is [π/2, π], so the diagonal to (0,1) at 3π/4 counts
         * as inside.
         */
        private boolean isInsideDirection(@NotNull PolygonCorner corner, @NotNull IPoint2D other) {
            double vx = other.getX() - corner.x;
            double vy = other.getY() - corner.y;
            if (vx == 0d && vy == 0d) {
                return false;
            }

            double angle = Math.atan2(vy, vx);
            IVector2D before = corner.edgeBefore.delta;
            double angleBefore = Math.atan2(-before.getY(), -before.getX());
            IVector2D after = corner.edgeAfter.delta;
            double angleAfter = Math.atan2(after.getY(), after.getX());

            // When angleAfter >= angleBefore the sector wraps across ±π, so the test becomes an
            // "or" of its two ends.
            return (angleAfter >= angleBefore ?
                    angleBefore >= angle || angle >= angleAfter :
                    angleBefore >= angle && angle >= angleAfter
                    );
        }

        /**
         * Tries to add the triangle formed by this edge and the given corner.
         * If possible, the corner is split into two new corners connected to the
         * start and end of this edge.
         *
         * @param corner A point.
         * @param pendingEdges The pending edges.
         * @param triangulation The triangulation.
         * @return The two added corners or {@code null} if there is no triangle to be added.
         */
        @Nullable
        Pair<PolygonCorner> addPossibleTriangle(@NotNull PolygonCorner corner, @NotNull List<PolygonEdge> pendingEdges,
                                                  @NotNull Triangulation triangulation) {
            // The corner must be seen inside from both ends of this edge, and the two new sides
            // must not cross a pending edge.
            if (!isInsideDirection(this.startCorner, corner) ||
                    !isInsideDirection(this.endCorner, corner) ||
                    isCrossingAny(corner, this.endCorner, pendingEdges) ||
                    isCrossingAny(corner, this.startCorner, pendingEdges)) {
                return null;
            }

            triangulation.addTriangle(this.startCorner.index, this.endCorner.index, corner.index);

            // The corner is replaced by two copies with the same point index. The ring then runs
            // this.start → firstEnd → the corner's successor, and the corner's predecessor →
            // secondStart → this.end. This edge is left detached and the triangle is cut off.
            PolygonCorner firstEnd = new PolygonCorner(corner.index, corner);
            new PolygonEdge(this.startCorner, firstEnd);
            new PolygonEdge(firstEnd, corner.edgeAfter.endCorner);

            PolygonCorner secondStart = new PolygonCorner(corner.index, corner);
            new PolygonEdge(corner.edgeBefore.startCorner, secondStart);
            new PolygonEdge(secondStart, this.endCorner);

            return Pair.createPair(firstEnd, secondStart);
        }

        @NotNull
        public IPoint2D getStart() {
            return this.startCorner;
        }

        @NotNull
        public IPoint2D getEnd() {
            return this.endCorner;
        }

        @NotNull
        public IVector2D getDirection() {
            return this.direction;
        }

        /**
         * Orders by the lower, then the higher corner in sweep order. So A→B and B→A compare as 0,
         * although equals treats them as different.
         */
        @Override
        public int compareTo(@NotNull PolygonEdge o) {
            int comp = this.minCorner.compareTo(o.minCorner);
            if (comp == 0) {
                comp = this.maxCorner.compareTo(o.maxCorner);
            }
            return comp;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PolygonEdge that = (PolygonEdge) o;
            // Equality uses only the start and end point indexes, not corner identity. A corner
            // copy made in addPossibleTriangle keeps the original index, so an edge rebuilt from
            // copies equals the original one, which lets pendingEdges.removeAll find it.
            return this.startCorner.index == that.startCorner.index &&
                    this.endCorner.index == that.endCorner.index;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.startCorner.index, this.endCorner.index);
        }

        @Override
        @NotNull
        public String toString() {
            return String.format("%s (%d) -> %s (%d)",
                    TrafoUtil.toString(this.startCorner), this.startCorner.index,
                    TrafoUtil.toString(this.endCorner), this.endCorner.index);
        }
    }

    /**
     * A triangulation contains the added triangles in its {@link #triangles} list.
     * The coordinates used in its triangles are stored in its {@link #points} list.
     */
    public static class Triangulation {

        @NotNull
        private final List<IPoint2D> points;

        @NotNull
        private final List<Triangle> triangles = new LinkedList<>();

        /**
         * Maps each undirected edge key to the triangle that last claimed that edge.
         */
        @NotNull
        private final Map<Long, Triangle> byEdge = new HashMap<>();

        /**
         * The list is the triangulator's own point list, so transform() changes the points the
         * triangulator sees.
         */
        Triangulation(@NotNull List<IPoint2D> points) {
            this.points = points;
        }

        /**
         * Replaces the last occurrence of oldEnt and throws if the array does not contain it.
         */
        static void swapEntry(@NotNull int[] indexes, int oldEnt, int newEnt) {
            for (int i = indexes.length - 1 ; i >= 0 ; i--) {
                if (indexes[i] == oldEnt) {
                    indexes[i] = newEnt;
                    return;
                }
            }
            throw new RuntimeException("Called with incorrect oldValue!");
        }

        /**
         * Adds the triangle. For each of its edges already used by an earlier triangle, the shared
         * diagonal is flipped when the four points form a strictly convex quadrilateral and the
         * flip lowers the summed niceness. The edge keys of the new triangle are computed once
         * before the loop, so a flip does not change which edges the later iterations look at.
         */
        void addTriangle(int i1, int i2, int i3) {
            Triangle current = new Triangle(i1, i2, i3);
            for (long edgeKey : getEdgeKeys(current)) {
                Triangle other = byEdge.get(edgeKey);
                if (other != null) {
                    // See if the edge can be swapped:
                    int oldKey1 = (int) (edgeKey & KEY_MASK);
                    int oldKey2 = (int) ((edgeKey >> 32) & KEY_MASK);

                    // The niceness of both triangles
                    double oldNiceness = current.getNiceness() + other.getNiceness();

                    int opp1 = other.getOtherIndex(oldKey1, oldKey2);
                    int opp2 = current.getOtherIndex(oldKey1, oldKey2);

                    if (!isConvex(oldKey1, opp1, oldKey2, opp2)) {
                        // Swapping prohibited by non-convexity:
                        //   B
                        //  / \
                        // A - C
                        // =>
                        // A - B
                        //  \ /
                        //   C
                        continue;
                    }

                    // These are trial copies. current gets opp1 in place of oldKey1 and other gets
                    // opp2 in place of oldKey2, so after the flip both share the diagonal
                    // opp1–opp2.
                    int[] curr2 = current.indexes.clone();
                    swapEntry(curr2, oldKey1, opp1);

                    int[] oth2 = other.indexes.clone();
                    swapEntry(oth2, oldKey2, opp2);

                    // The new niceness
                    double newNiceness = getNiceness(curr2) + getNiceness(oth2);

                    // Lower niceness is better. The flip happens only on a strict improvement;
                    // equal sums keep the current diagonal.
                    if (newNiceness < oldNiceness) {
                        // Keys derive from the indexes, so other's old keys must go before its
                        // indexes change. current's keys are stored only after the loop.
                        for (long otKey : getEdgeKeys(other)) {
                            byEdge.remove(otKey);
                        }
                        other.swapEntry(oldKey2, opp2);
                        for (long otKey : getEdgeKeys(other)) {
                            byEdge.put(otKey, other);
                        }
                        current.swapEntry(oldKey1, opp1);
                    }
                }
            }

            for (long edgeKey : getEdgeKeys(current)) {
                byEdge.put(edgeKey, current);
            }
            triangles.add(current);
        }

        /**
         * Checks that the quadrilateral idx1→idx2→idx3→idx4 turns the same nonzero way at all four
         * corners. A zero or NaN turn at idx2 rejects it, and any later zero turn differs from the
         * first sign. So collinear or coincident points never allow a flip.
         */
        private boolean isConvex(int idx1, int idx2, int idx3, int idx4) {
            IPoint2D ip1 = points.get(idx1);
            IPoint2D ip2 = points.get(idx2);
            IPoint2D ip3 = points.get(idx3);

            IVector2D d1 = ip2.minus(ip1);
            IVector2D d2 = ip3.minus(ip2);
            XSignum cross = XSignum.signOf(d1.cross(d2));
            switch (cross) {
                case Zero:
                case NaN:
                    // No bending - it's a straight line.
                    // or colliding edges
                    return false;
            }

            // The remaining corners must bend the same way for the quadrilateral to be convex.
            IPoint2D nxt = points.get(idx4);
            IVector2D o1 = nxt.minus(ip3);
            if (XSignum.signOf(d2.cross(o1)) != cross) {
                // Not convex at the third corner.
                return false;
            }
            IVector2D o2 = ip1.minus(nxt);
            if (XSignum.signOf(o1.cross(o2)) != cross) {
                // Not convex at the fourth corner.
                return false;
            }
            return XSignum.signOf(o2.cross(d1)) == cross;
        }

        @NotNull
        public Collection<Triangle> getTriangles() {
            return Collections.unmodifiableList(triangles);
        }

        @NotNull
        public List<IPoint2D> getPoints() {
            return Collections.unmodifiableList(points);
        }

        @NotNull
        public List<IPoint3D> getPoints(@NotNull Transformation3D trafo) {
            return Types.map(new ArrayList<>(points.size()), points, trafo::mult);
        }

        /**
         * Returns the point indices of all triangles, three consecutive entries per triangle.
         * @return the combined indices.
         */
        @NotNull
        public int[] getCombinedIndices() {
            int[] result = new int[triangles.size() * 3];
            int idx = 0;
            for (Triangle t : triangles) {
                result[idx++] = t.getI1();
                result[idx++] = t.getI2();
                result[idx++] = t.getI3();
            }
            return result;
        }

        /**
         * Transforms the points in this triangulation.
         * @param transformation The transformation.
         */
        void transform(@NotNull Transformation2D transformation) {
            for (ListIterator<IPoint2D> iter = points.listIterator(); iter.hasNext(); ) {
                iter.set(transformation.mult(iter.next()));
            }
        }

        void clear() {
            triangles.clear();
        }

        @NotNull
        private static long[] getEdgeKeys(@NotNull Triangle t) {
            return new long[] {
                    getEdgeKey(t.getI1(), t.getI2()),
                    getEdgeKey(t.getI2(), t.getI3()),
                    getEdgeKey(t.getI3(), t.getI1())
            };
        }

        /**
         * Orders the pair so that (a,b) and (b,a) give the same key, with the smaller index in the
         * upper 32 bits. For (5,2) the key is 2<<32 | 5. The mask stops a negative int from
         * sign-extending into the other half.
         */
        private static long getEdgeKey(int i1, int i2) {
            long l1 = i1 & 0xffffffffL;
            long l2 = i2 & 0xffffffffL;
            return l1 < l2 ? (l1 << 32) | l2 : (l2 << 32) | l1;
        }

        private double getNiceness(@NotNull int[] indexes) {
            return getNiceness(indexes[0], indexes[1], indexes[2]);
        }

        /**
         * With the squared side lengths sorted as a ≤ b ≤ c this is |1 − (a+c)/(2b)|, where 0 is
         * best. An equilateral triangle gives 0. Sides 1,1,√2 (squares 1,1,2) give 0.5. Sides
         * 3,4,5 (squares 9,16,25) give 0.0625.
         */
        private double getNiceness(int i1, int i2, int i3) {
            IPoint2D p1 = points.get(i1);
            IPoint2D p2 = points.get(i2);
            IPoint2D p3 = points.get(i3);
            double[] lengths = {p1.minus(p2).lengthSquared(), p2.minus(p3).lengthSquared(), p3.minus(p1).lengthSquared()};
            Arrays.sort(lengths);
            return Math.abs(1.0 - (lengths[2] + lengths[0]) / (2.0 * lengths[1]));
        }
        /**
         * A triangle is defined by three indexes into the points of the triangulation.
         */
        public class Triangle {

            private final int[] indexes;

            Triangle(int i1, int i2, int i3) {
                this.indexes = new int[3];
                this.indexes[0] = i1;
                this.indexes[1] = i2;
                this.indexes[2] = i3;
            }

            public int getI1() {
                return indexes[0];
            }

            public int getI2() {
                return indexes[1];
            }

            public int getI3() {
                return indexes[2];
            }

            /**
             * Returns the index not on the given edge and throws if there is none.
             */
            int getOtherIndex(int oldKey1, int oldKey2) {
                for (int idx : indexes) {
                    if (idx != oldKey1 && idx != oldKey2) {
                        return idx;
                    }
                }
                throw new RuntimeException("Never should get here!");
            }

            @NotNull
            public IPoint2D getP1() {
                return points.get(this.getI1());
            }

            @NotNull
            public IPoint2D getP2() {
                return points.get(this.getI2());
            }

            @NotNull
            public IPoint2D getP3() {
                return points.get(this.getI3());
            }

            /**
             * Gets the point indexes defining the triangle.
             * @return the 3 indexes.
             */
            @NotNull
            public IntIndexable getIndexes() {
                return IntIndexable.viewArray(indexes);
            }

            /**
             * Gets a clone of the point indexes defining the triangle.
             * @return the 3 indexes.
             * @see #getIndexes()
             */
            @Deprecated
            @NotNull
            public int[] getIndices() {
                return indexes.clone();
            }

            @NotNull
            public IPoint2D[] getPoints() {
                return new IPoint2D[] {
                        this.getP1(),
                        this.getP2(),
                        this.getP3()
                };
            }

            void swapEntry(int oldKey, int newKey) {
                Triangulation.swapEntry(this.indexes, oldKey, newKey);

                // After the replacement, the first two indexes are exchanged when (p1−p2)×(p3−p2)
                // is positive, i.e. the triangle turned clockwise, so it keeps the anti-clockwise
                // order. For example (1,0),(0,0),(0,1) gives 1 and becomes (0,0),(1,0),(0,1).
                IPoint2D bridge = this.getP2();
                if (this.getP1().minus(bridge).cross(this.getP3().minus(bridge)) > 0.0) {
                    int tmp = this.indexes[0];
                    this.indexes[0] = this.indexes[1];
                    this.indexes[1] = tmp;
                }
            }

            double getNiceness() {
                return Triangulation.this.getNiceness(indexes[0], indexes[1], indexes[2]);
            }
        }
    }

    /**
     * No normalizing transform is applied here, so the fixed tolerances act on raw coordinates. No
     * triangles exist until triangulation steps are run.
     */
    @NotNull
    public static ShapeTriangulator createDebugTriangulator(@NotNull PolygonShape polygon, @NotNull List<PolygonShape> holes) {
        return new ShapeTriangulator(polygon, holes);
    }

    @NotNull
    private static Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> toBoundariesAndHoles(@NotNull Shape shape) {
        // See if the shape is simple enough such that it consists of a single path:
        Area area = new Area(shape);
        // A single path is oriented to positive area and has no holes.
        if (area.isSingular()) {
            PolygonShape pathPoly = GeometryTool.createPolygonShape(area);
            if (pathPoly.getArea() < 0.0) {
                pathPoly.invertSequence();
            }
            return Collections.singleton(OrderedPair.create(pathPoly, Collections.emptyList()));
        }
        return flatten(GeometryTool.createPolygonShapes(area));
    }

    /**
     * The signed area decides the roles. The sign of the largest polygon marks the outlines and
     * the other sign marks the holes. Zero-area polygons can be the anchor but become neither.
     */
    @NotNull
    private static Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> flatten(@NotNull List<PolygonShape> polygonList) {
        // Find the main area
        AreaNode anchor = null;
        List<AreaNode> negative = new LinkedList<>(), positive = new LinkedList<>();
        for (PolygonShape p : polygonList) {
            AreaNode current = new AreaNode(p);

            if (anchor == null || Math.abs(current.area) > Math.abs(anchor.area)) {
                anchor = current;
            }

            if (current.area != 0.0) {
                if (current.area < 0.0) {
                    negative.add(current);
                } else {
                    positive.add(current);
                }
            }
        }

        if (anchor == null) {
            return Collections.emptyList();
        }

        List<AreaNode> outlines, holes;
        // After this branch, outlines have positive and holes negative area, which AreaNode.add
        // asserts.
        if (anchor.area < 0.0) {
            // The largest polygon has a negative area, so we
            // swap the positive and negative polygons, the positive ones become holes.
            outlines = negative;
            holes = positive;

            // Since all are outlines, we must revert the contours (with negative area).
            for (AreaNode area : outlines) {
                area.invert();
            }
            // The holes are inverted, too.
            for (AreaNode area : holes) {
                area.invert();
            }
        } else {
            // The largest polygon has a positive area.
            outlines = positive;
            holes = negative;
        }

        // Sort outlines by ascending area, so each hole is assigned to the smallest outline containing it.
        outlines.sort(Comparator.comparingDouble(p -> p.area));

        // Then we find out how to assign these holes
        hole: for (AreaNode hole : holes) {
            for (AreaNode out : outlines) {
                if (out.add(hole)) {
                    continue hole;
                }
            }
            // A hole contained in no outline is logged and dropped.
            Debug.error("No matching outline for hole!");
        }


        Collection<OrderedPair<PolygonShape, Collection<PolygonShape>>> result = new ArrayList<>(outlines.size());
        // Reverse the order, so the largest outline will be first etc.
        for (ListIterator<AreaNode> iter = outlines.listIterator(outlines.size()); iter.hasPrevious(); ) {
            AreaNode n = iter.previous();
            result.add(OrderedPair.create(n.poly, n.holes));
        }
        return result;
    }
}
