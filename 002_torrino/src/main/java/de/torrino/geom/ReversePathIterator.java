package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * A path iterator which runs through a shape backwards: the sub paths in reverse order,
 * each from its end to its start, curves with their control points swapped.
 * A closed sub path stays closed.
 */
public final class ReversePathIterator implements PathIterator
{
    /**
     * Taken from the source iterator; reversing every sub path changes which areas are inside
     * under neither rule.
     */
    private final int windingRule;
    /** Segment types, already in reverse order. */
    private final int[] types;
    /** Coordinates of the segments, already in reverse order, 6 per segment. */
    private final double[] coords;
    private int index;

    /**
     * Reads the whole source iterator at once, so the result shows the shape as it was at
     * construction. Each collected entry holds the type at index 0, followed by the six
     * coordinates.
     */
    private ReversePathIterator(@NotNull PathIterator it)
    {
        windingRule = it.getWindingRule();
        // collect the sub paths: each as list of (type, end point and control points)
        final List<List<double[]>> subPaths = new ArrayList<>();
        final List<Boolean> closed = new ArrayList<>();
        List<double[]> current = null;
        final double[] c = new double[6];
        for (; !it.isDone(); it.next())
        {
            final int type = it.currentSegment(c);
            // A segment before any move also opens a sub path, so current is never null below.
            if (type == SEG_MOVETO || current == null)
            {
                current = new ArrayList<>();
                subPaths.add(current);
                closed.add(Boolean.FALSE);
            }
            if (type == SEG_CLOSE)
            {
                closed.set(closed.size() - 1, Boolean.TRUE);
                // a following segment without move starts at the same point
                final double[] start = current.get(0);
                current = new ArrayList<>();
                // The added move carries only x and y; it lets a following segment without its own
                // move start at the closed sub path's start.
                current.add(new double[] { SEG_MOVETO, start[1], start[2] });
                subPaths.add(current);
                closed.add(Boolean.FALSE);
                continue;
            }
            final double[] seg = new double[7];
            seg[0] = type;
            System.arraycopy(c, 0, seg, 1, 6);
            current.add(seg);
        }
        final List<Integer> typeList = new ArrayList<>();
        final List<double[]> coordList = new ArrayList<>();
        for (int s = subPaths.size() - 1; s >= 0; --s)
        {
            final List<double[]> segs = subPaths.get(s);
            // A sub path holding only a move draws nothing and is dropped, including the move
            // added after a final close. The move is kept only when it is the sole sub path, so a
            // single-move shape still yields one segment.
            if (segs.size() < 2 && !closed.get(s))
            {
                // a lonely move
                if (segs.size() == 1 && s == subPaths.size() - 1 && subPaths.size() == 1)
                {
                    typeList.add(SEG_MOVETO);
                    coordList.add(new double[] { segs.get(0)[1], segs.get(0)[2], 0, 0, 0, 0 });
                }
                continue;
            }
            // end point of segment i is at coordinates of its last point
            final double[] last = segs.get(segs.size() - 1);
            // Index 0 holds the type, so with n points the end point sits at indices 2n-1 and 2n.
            final int lastN = 2 * GeometryTool.getNumberOfPoints((int) last[0]);
            typeList.add(SEG_MOVETO);
            coordList.add(new double[] { last[lastN - 1], last[lastN], 0, 0, 0, 0 });
            // Segment i is emitted from its own end back to the end point of segment i-1. Entry 0
            // is the starting move and emits nothing of its own.
            for (int i = segs.size() - 1; i > 0; --i)
            {
                final double[] seg = segs.get(i);
                final double[] prev = segs.get(i - 1);
                final int prevN = 2 * GeometryTool.getNumberOfPoints((int) prev[0]);
                final double px = prev[prevN - 1], py = prev[prevN];
                final int type = (int) seg[0];
                switch (type)
                {
                    case SEG_QUADTO:
                        // A quadratic keeps its single control point and now ends at the previous
                        // end point.
                        coordList.add(new double[] { seg[1], seg[2], px, py, 0, 0 });
                        break;
                    case SEG_CUBICTO:
                        // A cubic swaps its two control points.
                        coordList.add(new double[] { seg[3], seg[4], seg[1], seg[2], px, py });
                        break;
                    default:
                        coordList.add(new double[] { px, py, 0, 0, 0, 0 });
                        break;
                }
                typeList.add(type == SEG_MOVETO ? SEG_LINETO : type);
            }
            // The close follows the reversed segments, so it joins the original start point back
            // to the original end point.
            if (closed.get(s))
            {
                typeList.add(SEG_CLOSE);
                coordList.add(new double[6]);
            }
        }
        types = new int[typeList.size()];
        // Six slots per entry. Unused slots stay zero, so a move or line has four trailing zeros.
        coords = new double[6 * typeList.size()];
        for (int i = 0; i < types.length; ++i)
        {
            types[i] = typeList.get(i);
            System.arraycopy(coordList.get(i), 0, coords, 6 * i, 6);
        }
    }

    /**
     * @param shape a shape
     * @return an iterator running backwards through the shape
     */
    @NotNull
    public static PathIterator getReversePathIterator(@NotNull Shape shape)
    {
        return getReversePathIterator(shape, null);
    }

    /**
     * @param shape a shape
     * @param transform transformation applied to the coordinates, may be {@code null}
     * @return an iterator running backwards through the transformed shape
     */
    @NotNull
    public static PathIterator getReversePathIterator(@NotNull Shape shape, @Nullable AffineTransform transform)
    {
        return new ReversePathIterator(shape.getPathIterator(transform));
    }

    @Override
    public int getWindingRule()
    {
        return windingRule;
    }

    @Override
    public boolean isDone()
    {
        return index >= types.length;
    }

    @Override
    public void next()
    {
        ++index;
    }

    @Override
    public int currentSegment(float[] c)
    {
        for (int i = 0; i < 6; ++i)
        {
            // Narrowed from double, so precision beyond float is lost.
            c[i] = (float) coords[6 * index + i];
        }
        return types[index];
    }

    @Override
    public int currentSegment(double[] c)
    {
        System.arraycopy(coords, 6 * index, c, 0, 6);
        return types[index];
    }
}
