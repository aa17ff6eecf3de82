/*
 * Records, for evenly spaced z planes between minZ and maxZ, the xy extent of points and line
 * crossings projected onto each plane, then reads those extents back as chains of (bound, distance
 * along z) points. addPoint and addLine feed the shared layerBounds array through add, which
 * creates a plane's LayerBounds on its first point. getOptimalViewpoint and
 * getConvexMinMaxXPolygon turn each bound into a doubly linked LinkedPoint chain and prune it with
 * cleanup to a one-way-turning, outward-moving part. getOptimalViewpoint then walks the pruned min
 * and max chains to pick a position and opening angle per axis.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of an arbitrary model preprojected onto a number of layers along the z axis.
 * Can be used to determine the optimal viewpoint, i.e. the ones with the smallest rectangular bounds on the
 * screen.
 *
 */
public class ZLayeredBounds {
    private final double minZ;
    private final double maxZ;
    private final double deltaZ;
    /**
     * Entry i holds the bounds on the plane z = minZ + i * deltaZ, so numLayers layers need
     * numLayers + 1 entries; an entry stays null until a point lands on its plane.
     */
    private final LayerBounds[] layerBounds;

    /**
     * Turns a chain node into an immutable point whose y is the node's second coordinate, which in
     * the chains is a z distance rather than a screen y.
     */
    private static final Function1<IPoint2D, LinkedPoint> LINKED_POINT_TO_POINT =
            new Function1<IPoint2D, LinkedPoint>() {
                @Override
                public IPoint2D apply(LinkedPoint p) {
                    return new ImmutablePoint2D(p.x, p.y);
                }
            };

    public ZLayeredBounds(double minZ, double maxZ, int numLayers) {
        double deltaZ = maxZ - minZ;
        // deltaz has to be positive:
        if (deltaZ <= 0) {
            throw new IllegalArgumentException("maxZ has to be greater than minZ!");
        }
        if (numLayers <= 0) {
            throw new IllegalArgumentException("numLayers has to be positive!");
        }

        this.minZ = minZ;
        // Widening maxZ by a tiny fraction of the range keeps a point at exactly the given maxZ
        // below the top index: with minZ 0, maxZ 10 and 5 layers, deltaZ is 2.00000002 and z = 10
        // gives floor(4.99999995) = 4, so it is still recorded on planes 4 and 5.
        this.maxZ = maxZ + deltaZ * 1e-8;
        this.deltaZ = (this.maxZ - this.minZ) / numLayers;
        this.layerBounds = new LayerBounds[numLayers + 1];
    }

    public double getMinZ() {
        return minZ;
    }

    public double getMaxZ() {
        return maxZ;
    }

    /**
     * Adds a point with its orthographic z projection.
     * @param v the point to add
     * @return the layer index of the added point
     */
    public int addPoint(@NotNull IPoint3D v) {
        // A point between planes levelZ and levelZ + 1 is recorded on both; for the setup above, z
        // = 5 gives level 2 and lands on planes 2 and 3. Points below minZ or at or above the
        // widened maxZ are not recorded at all; only their returned index is clamped to 0 or
        // numLayers - 1.
        int levelZ = (int) Math.floor((v.getZ() - minZ) / deltaZ);
        if (levelZ < 0) levelZ = 0;
        else if (levelZ >= layerBounds.length - 1) levelZ = layerBounds.length - 2;
        else {
            add(levelZ, v.getX(), v.getY());
            add(levelZ + 1, v.getX(), v.getY());
        }
        return levelZ;
    }

    /**
     * Adds a line specified by two end points and its projection.
     * @param a the first endpoint
     * @param b the second endpoint
     */
    public void addLine(@NotNull IPoint3D a, @NotNull IPoint3D b) {
        if (a.getZ() > b.getZ()) {
            addLine(b, a);
        }
        // Each endpoint is recorded on the two planes enclosing it; the loop below adds the
        // segment's crossing with each plane from levelA + 1 to levelB.
        int levelA = addPoint(a);
        int levelB = addPoint(b);
        // Equal levels need nothing more: both endpoints sit between the same two planes, and the
        // box of their projections already contains every point of the segment.
        if (levelA != levelB) {   // not on the same level
            double x = a.getX();
            double y = a.getY();
            double z = a.getZ();
            double dx = b.getX() - a.getX();
            double dy = b.getY() - a.getY();
            double dz = b.getZ() - a.getZ();
            for (int i = levelA + 1; i <= levelB; ++i) {
                // Linear interpolation along the segment; dz is nonzero here because different
                // levels imply different z. Taking minZ 0 and deltaZ 2, a = (0, 0, 1) and b = (4,
                // 0, 5) give levels 0 and 2, with crossings x = 1 on plane 1 (z = 2) and x = 3 on
                // plane 2 (z = 4).
                double z1 = minZ + i * deltaZ;
                double z2 = z1 - z;
                double x1 = x + z2 * dx / dz;
                double y1 = y + z2 * dy / dz;
                add(i, x1, y1);
            }
        }
    }

    private void add(int level, double x, double y) {
        // The first point on a plane seeds its min and max; later points only widen them.
        LayerBounds current = layerBounds[level];
        if (current != null) {
            current.add(x, y);
        } else {
            current = new LayerBounds(x, y, minZ + level * deltaZ);
            layerBounds[level] = current;
        }
    }

    /**
     * Returns null when the viewpoint is not strictly below maxZ for the top case or strictly
     * above minZ otherwise, or when no plane holds data. The x position and angle come from the
     * min/max x chains, the y position and angle from the min/max y chains.
     */
    @Nullable
    public PointAngle getOptimalViewpoint(double viewpointZ, boolean useTop) {
        if (useTop) {
            if (viewpointZ >= maxZ) return null;
        } else {
            if (viewpointZ <= minZ) return null;
        }

        // build up the mins and maxes relative to the given viewpoint
        LinkedPoint minX = null;
        LinkedPoint maxX = null;
        LinkedPoint minY = null;
        LinkedPoint maxY = null;
        // In both branches each chain ends up ordered by increasing relZ: the top branch prepends
        // from the highest plane down, so plane 0 ends up first, while the bottom branch prepends
        // from plane 0 up, since there relZ = viewpointZ - z grows toward the low planes.
        if (useTop) {
            for (int i = layerBounds.length - 1; i >= 0; --i) {
                LayerBounds layerBounds = this.layerBounds[i];
                if (layerBounds != null) {
                    double relZ = layerBounds.z - viewpointZ;
                    minX = prependPoint(layerBounds.minX, relZ, minX);
                    minY = prependPoint(layerBounds.minY, relZ, minY);
                    maxX = prependPoint(layerBounds.maxX, relZ, maxX);
                    maxY = prependPoint(layerBounds.maxY, relZ, maxY);
                }
            }
        } else {
            for (LayerBounds layerBounds : this.layerBounds) {
                if (layerBounds != null) {
                    double relZ = viewpointZ - layerBounds.z;
                    minX = prependPoint(layerBounds.minX, relZ, minX);
                    minY = prependPoint(layerBounds.minY, relZ, minY);
                    maxX = prependPoint(layerBounds.maxX, relZ, maxX);
                    maxY = prependPoint(layerBounds.maxY, relZ, maxY);
                }
            }
        }
        // All four chains are filled in the same iterations, so checking one covers the rest.
        if (minX == null) return null;
        // and now cleanup the polygons
        cleanup(minX, false);
        cleanup(minY, false);
        cleanup(maxX, true);
        cleanup(maxY, true);
        // x and y are searched independently; each search starts at the largest-relZ end of the
        // min chain and the head of the max chain.
        PositionAngle bestX = determineOptimum(minX, maxX);
        PositionAngle bestY = determineOptimum(minY, maxY);
        return new PointAngle(bestX.pos, bestY.pos, bestX.angleRadians, bestY.angleRadians);
    }

    /**
     * Uses each plane's absolute z as second coordinate and skips cleanup, so it returns every
     * recorded min and max x, ordered from the lowest to the highest plane, or null when nothing
     * was added.
     */
    public Pair<List<IPoint2D>> getMinMaxXPolygon() {
        LinkedPoint minPoints = null;
        LinkedPoint maxPoints = null;
        for (int i = layerBounds.length - 1; i >= 0; --i) {
            LayerBounds layerBounds = this.layerBounds[i];
            if (layerBounds != null) {
                final double relZ = layerBounds.z;
                minPoints = prependPoint(layerBounds.minX, relZ, minPoints);
                maxPoints = prependPoint(layerBounds.maxX, relZ, maxPoints);
            }
        }
        if (minPoints == null) return null;
        return Pair.<List<IPoint2D>>createPair(Types.map(minPoints.iterator(), LINKED_POINT_TO_POINT),
                Types.map(maxPoints.iterator(), LINKED_POINT_TO_POINT));
    }

    /**
     * Builds and prunes the x chains as getOptimalViewpoint does, but returns them as point lists
     * instead of searching them; null when nothing was added.
     */
    public Pair<List<IPoint2D>> getConvexMinMaxXPolygon(double viewZ, boolean onTop) {
        LinkedPoint minPoints = null;
        LinkedPoint maxPoints = null;
        if (onTop) {
            for (int i = layerBounds.length - 1; i >= 0; --i) {
                LayerBounds layerBounds = this.layerBounds[i];
                if (layerBounds != null) {
                    final double relZ = layerBounds.z - viewZ;
                    minPoints = prependPoint(layerBounds.minX, relZ, minPoints);
                    maxPoints = prependPoint(layerBounds.maxX, relZ, maxPoints);
                }
            }
        } else {
            for (LayerBounds layerBounds : this.layerBounds) {
                if (layerBounds != null) {
                    final double relZ = viewZ - layerBounds.z;
                    minPoints = prependPoint(layerBounds.minX, relZ, minPoints);
                    maxPoints = prependPoint(layerBounds.maxX, relZ, maxPoints);
                }
            }
        }
        if (minPoints == null) return null;
        // and now cleanup the polygons
        cleanup(minPoints, false);
        cleanup(maxPoints, true);

        // transform the result polygons
        final Transformation2D trafo;
        // The chains hold distances from viewZ; the top case shifts them by viewZ in y, while the
        // bottom case combines that shift with a mirror of y because relZ was measured there as
        // viewZ - z.
        if (onTop) trafo = TrafoUtil.createTranslation2D(0, viewZ);
        else trafo = TrafoUtil.createTranslation2D(0, viewZ).mult(TrafoUtil.createScaling2D(1, -1));
        return Pair.createPair(Types.map(minPoints, new Function1<IPoint2D, LinkedPoint>() {
                    @Override
                    public IPoint2D apply(LinkedPoint p) {
                        return trafo.mult(LINKED_POINT_TO_POINT.apply(p));
                    }
                }),
                Types.map(maxPoints, new Function1<IPoint2D, LinkedPoint>() {
                    @Override
                    public IPoint2D apply(LinkedPoint p) {
                        return trafo.mult(LINKED_POINT_TO_POINT.apply(p));
                    }
                }));
    }

    /**
     * Only planes that received at least one point.
     */
    public List<LayerBounds> getLayerBounds() {
        return Types.filter(layerBounds, Types.NOT_NULL);
    }

    public boolean isValid() {
        return Types.any(layerBounds, Types.NOT_NULL);
    }

    /**
     * The min chain's tail is found by walking to its end, since the chain head is all the caller
     * holds.
     */
    private static PositionAngle determineOptimum(LinkedPoint startMinPoints, LinkedPoint startMaxPoints) {
        return determineOptimumDownUp(startMinPoints.last(), startMaxPoints);
    }

    private static PositionAngle determineOptimumDownUp(@NotNull LinkedPoint minPoints, @NotNull LinkedPoint maxPoints) {
        // Each step computes the balanced position for the current pair. The min node moves one
        // step toward smaller relZ when the doubled angle of its edge to the predecessor is below
        // the current angle; otherwise the max node moves one step toward larger relZ when the
        // doubled angle of its edge to the successor exceeds it. When neither move applies, the
        // current pair is the result.
        PositionAngle current = getOptimalPosition(minPoints, maxPoints);
        LinkedPoint prevPoint = minPoints.prev;
        if (prevPoint != null) {
            double otherCurrent = 2 * Math.atan((prevPoint.x - minPoints.x) / (minPoints.y - prevPoint.y));
            if (otherCurrent < current.angleRadians) return determineOptimumDownUp(prevPoint, maxPoints);
        }
        LinkedPoint nextPoint = maxPoints.next;
        if (nextPoint != null) {
            double otherCurrent = 2 * Math.atan((nextPoint.x - maxPoints.x) / (nextPoint.y - maxPoints.y));
            if (otherCurrent > current.angleRadians) return determineOptimumDownUp(minPoints, nextPoint);
        }
        return current;
    }

    private static PositionAngle getOptimalPosition(@NotNull LinkedPoint minPoints, @NotNull LinkedPoint maxPoints) {
        // pos balances both half-angles, so (pos - min.x) / min.y equals (max.x - pos) / max.y.
        // With min (-1, 1) and max (3, 3), pos = 0, both tangents are 1, and the returned full
        // angle is 2 * atan(1) = pi / 2.
        double pos = (minPoints.x * maxPoints.y + minPoints.y * maxPoints.x) / (minPoints.y + maxPoints.y);
        return new PositionAngle(pos, 2 * Math.atan((pos - minPoints.x) / minPoints.y));
    }

    /**
     * Chains are built back to front; the new node becomes the head and the old head gets its back
     * link, so cleanup and the search can walk both ways.
     */
    @NotNull
    private static LinkedPoint prependPoint(double x, double y, @Nullable LinkedPoint next) {
        LinkedPoint nextPoint = new LinkedPoint(x, y);
        nextPoint.next = next;
        if (next != null) next.prev = nextPoint;
        return nextPoint;
    }

    /**
     * The first pass unlinks interior nodes with a wrong-signed turn and steps back to recheck the
     * predecessor, whose neighbours just changed; head and tail always stay, so the caller's head
     * reference remains valid. The second pass keeps nodes from the head only while x keeps moving
     * outward (decreasing for a min chain, increasing for a max chain) and cuts the chain at the
     * first node that does not.
     */
    private static void cleanup(@NotNull LinkedPoint firstPoint, boolean countToMaximum) {
        LinkedPoint point = firstPoint;
        while (point != null) {
            // A removed node keeps its own links, so point.prev still names the node before it.
            if (point.checkAndRemove(countToMaximum) && point.prev != null) {
                point = point.prev;
            } else {
                point = point.next;
            }
        }
        // and cutoff outliers
        point = firstPoint;
        LinkedPoint nextPoint = point.next;
        while (nextPoint != null) {
            double deltaX = nextPoint.x - point.x;
            if (countToMaximum ? deltaX > 0 : deltaX < 0) // still moving outward
            {
                point = nextPoint;
            } else // we have to remove this rest
            {
                // This one link drops the rest; later nodes keep stale links but are no longer
                // reachable from the head.
                point.next = null;
                break;
            }
            nextPoint = point.next;
        }
    }

    /**
     * Doubly linked chain node whose x is a bound value and y the z distance stored with it;
     * iteration follows next links from this node.
     */
    private static class LinkedPoint implements Iterable<LinkedPoint> {
        private final double x;
        private final double y;
        private LinkedPoint prev;
        private LinkedPoint next;

        private LinkedPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Unlinks this node and returns true unless the turn prev, this, next is strictly positive
         * for a max chain or strictly negative for a min chain; collinear nodes are removed in
         * both. For prev (0, 0), this (1, 1), next (1, 2) the cross product is 1, so the node
         * stays in a max chain and is removed from a min chain.
         */
        public boolean checkAndRemove(boolean countToMaximum) {
            if (prev == null || next == null) {
                return false;
            }
            // calculate right dir
            double dx1 = x - prev.x;
            double dy1 = y - prev.y;
            double dx2 = next.x - x;
            double dy2 = next.y - y;
            // cross product
            double cross = dx1 * dy2 - dy1 * dx2;
            if (countToMaximum ? cross > 0 : cross < 0) {
                return false;
            } else {
                prev.next = next;
                next.prev = prev;
                return true;
            }
        }

        /**
         * Recursive walk to the tail, one call per following node.
         */
        @NotNull
        public LinkedPoint last() {
            return next == null ? this : next.last();
        }

        @NotNull
        @Override
        public Iterator<LinkedPoint> iterator() {
            return new Iterator<LinkedPoint>() {
                private LinkedPoint nextPoint = LinkedPoint.this;

                @Override
                public boolean hasNext() {
                    return nextPoint != null;
                }

                @Override
                public LinkedPoint next() {
                    LinkedPoint p = nextPoint;
                    nextPoint = p.next;
                    return p;
                }

                @Override
                public void remove() {
                    if (nextPoint.next != null) {
                        nextPoint.next.prev = nextPoint.prev;
                    }
                    if (nextPoint.prev != null) {
                        nextPoint.prev.next = nextPoint.next;
                    }
                }
            };
        }

        /**
         * Number of nodes from this one to the tail, counted recursively.
         */
        public int count() {
            return next == null ? 1 : 1 + next.count();
        }
    }

    /**
     * Axis-aligned xy extent of everything recorded on the plane at height z; minX <= maxX and
     * minY <= maxY hold because a plane starts with equal min and max.
     */
    public static class LayerBounds {
        private final double z;
        double minX;
        double maxX;
        double minY;
        double maxY;

        private LayerBounds(double x, double y, double z) {
            this.maxX = this.minX = x;
            this.maxY = this.minY = y;
            this.z = z;
        }

        private void add(double x, double y) {
            // An else suffices: since min never exceeds max, one value cannot be both below minX
            // and above maxX.
            if (x < minX) {
                minX = x;
            } else if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            } else if (y > maxY) {
                maxY = y;
            }
        }

        public double getZ() {
            return z;
        }

        public double getMinX() {
            return minX;
        }

        public double getMaxX() {
            return maxX;
        }

        public double getMinY() {
            return minY;
        }

        public double getMaxY() {
            return maxY;
        }
    }

    /**
     * Candidate x or y position together with the full opening angle getOptimalPosition computed
     * for it.
     */
    private static class PositionAngle {
        final double pos;
        final double angleRadians;

        private PositionAngle(double pos, double angleRadians) {
            this.pos = pos;
            this.angleRadians = angleRadians;
        }
    }

    /**
     * Result of getOptimalViewpoint; x and y come from separate searches, each with its own angle.
     */
    public static class PointAngle {
        private final double x;
        private final double y;
        private final double angleRadiansX;
        private final double angleRadiansY;

        public PointAngle(double x, double y, double angleRadiansX, double angleRadiansY) {
            this.x = x;
            this.y = y;
            this.angleRadiansX = angleRadiansX;
            this.angleRadiansY = angleRadiansY;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getAngleRadiansX() {
            return angleRadiansX;
        }

        public double getAngleRadiansY() {
            return angleRadiansY;
        }
    }
}
