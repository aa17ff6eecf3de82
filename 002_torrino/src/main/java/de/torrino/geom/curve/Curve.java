package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Pair;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Polyline3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * A 2D curve built from {@link Segment}s, possibly consisting of several sub curves.
 * Each segment carries flags telling whether it starts a sub curve and whether it closes it.
 */
public class Curve implements Shape
{
    /** No flags set. */
    @SuppressWarnings("unchecked")
    private static final EnumBitMask<SegmentFlags> NO_FLAGS = EnumBitMask.NONE16.cast(SegmentFlags.class);

    /**
     * A segment of a curve, with its index in the curve and its flags.
     */
    public static class IndexedSegment
    {
        /**
         * Position in the owning list at creation. A transformed copy keeps the index, while a
         * clipped result renumbers from 0.
         */
        private final int segmentIndex;
        @NotNull
        private final Segment segment;
        @NotNull
        private final EnumBitMask<SegmentFlags> flags;

        public IndexedSegment(int segmentIndex, @NotNull Segment segment, @NotNull EnumBitMask<SegmentFlags> flags)
        {
            this.segmentIndex = segmentIndex;
            this.segment = segment;
            this.flags = flags;
        }

        /** @return the index of the segment in its curve */
        public int getSegmentIndex()
        {
            return segmentIndex;
        }

        @NotNull
        public Segment getSegment()
        {
            return segment;
        }

        @NotNull
        public EnumBitMask<SegmentFlags> getFlags()
        {
            return flags;
        }

        public boolean isFlagSet(@NotNull SegmentFlags flag)
        {
            return flags.isSet(flag);
        }

        @Override
        public String toString()
        {
            return segmentIndex + ": " + segment + (isFlagSet(SegmentFlags.Close) ? " (CLOSE)" : "");
        }
    }

    /**
     * Each sub curve begins with a segment flagged Start; its last segment carries Close if it was
     * closed. The list is filled only while a curve is built.
     */
    @NotNull
    private final List<IndexedSegment> segments;
    private final int windingRule;

    /**
     * Creates a curve from the segments of a shape. Moves start sub curves, closes add a
     * linear segment back to the start if necessary.
     * @param shape the shape
     */
    public Curve(@NotNull Shape shape)
    {
        segments = new ArrayList<>();
        final PathIterator it = shape.getPathIterator(null);
        windingRule = it.getWindingRule();
        final double[] c = new double[6];
        IPoint2D start = null;
        IPoint2D current = null;
        // Stays true until the first drawing segment after a move or close, so that segment gets
        // the Start flag.
        boolean startFlag = true;
        for (; !it.isDone(); it.next())
        {
            final int type = it.currentSegment(c);
            Segment segment = null;
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                    start = current = new ImmutablePoint2D(c[0], c[1]);
                    startFlag = true;
                    continue;
                case PathIterator.SEG_LINETO:
                    segment = new LinearSegment(current, new ImmutablePoint2D(c[0], c[1]));
                    break;
                case PathIterator.SEG_QUADTO:
                    segment = new QuadraticSegment(current, c[0], c[1], c[2], c[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    segment = new CubicSegment(current, c[0], c[1], c[2], c[3], c[4], c[5]);
                    break;
                case PathIterator.SEG_CLOSE:
                    if (start == null)
                    {
                        continue;
                    }
                    // Exact comparison: a closing line is added only when the sub curve ends
                    // somewhere other than its start.
                    if (!start.equals(current))
                    {
                        add(new LinearSegment(current, start), startFlag, true);
                    }
                    else if (!segments.isEmpty() && !startFlag)
                    {
                        // the sub curve already ends at its start: mark its last segment
                        final IndexedSegment last = segments.remove(segments.size() - 1);
                        // A startFlag of true means no segment since the last move, so there is
                        // nothing to mark. IndexedSegment has final fields, so the last one is
                        // replaced by a copy with the same index and Close added.
                        segments.add(new IndexedSegment(last.getSegmentIndex(), last.getSegment(), last.getFlags().set(SegmentFlags.Close)));
                    }
                    // Drawing continues from the start point, and the next segment opens a new sub
                    // curve.
                    current = start;
                    startFlag = true;
                    continue;
                default:
                    continue;
            }
            if (current == null)
            {
                // segment without a move: start at the origin like Path2D does not allow; skip
                continue;
            }
            add(segment, startFlag, false);
            startFlag = false;
            current = segment.getEndPoint();
        }
    }

    private Curve(@NotNull List<IndexedSegment> segments, int windingRule)
    {
        this.segments = segments;
        this.windingRule = windingRule;
    }

    private void add(@NotNull Segment segment, boolean start, boolean close)
    {
        EnumBitMask<SegmentFlags> flags = NO_FLAGS;
        if (start)
        {
            flags = flags.set(SegmentFlags.Start);
        }
        if (close)
        {
            flags = flags.set(SegmentFlags.Close);
        }
        // The index equals the segment's position in the list.
        segments.add(new IndexedSegment(segments.size(), segment, flags));
    }

    /**
     * @param shape a shape
     * @return the curve of the shape
     */
    @NotNull
    public static Curve fromShape(@NotNull Shape shape)
    {
        // An existing Curve is returned as it is, not copied.
        return shape instanceof Curve ? (Curve) shape : new Curve(shape);
    }

    /**
     * @param line a line
     * @return a curve consisting of the line
     */
    @NotNull
    public static Curve fromLine(@NotNull Line2D line)
    {
        return new Curve(line);
    }

    /**
     * Creates a curve of {@link ProjectedLinearSegment}s from a 3D polyline, so the 3D
     * origin of each segment is kept.
     * @param polyline the polyline
     * @param projection the projection of the 3D points into the 2D plane of the curve
     * @return the curve, empty if the polyline has less than 2 points
     */
    @NotNull
    public static Curve fromPolyline3D(@NotNull Polyline3D<?> polyline, @NotNull Transformation3D projection)
    {
        final Curve curve = new Curve(new ArrayList<>(), PathIterator.WIND_EVEN_ODD);
        final int n = polyline.size();
        if (n < 2)
        {
            return curve;
        }
        // An open polyline gives n-1 segments. A closed one gives n, the last wrapping via the
        // modulo from the final point to the first: 4 closed points give 4 segments, the last from
        // point 3 to point 0, flagged Close.
        final int count = polyline.isClosed() ? n : n - 1;
        for (int i = 0; i < count; ++i)
        {
            final IPoint3D p0 = polyline.get(i);
            final IPoint3D p1 = polyline.get((i + 1) % n);
            // Each segment keeps its polyline index i together with both 3D points.
            curve.add(new ProjectedLinearSegment(i, projection, p0, p1), i == 0, polyline.isClosed() && i == count - 1);
        }
        return curve;
    }

    /** @return the segments */
    @NotNull
    public List<IndexedSegment> getSegments()
    {
        // A read-only view; callers cannot alter the curve through it.
        return Collections.unmodifiableList(segments);
    }

    /** @return {@code true} if this curve has no segments */
    public boolean isEmpty()
    {
        return segments.isEmpty();
    }

    /** @return the first segment */
    @NotNull
    public IndexedSegment getFirstSegment()
    {
        // Throws IndexOutOfBoundsException on an empty curve, so check isEmpty first.
        return segments.get(0);
    }

    /** @return the last segment */
    @NotNull
    public IndexedSegment getLastSegment()
    {
        return segments.get(segments.size() - 1);
    }

    /** @return the types of segments this curve consists of */
    @NotNull
    public EnumBitMask<Segment.Type> getCurveType()
    {
        EnumBitMask<Segment.Type> result = Segment.Type.NONE;
        for (IndexedSegment s : segments)
        {
            result = result.set(s.getSegment().getType());
        }
        return result;
    }

    /** @return the exact bounds, {@link Bounds2D#INVALID} for an empty curve */
    @NotNull
    public Bounds2D getExactBounds()
    {
        final BoundingBox2D box = new BoundingBox2D();
        for (IndexedSegment s : segments)
        {
            s.getSegment().addExactBounds(box);
        }
        return box.isValid() ? box : Bounds2D.INVALID;
    }

    /** @return the bounds of the control points, {@link Bounds2D#INVALID} for an empty curve */
    @NotNull
    public Bounds2D getControlPolygonBounds()
    {
        final BoundingBox2D box = new BoundingBox2D();
        for (IndexedSegment s : segments)
        {
            s.getSegment().addControlPolygonBounds(box);
        }
        return box.isValid() ? box : Bounds2D.INVALID;
    }

    /**
     * @param transformation a transformation
     * @return a curve with all segments transformed
     */
    @NotNull
    public Curve transformed(@NotNull Transformation2D transformation)
    {
        final List<IndexedSegment> result = new ArrayList<>(segments.size());
        for (IndexedSegment s : segments)
        {
            result.add(new IndexedSegment(s.getSegmentIndex(), s.getSegment().transformed(transformation), s.getFlags()));
        }
        return new Curve(result, windingRule);
    }

    /**
     * @param point a point
     * @return {@code true} if the point lies inside this curve
     */
    public boolean contains(@NotNull IPoint2D point)
    {
        return contains(point.getX(), point.getY());
    }

    /**
     * Calculates the parameters where the infinite line {@code p + s * v} crosses this curve.
     * @param p a point on the line
     * @param v the direction of the line
     * @return the parameters {@code s}, sorted ascending
     */
    @NotNull
    public double[] getIntersectionParametersOfInfiniteLine(@NotNull IPoint2D p, @NotNull IVector2D v)
    {
        // TreeSet sorts and drops exact duplicates, such as a crossing at a joint reported by both
        // adjacent segments.
        final TreeSet<Double> params = new TreeSet<>();
        for (IndexedSegment s : segments)
        {
            // The line is passed as the two points p and p + v, so the second value of each pair
            // is s: 0 at p, 1 at p + v.
            for (DoublePair pair : s.getSegment().getIntersectionParametersWithInfiniteLine(p.getX(), p.getY(), p.getX() + v.getX(), p.getY() + v.getY()))
            {
                params.add(pair.second);
            }
        }
        return params.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * Clips this curve to the inside of the given closed curve.
     * @param clip the clipping curve
     * @return this curve if nothing was clipped, {@code null} if everything was clipped, otherwise the remaining parts
     */
    @Nullable
    public Curve clipTo(@NotNull Curve clip)
    {
        return clipTo(clip, false);
    }

    /**
     * Clips this curve to the inside or outside of the given closed curve.
     * The segments of this curve are split where they cross the clipping curve.
     * @param clip the clipping curve
     * @param outside {@code true} to keep the parts outside of the clipping curve
     * @return this curve if nothing was clipped, {@code null} if everything was clipped, otherwise the remaining parts
     */
    @Nullable
    public Curve clipTo(@NotNull Curve clip, boolean outside)
    {
        final List<IndexedSegment> result = new ArrayList<>();
        boolean removed = false;
        boolean connected = false;
        for (IndexedSegment indexed : segments)
        {
            final Segment segment = indexed.getSegment();
            // collect the parameters where this segment crosses the clipping curve
            final TreeSet<Double> params = new TreeSet<>();
            for (IndexedSegment c : clip.segments)
            {
                for (DoublePair pair : intersect(segment, c.getSegment()))
                {
                    // Hits at the ends are ignored, so no zero-length piece appears at a segment's
                    // start or end.
                    if (pair.first > 0.0 && pair.first < 1.0)
                    {
                        params.add(pair.first);
                    }
                }
            }
            if (indexed.isFlagSet(SegmentFlags.Start))
            {
                connected = false;
            }
            // split into pieces and keep those whose middle is on the wanted side
            Segment rest = segment;
            double restStart = 0.0;
            final List<Segment> pieces = new ArrayList<>();
            for (double t : params)
            {
                // rest covers [restStart, 1] of the original segment, so t is rescaled into rest's
                // own parameter. Cuts at 0.25 and 0.5 split first at 0.25, then at (0.5 - 0.25) /
                // 0.75 = 1/3. This relies on split parameterising both parts linearly.
                final Pair<? extends Segment> split = rest.split((t - restStart) / (1.0 - restStart));
                pieces.add(split.first);
                rest = split.second;
                restStart = t;
            }
            pieces.add(rest);
            for (Segment piece : pieces)
            {
                // A piece has no crossing inside it, so its midpoint decides which side it lies
                // on.
                final boolean inside = clip.contains(piece.getPoint(0.5));
                if (inside != outside)
                {
                    EnumBitMask<SegmentFlags> flags = NO_FLAGS;
                    // A kept piece starts a new sub curve after a sub curve start, a removed piece
                    // or a close.
                    if (!connected)
                    {
                        flags = flags.set(SegmentFlags.Start);
                    }
                    // Kept pieces never carry Close, so a clipped closed sub curve comes out open.
                    result.add(new IndexedSegment(result.size(), piece, flags));
                    connected = true;
                }
                else
                {
                    removed = true;
                    connected = false;
                }
            }
            if (indexed.isFlagSet(SegmentFlags.Close))
            {
                connected = false;
            }
        }
        // Without any removal the original is returned, with its Close flags and indices intact.
        if (!removed)
        {
            return this;
        }
        return result.isEmpty() ? null : new Curve(result, windingRule);
    }

    @NotNull
    private static java.util.Collection<DoublePair> intersect(@NotNull Segment segment, @NotNull Segment other)
    {
        // Callers use only the first value of each pair, the one on segment. Against flattened
        // pieces the second value refers to a piece, not to other.
        if (segment.getType() == Segment.Type.Linear || other.getType() == Segment.Type.Linear)
        {
            return segment.getIntersectionParameters(other);
        }
        // two curved segments: intersect with the flattened other segment
        final List<DoublePair> result = new ArrayList<>();
        final double[] c = new double[6];
        IPoint2D last = null;
        final Rectangle2D b = other.getBounds2D();
        // Flatness is 1e-6 of the diagonal of other's bounds. MIN_NORMAL keeps it above zero when
        // those bounds have no extent.
        for (PathIterator it = new FlatteningPathIterator(other.getPathIterator(), 1e-6 * Math.max(Math.hypot(b.getWidth(), b.getHeight()), Double.MIN_NORMAL)); !it.isDone(); it.next())
        {
            it.currentSegment(c);
            final IPoint2D p = new ImmutablePoint2D(c[0], c[1]);
            // Repeated points are skipped, so no zero-length line is intersected.
            if (last != null && !last.equals(p))
            {
                result.addAll(segment.getIntersectionParameters(new LinearSegment(last, p)));
            }
            last = p;
        }
        return result;
    }

    // === Shape === //

    @Override
    public Rectangle getBounds()
    {
        return getBounds2D().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D()
    {
        final Bounds2D bounds = getExactBounds();
        // An empty curve yields an empty rectangle at the origin.
        return bounds.isValid() ? bounds.toRectangle() : new Rectangle2D.Double();
    }

    @Override
    public boolean contains(double x, double y)
    {
        // Builds a fresh path on each call, so the cost grows with the segment count.
        return Path2D.contains(getPathIterator(null), x, y);
    }

    @Override
    public boolean contains(Point2D p)
    {
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h)
    {
        return Path2D.intersects(getPathIterator(null), x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r)
    {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h)
    {
        return Path2D.contains(getPathIterator(null), x, y, w, h);
    }

    @Override
    public boolean contains(Rectangle2D r)
    {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at)
    {
        // Capacity is at least 1, even for an empty curve.
        final Path2D.Double path = new Path2D.Double(windingRule, Math.max(1, 2 * segments.size()));
        final double[] coords = new double[6];
        IPoint2D current = null;
        for (IndexedSegment s : segments)
        {
            final Segment segment = s.getSegment();
            final IPoint2D start = segment.getStartPoint();
            // A move is written at a Start flag, after a close, or where a segment does not begin
            // exactly where the previous one ended.
            if (s.isFlagSet(SegmentFlags.Start) || current == null || !current.equals(start))
            {
                path.moveTo(start.getX(), start.getY());
            }
            final int n = segment.fillCoords(coords);
            switch (segment.getType())
            {
                case Linear:
                    // A line needs only its end point, taken from the last two of the n filled
                    // values.
                    path.lineTo(coords[n - 2], coords[n - 1]);
                    break;
                case Quadratic:
                    path.quadTo(coords[0], coords[1], coords[2], coords[3]);
                    break;
                default:
                    path.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                    break;
            }
            current = segment.getEndPoint();
            if (s.isFlagSet(SegmentFlags.Close))
            {
                path.closePath();
                // Forces a move before the next segment.
                current = null;
            }
        }
        return path.getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness)
    {
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }

    @Override
    public String toString()
    {
        return String.format("Curve(%d segments)", segments.size());
    }
}
