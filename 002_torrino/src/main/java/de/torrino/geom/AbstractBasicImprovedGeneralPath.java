/*
 * Keeps all segments in one Path2D.Double and passes drawing, hit-testing and bounds calls
 * straight to it, adding guards so that closing never repeats and appending to an empty path never
 * connects. Segment count, definition points, start point and last segment type are not cached;
 * each call walks a fresh PathIterator over the whole path. rebuild swaps the path field for a new
 * Path2D, either merging moves that land on the current point or dropping non-finite segments and
 * moves with nothing after them. The path field is the only state; the copy constructor clones it,
 * so the two objects do not share segments.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Basic implementation of {@link GeneralShape}, storing its segments in a {@link Path2D.Double}.
 */
abstract class AbstractBasicImprovedGeneralPath implements GeneralShape
{
    private static final int DEFAULT_CAPACITY = 20;

    @NotNull
    private Path2D.Double path;

    /** Creates an empty path with even-odd winding. */
    protected AbstractBasicImprovedGeneralPath()
    {
        this(Winding.EvenOdd);
    }

    protected AbstractBasicImprovedGeneralPath(@NotNull Winding winding)
    {
        this(winding, DEFAULT_CAPACITY);
    }

    protected AbstractBasicImprovedGeneralPath(@NotNull Winding winding, int initialCapacity)
    {
        // Clamping to at least 1 keeps a zero or negative capacity from reaching Path2D.
        path = new Path2D.Double(winding.getJavaConstant(), Math.max(1, initialCapacity));
    }

    protected AbstractBasicImprovedGeneralPath(@NotNull Shape shape)
    {
        path = new Path2D.Double(shape);
    }

    protected AbstractBasicImprovedGeneralPath(@NotNull AbstractBasicImprovedGeneralPath other)
    {
        // Path2D.clone copies the segment arrays, so later changes to either path leave the other
        // unchanged.
        path = (Path2D.Double) other.path.clone();
    }

    @Override
    public void moveTo(double x, double y)
    {
        path.moveTo(x, y);
    }

    @Override
    public void lineTo(double x, double y)
    {
        path.lineTo(x, y);
    }

    @Override
    public void quadTo(double x1, double y1, double x2, double y2)
    {
        path.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3)
    {
        path.curveTo(x1, y1, x2, y2, x3, y3);
    }

    @Override
    public void closePath()
    {
        // closing an empty path or closing twice adds nothing
        if (!isEmpty() && lastSegmentType() != PathIterator.SEG_CLOSE)
        {
            path.closePath();
        }
    }

    @Override
    public void append(@NotNull PathIterator pathIterator, boolean connect)
    {
        // Path2D refuses a first segment other than a move, so an initial line is turned into a move
        if (isEmpty())
        {
            connect = false;
        }
        path.append(pathIterator, connect);
    }

    @Override
    public boolean isEmpty()
    {
        // Path2D has no current point only while it holds no segments, so this tests for an empty
        // path.
        return path.getCurrentPoint() == null;
    }

    @Override
    public void reset()
    {
        path.reset();
    }

    @Override
    public void adjustSize()
    {
        path.trimToSize();
    }

    @Override
    @NotNull
    public Winding getWindingRule()
    {
        return Winding.fromJavaConstant(path.getWindingRule());
    }

    @Override
    public void setWindingRule(@NotNull Winding winding)
    {
        path.setWindingRule(winding.getJavaConstant());
    }

    @Override
    public int getNumSegments()
    {
        int count = 0;
        // Every segment counts, including each SEG_CLOSE.
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next())
        {
            ++count;
        }
        return count;
    }

    @Override
    public int getNumberDefinitionPoints()
    {
        // Six slots fit the three points of a cubic segment, the largest segment type.
        final double[] coords = new double[6];
        int count = 0;
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next())
        {
            count += GeometryTool.getNumberOfPoints(it.currentSegment(coords));
        }
        return count;
    }

    @Override
    @Nullable
    public IPoint2D getCurrentPoint2D()
    {
        final Point2D p = path.getCurrentPoint();
        return p == null ? null : new ImmutablePoint2D(p);
    }

    @Override
    @Nullable
    public IPoint2D getStartPoint2D()
    {
        final double[] coords = new double[6];
        IPoint2D start = null;
        // The result is the last move seen, so it is the start of the final sub path: moveTo(0,0),
        // lineTo(1,0), moveTo(5,5), lineTo(6,5) gives (5,5); a path without a move gives null.
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next())
        {
            if (it.currentSegment(coords) == PathIterator.SEG_MOVETO)
            {
                start = new ImmutablePoint2D(coords[0], coords[1]);
            }
        }
        return start;
    }

    @Override
    public void transform(@NotNull AffineTransform transform)
    {
        path.transform(transform);
    }

    @Override
    public boolean isSane()
    {
        final double[] coords = new double[6];
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next())
        {
            // n is twice the point count, so only the slots this segment filled are checked and
            // stale values left in coords by an earlier, longer segment are ignored.
            final int n = 2 * GeometryTool.getNumberOfPoints(it.currentSegment(coords));
            for (int i = 0; i < n; ++i)
            {
                if (!Double.isFinite(coords[i]))
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void closeZeroGaps()
    {
        rebuild(false);
    }

    @Override
    public void sanitize()
    {
        rebuild(true);
    }

    /**
     * Rebuilds the path, dropping moves to the current point (zero gaps) or,
     * when sanitizing, non-finite segments and moves without following segment.
     */
    private void rebuild(boolean sanitize)
    {
        final Path2D.Double result = new Path2D.Double(path.getWindingRule(), Math.max(1, getNumSegments()));
        final double[] coords = new double[6];
        // A sanitized move is held here until a drawing segment follows, so a move followed only
        // by another move or by the end is dropped. closed starts as true so that the first move
        // is never merged.
        double pendingX = Double.NaN, pendingY = Double.NaN;
        boolean pendingMove = false;
        boolean closed = true;
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next())
        {
            final int type = it.currentSegment(coords);
            final int n = 2 * GeometryTool.getNumberOfPoints(type);
            if (sanitize)
            {
                boolean finite = true;
                for (int i = 0; i < n; ++i)
                {
                    finite &= Double.isFinite(coords[i]);
                }
                if (!finite)
                {
                    // A segment with any non-finite coordinate is skipped whole; if it was a move,
                    // any earlier pending move stays in place.
                    continue;
                }
            }
            if (type == PathIterator.SEG_MOVETO)
            {
                final Point2D current = result.getCurrentPoint();
                // A move is dropped only when not sanitizing, the sub path is still open and the
                // move hits the current point exactly, with no tolerance; lineTo(3,4) then
                // moveTo(3,4) lets the next lineTo continue the same sub path.
                if (!sanitize && !closed && current != null && current.getX() == coords[0] && current.getY() == coords[1])
                {
                    // no gap: just continue the current sub path
                    continue;
                }
                if (sanitize)
                {
                    // A later move replaces an earlier pending one: moveTo(0,0), moveTo(2,2),
                    // lineTo(3,3) keeps only the move to (2,2).
                    pendingMove = true;
                    pendingX = coords[0];
                    pendingY = coords[1];
                }
                else
                {
                    result.moveTo(coords[0], coords[1]);
                }
                closed = false;
                continue;
            }
            if (pendingMove)
            {
                result.moveTo(pendingX, pendingY);
                pendingMove = false;
            }
            // This happens when skipping removed the only leading move; Path2D would throw on a
            // line, curve or close with no current point.
            if (result.getCurrentPoint() == null)
            {
                // a segment without a preceding move cannot be represented
                continue;
            }
            switch (type)
            {
                case PathIterator.SEG_LINETO:
                    result.lineTo(coords[0], coords[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    result.quadTo(coords[0], coords[1], coords[2], coords[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    result.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                    break;
                case PathIterator.SEG_CLOSE:
                    result.closePath();
                    // After a close, a move to the same point starts a new sub path instead of
                    // being merged.
                    closed = true;
                    break;
                default:
                    break;
            }
        }
        path = result;
    }

    private int lastSegmentType()
    {
        final double[] coords = new double[6];
        // Returns -1 for an empty path; closePath checks isEmpty first, so -1 never reaches its
        // comparison.
        int type = -1;
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next())
        {
            type = it.currentSegment(coords);
        }
        return type;
    }

    @Override
    public Rectangle getBounds()
    {
        return path.getBounds();
    }

    @Override
    public Rectangle2D getBounds2D()
    {
        return path.getBounds2D();
    }

    @Override
    public boolean contains(double x, double y)
    {
        return path.contains(x, y);
    }

    @Override
    public boolean contains(Point2D p)
    {
        // Routing through the double overload keeps both forms consistent if a subclass overrides
        // that overload.
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h)
    {
        return path.intersects(x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r)
    {
        // Same routing as for points, so both rectangle forms share one intersection check.
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h)
    {
        return path.contains(x, y, w, h);
    }

    @Override
    public boolean contains(Rectangle2D r)
    {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at)
    {
        return path.getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness)
    {
        return path.getPathIterator(at, flatness);
    }
}
