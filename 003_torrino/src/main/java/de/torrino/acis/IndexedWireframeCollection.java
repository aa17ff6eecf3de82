/*
 * Gathers points, line wires and polyline loops, storing each distinct point once and letting
 * wires refer to points by index. Points are transformed by the current transform as they are
 * added, deduplicated through a map, and numbered in insertion order, so an index equals the
 * point's position in getPoints(). Line wires go into a set, so duplicates collapse; loops are
 * kept in a list in insertion order. Callers that use a transform set it, add geometry, then unset
 * it before setting another.
 */
package de.torrino.acis;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.entities.AcisPoint;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.HashCoderMap;
import de.torrino.geom.Accuracy;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of Points, Lines and Loops. Points are stored in an indexed list and referenced from the Wires by
 * their index.
 */
public class IndexedWireframeCollection
{
    /**
     * Empty arrays passed to toArray only to give the result its element type.
     */
    private static final IPoint3D[] EMPTY_POINT_ARRAY = new IPoint3D[0];
    private static final Wire[] EMPTY_WIRE_ARRAY = new Wire[0];

    /**
     * Indexes refer into the array returned by getPoints(), which must be the array passed to
     * getPoints(points).
     */
    public interface Wire
    {
        @NotNull
        int[] getIndexes();

        @NotNull
        IPoint3D[] getPoints(@NotNull IPoint3D[] points);

        int getNumberPoints();

        @NotNull
        AcColor getColor();
    }

    /**
     * Endpoints are stored in ascending order, so a segment and its reverse are the same wire.
     */
    private static class LineWire implements Wire
    {
        private final int startIndex;
        private final int endIndex;
        @NotNull
        private final AcColor color;

        public LineWire(final int startIndex, final int endIndex, @NotNull final AcColor color)
        {
            // Example: (5, 2) is stored as start 2, end 5, the same as (2, 5).
            if (startIndex < endIndex)
            {
                this.startIndex = startIndex;
                this.endIndex = endIndex;
            }
            else
            {
                this.startIndex = endIndex;
                this.endIndex = startIndex;
            }
            this.color = color;
        }

        @Override
        @NotNull
        public AcColor getColor()
        {
            return this.color;
        }

        public int getStartIndex()
        {
            return startIndex;
        }

        public int getEndIndex()
        {
            return endIndex;
        }

        @NotNull
        public IPoint3D getStartPoint(@NotNull final IPoint3D[] points)
        {
            return points[startIndex];
        }

        @NotNull
        public IPoint3D getEndPoint(@NotNull final IPoint3D[] points)
        {
            return points[endIndex];
        }

        @Override
        @NotNull
        public int[] getIndexes()
        {
            // A wire whose ends share an index collapses to a single point.
            return (startIndex == endIndex) ? new int[] {this.startIndex} : new int[] {this.startIndex, this.endIndex};
        }

        @Override
        @NotNull
        public IPoint3D[] getPoints(@NotNull IPoint3D[] points)
        {
            return (startIndex == endIndex) ? new IPoint3D[] {getStartPoint(points)} :
                   new IPoint3D[] {getStartPoint(points), getEndPoint(points)};
        }

        @Override
        public int getNumberPoints()
        {
            return (startIndex == endIndex) ? 1 : 2;
        }

        /**
         * Colour takes no part in equality, so when the same segment is added twice in different
         * colours the set keeps the first one.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            LineWire lineWire = (LineWire) o;

            if (endIndex != lineWire.endIndex)
            {
                return false;
            }
            //noinspection RedundantIfStatement
            if (startIndex != lineWire.startIndex)
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            // Example: indexes (2, 5) give 31 * 2 + 5 = 67.
            return 31 * startIndex + endIndex;
        }
    }

    /**
     * Polyline over point indexes; closed loops repeat the first point at the end.
     */
    private static class LoopWire implements Wire
    {
        @NotNull
        private final int[] indexes;
        private final boolean closed;
        @NotNull
        private final AcColor color;

        private LoopWire(@NotNull final int[] indexes, final boolean closed, @NotNull final AcColor color)
        {
            this.indexes = indexes;
            this.closed = closed;
            this.color = color;
        }

        @NotNull
        @Override
        public AcColor getColor()
        {
            return color;
        }

        @NotNull
        @Override
        public int[] getIndexes()
        {
            // Example: indexes {3, 7, 9} closed give {3, 7, 9, 3}; open they stay {3, 7, 9}.
            final int[] result = new int[closed ? indexes.length + 1 : indexes.length];
            System.arraycopy(indexes, 0, result, 0, indexes.length);
            if (closed)
            {
                result[indexes.length] = result[0];
            }
            return result;
        }

        @NotNull
        @Override
        public IPoint3D[] getPoints(@NotNull final IPoint3D[] points)
        {
            final IPoint3D[] result = new IPoint3D[closed ? indexes.length + 1 : indexes.length];
            // Each slot is written independently, so the backward order does not change the
            // result.
            for (int i = indexes.length - 1; i >= 0; i--)
            {
                result[i] = points[indexes[i]];
            }
            if (closed)
            {
                result[indexes.length] = result[0];
            }
            return result;
        }

        @Override
        public int getNumberPoints()
        {
            // Counts the repeated closing point, matching the array lengths above.
            return closed ? indexes.length + 1 : indexes.length;
        }
    }

    /**
     * Position in this list is the point's index; entries are only ever appended.
     */
    private final List<IPoint3D> points = new LinkedList<>();
    /**
     * Lookup follows IPoint3D.HASH_CODER, so points that coder treats as equal share one index.
     */
    private final Map<IPoint3D, Integer> pointToIndex = new HashCoderMap<>(IPoint3D.HASH_CODER);
    @NotNull
    private final Set<LineWire> wires = new HashSet<>();
    @NotNull
    private final List<LoopWire> loops = new LinkedList<>();
    @NotNull
    private final Accuracy accuracy;
    /**
     * Applied to each point as it is added; points already added keep the coordinates they were
     * stored with.
     */
    @NotNull
    private Transformation3D transform = Transformation3D.IDENTITY;

    public IndexedWireframeCollection(@NotNull final Accuracy accuracy)
    {
        this.accuracy = accuracy;
    }

    private int addPointInternally(@NotNull final IPoint3D point)
    {
        // Example: first point gets 0, a new second point 1, and the first point again returns 0
        // without growing the list.
        Integer result = pointToIndex.get(point);
        if (result == null)
        {
            result = points.size();
            pointToIndex.put(point, result);
            points.add(point);
        }
        return result;
    }

    public int addPoint(@NotNull final IPoint3D point)
    {
        // The transform is applied before the lookup, so deduplication compares transformed
        // coordinates.
        return addPointInternally(transform.mult(point));
    }

    public int addPoint(@NotNull final AcisPoint point)
    {
        return addPointInternally(point.getTransformedLocation(this.transform));
    }

    public void setTransform(@Nullable final Transformation3D transform)
    {
        // A second non-identity transform only logs an error and still replaces the first; null
        // resets to identity.
        if (this.transform != Transformation3D.IDENTITY)
        {
            Debug.error("Only one transform allowed!");
        }
        this.transform = (transform == null) ? Transformation3D.IDENTITY : transform;
    }

    @NotNull
    public Accuracy getAccuracy()
    {
        return accuracy;
    }

    public void unsetTransform()
    {
        this.transform = Transformation3D.IDENTITY;
    }

    public void addWire(final int startIndex, final int endIndex, @NotNull final AcColor color)
    {
        // Indexes must be ones returned by addPoint; they are not checked here, and a bad one
        // fails only when points are fetched.
        this.wires.add(new LineWire(startIndex, endIndex, color));
    }

    public void addWire(@NotNull final AcisPoint startPoint, @NotNull final AcisPoint endPoint, @NotNull final AcColor color)
    {
        addWire(addPoint(startPoint), addPoint(endPoint), color);
    }

    public void addWire(@NotNull final IPoint3D startPoint, @NotNull final IPoint3D endPoint, @NotNull final AcColor color)
    {
        addWire(addPoint(startPoint), addPoint(endPoint), color);
    }

    public void addLoop(@NotNull final int[] indexes, final boolean closeIt, @NotNull final AcColor color)
    {
        // The same index rule as addWire applies to every entry of the array.
        this.loops.add(new LoopWire(indexes, closeIt, color));
    }

    public void addLoop(@NotNull final IPoint3D[] points, final boolean closeIt, @NotNull final AcColor color)
    {
        final int[] indexes = new int[points.length];
        for (int i = 0; i < points.length; i++)
        {
            indexes[i] = addPoint(points[i]);
        }
        addLoop(indexes, closeIt, color);
    }

    @NotNull
    public IPoint3D[] getPoints()
    {
        return this.points.toArray(EMPTY_POINT_ARRAY);
    }

    @NotNull
    public Wire[] getWires()
    {
        // Line wires come first, in the set's iteration order, then loops in the order they were
        // added.
        final List<Wire> result = new ArrayList<>(this.wires.size() + this.loops.size());
        result.addAll(this.wires);
        result.addAll(this.loops);
        return result.toArray(EMPTY_WIRE_ARRAY);
    }

    @NotNull
    public Map<AcColor, List<Wire>> getWiresByColor()
    {
        final Map<AcColor, List<Wire>> result = new HashMap<>();
        for (final Wire wire : getWires())
        {
            // Wires are grouped by AcColor equality; each list keeps the order of getWires().
            result.computeIfAbsent(wire.getColor(), color -> new LinkedList<>()).add(wire);
        }
        return result;

    }

    /**
     * Adds every stored point, including ones no wire uses, after applying trafo; the return value
     * counts lines plus loops.
     */
    public int addToBounds(@NotNull final VariableBounds3D v3D, @NotNull final Transformation3D trafo)
    {
        for (final IPoint3D point : points)
        {
            v3D.add(trafo.mult(point));
        }
        return wires.size() + loops.size();
    }

    /**
     * Timing run: adds random points, 20000000 unless the first argument gives a count, and prints
     * the elapsed milliseconds.
     */
    public static void main(String[] args)
    {
        final int numberPoints;
        if (args.length == 0)
        {
            numberPoints = 20000000;
        }
        else
        {
            numberPoints = Integer.parseInt(args[0]);
        }
        final IndexedWireframeCollection wfc = new IndexedWireframeCollection(Accuracy.fromCircleSegments(36));
        final long start = System.currentTimeMillis();
        for (int i = 0; i < numberPoints; i++)
        {
            wfc.addPoint(new ImmutablePoint3D(Math.random(), Math.random(), Math.random()));
        }
        System.out.printf("Duration for %d points: %d ms", numberPoints, System.currentTimeMillis() - start);

    }
}
