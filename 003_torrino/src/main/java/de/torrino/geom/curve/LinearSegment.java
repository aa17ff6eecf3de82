/*
 * Models a straight 2D segment from a start point to an end point and supplies what a segment
 * needs: evaluating a point by parameter t, bounds, path iteration, splitting, transforming,
 * simplifying and intersection. Intersection with another segment goes through a visitor:
 * line-line cases are solved here, while quadratic and cubic cases are handed to the other segment
 * and their parameter pairs are swapped so the first value always refers to this segment. Both
 * endpoint fields are final; transformed, withStart and split build new segments, and return this
 * when nothing would change.
 */
package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.GeometryMath;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.awt.geom.PathIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * A linear segment.
 */
public class LinearSegment extends AbstractBasicSegment
{
    @NotNull private final IPoint2D start;
    @NotNull private final IPoint2D end;

    public LinearSegment(@NotNull IPoint2D startPoint, @NotNull IPoint2D endPoint)
    {
        this.start = startPoint.getCopy();
        this.end = endPoint.getCopy();
    }

    /**
     * Reads the first four values as start x, start y, end x, end y and ignores any further
     * values, so (1, 2, 3, 4, 5) gives the segment (1,2) to (3,4); fewer than four values throw.
     */
    public LinearSegment(double... coords)
    {
        if (coords.length < 4)
        {
            throw new IllegalArgumentException(String.format("Need at least 4 coordinates, but got %d!", coords.length));
        }
        this.start = new ImmutablePoint2D(coords[0], coords[1]);
        this.end = new ImmutablePoint2D(coords[2], coords[3]);
    }

    /**
     * The start comes from the given point and the end from the first two extra values; any values
     * after those are ignored.
     */
    public LinearSegment(@NotNull IPoint2D startPoint, double... coords)
    {
        if (coords.length < 2)
        {
            throw new IllegalArgumentException(String.format("Need at least 2 additional coordinates, but got %d!", coords.length));
        }
        this.start = startPoint.getCopy();
        this.end = new ImmutablePoint2D(coords[0], coords[1]);
    }

    @Override
    @NotNull
    public Type getType()
    {
        return Type.Linear;
    }

    @Override
    public void accept(@NotNull SegmentVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public IPoint2D getStartPoint()
    {
        return this.start;
    }

    @Override
    @NotNull
    public IPoint2D getEndPoint()
    {
        return this.end;
    }

    /**
     * Vector from start to end, used as the line direction when computing intersection
     * coefficients.
     */
    @NotNull
    public IVector2D getDelta()
    {
        return this.end.minus(this.start);
    }

    @Override
    @NotNull
    public IPoint2D getPoint(double t)
    {
        // A parameter that isValidParameter rejects raises an exception instead of yielding a
        // point beyond the endpoints.
        if (!isValidParameter(t))
        {
            throw new IllegalArgumentException(String.format("Param %f is outside of range 0.0 to 1.0!", t));
        }
        return Segment.getParametricLinePoint(this.start, this.end, t);
    }

    @Override
    @NotNull
    public Indexable<IPoint2D> getControlPoints()
    {
        // The control points of a line are just its two endpoints, in the order start, end.
        return Indexable.viewArray(this.start, this.end);
    }

    @Override
    public boolean isSane()
    {
        return this.start.isSane() && this.end.isSane();
    }

    @Override
    @NotNull
    public Collection<DoublePair> getIntersectionParameters(@NotNull Segment segment)
    {
        // Each entry pairs the parameter on this segment (first) with the parameter on the other
        // segment (second); it stays empty if nothing intersects.
        final Collection<DoublePair> intersections = new LinkedList<>();

        segment.accept(new SegmentVisitor()
        {
            @Override
            public void visit(@NotNull LinearSegment other)
            {
                // get lines intersection
                final GeometryMath.PQ pq = GeometryMath.calculateIntersectionCoefficients(
                        start,
                        getDelta(),
                        other.getStartPoint(),
                        other.getDelta()
                );
                // A null result or a result that does not cross adds nothing.
                if (pq != null && pq.isCrossing())
                {
                    // This segment's start and delta are passed first, so p is the parameter along
                    // this segment and q the parameter along the other one.
                    intersections.add(new DoublePair(pq.p, pq.q));
                }
            }

            @Override
            public void visit(@NotNull QuadraticSegment other)
            {
                // The curved segment computes the pairs with its own parameter first; each pair is
                // reversed before it is added to the result list.
                final Collection<DoublePair> intersectionParameters = other.getIntersectionParameters(LinearSegment.this);

                Types.map(intersections, intersectionParameters, pair -> new DoublePair(pair.second, pair.first));
            }

            @Override
            public void visit(@NotNull CubicSegment other)
            {
                final Collection<DoublePair> intersectionParameters = other.getIntersectionParameters(LinearSegment.this);

                Types.map(intersections, intersectionParameters, pair -> new DoublePair(pair.second, pair.first));
            }
        });

        return intersections;
    }

    @Override
    public void addExactBounds(@NotNull BoundingBox2D box)
    {
        // The exact box of a line is the box of its two endpoints.
        box.add(this.start);
        box.add(this.end);
    }

    @Override
    public void addExactBounds(@NotNull BoundingBox2D box, @NotNull Transformation2D transformation)
    {
        // The endpoints are transformed before they are added, so the box lies in the target space
        // of the transformation.
        box.add(transformation.mult(this.start));
        box.add(transformation.mult(this.end));
    }

    @Override
    public void addExactBounds(@NotNull BoundingBox3D box, @NotNull Transformation3D transformation)
    {
        box.add(transformation.mult(this.start));
        box.add(transformation.mult(this.end));
    }

    /**
     * Static helpers let callers add a line's bounds from bare endpoints without building a
     * segment.
     */
    public static void addExactBounds(@NotNull BoundingBox2D box, @NotNull IPoint2D start, @NotNull IPoint2D end)
    {
        box.add(start);
        box.add(end);
    }

    public static void addExactBounds(@NotNull BoundingBox3D box, @NotNull Transformation3D transformation, @NotNull IPoint2D start, @NotNull IPoint2D end)
    {
        // Transforming the 2D points gives 3D points, which are passed to the IPoint3D overload
        // below.
        addExactBounds(box, transformation.mult(start), transformation.mult(end));
    }

    public static void addExactBounds(@NotNull BoundingBox3D box, @NotNull IPoint3D start, @NotNull IPoint3D end)
    {
        box.add(start);
        box.add(end);
    }

    @Override
    public int fillCoords(@NotNull double[] coords)
    {
        // Only the end point is written, because the start of a segment inside a path is the end
        // of the segment before it; the return value is the number of values written.
        coords[0] = this.end.getX();
        coords[1] = this.end.getY();
        return 2;
    }

    @Override
    @NotNull
    public PathIterator getPathIterator()
    {
        // The iterator has exactly two steps: a MOVETO to the start, then a LINETO to the end;
        // after two calls to next it is done.
        return new PathIterator()
        {
            private int index = 0;

            @Override
            public int getWindingRule()
            {
                return PathIterator.WIND_EVEN_ODD;
            }

            @Override
            public boolean isDone()
            {
                return index >= 2;
            }

            @Override
            public void next()
            {
                ++index;
            }

            @Override
            public int currentSegment(float[] coords)
            {
                switch (index)
                {
                    case 0:
                        coords[0] = (float) start.getX();
                        coords[1] = (float) start.getY();
                        return PathIterator.SEG_MOVETO;
                    case 1:
                        coords[0] = (float) end.getX();
                        coords[1] = (float) end.getY();
                        return PathIterator.SEG_LINETO;
                    default:
                        // Asking for the current segment after the iterator is done throws.
                        throw new NoSuchElementException("Segment iterator out of bounds");
                }
            }

            @Override
            public int currentSegment(double[] coords)
            {
                switch (index)
                {
                    case 0:
                        coords[0] = start.getX();
                        coords[1] = start.getY();
                        return PathIterator.SEG_MOVETO;
                    case 1:
                        coords[0] = end.getX();
                        coords[1] = end.getY();
                        return PathIterator.SEG_LINETO;
                    default:
                        throw new NoSuchElementException("Segment iterator out of bounds");
                }
            }
        };
    }

    @Override
    @NotNull
    public Collection<DoublePair> getIntersectionParametersWithInfiniteLine(double otherStartX, double otherStartY, double otherEndX, double otherEndY)
    {
        // The other line is given by two points, and its direction is their difference.
        final IVector2D d = getDelta();
        final GeometryMath.PQ pq = GeometryMath.calculateIntersectionCoefficients(
                this.start.getX(), this.start.getY(),
                d.getX(), d.getY(),
                otherStartX, otherStartY,
                (otherEndX - otherStartX), (otherEndY - otherStartY)
        );
        // Only p, the parameter on this segment, is checked; q is left unrestricted because the
        // other line is treated as infinite.
        if (pq != null && isValidParameter(pq.p))
        {
            return Collections.singleton(new DoublePair(pq.p, pq.q));
        }

        return Collections.emptyList();
    }

    @NotNull
    @Override
    public Segment withStart(@NotNull IPoint2D newStart)
    {
        // If the new start equals the current one, this same instance is returned.
        return TrafoUtil.equals(newStart, this.start)
                ? this
                : new LinearSegment(newStart, this.end);
    }

    @Override
    @NotNull
    public Segment transformed(@NotNull Transformation2D transformation)
    {
        // The identity transformation returns this instead of allocating a copy.
        return transformation.isIdentity()
                ? this
                : new LinearSegment(transformation.mult(this.start), transformation.mult(this.end));
    }

    @Override
    @NotNull
    public Pair<LinearSegment> split(double t)
    {
        // Only values strictly between 0 and 1 are accepted, since t at 0 or 1 would make one of
        // the halves zero-length.
        if (t <= 0.0 || t >= 1.0)
        {
            throw new IllegalArgumentException("Split parameter t in not in the open range ]0,1[!");
        }
        final IPoint2D head = getPoint(t);

        // Both halves share the split point, so the first half ends exactly where the second
        // begins.
        return Pair.createPair(new LinearSegment(this.start, head), new LinearSegment(head, this.end));
    }

    @Override
    @Nullable
    public Segment simplify()
    {
        // Callers must handle a null result, which means the segment can be dropped.
        if (TrafoUtil.equals(this.start, this.end))
        {
            // zero-length segments can be removed
            return null;
        }
        return this;
    }

    @Override
    public String toString()
    {
        // Locale.US keeps the number format independent of the default locale.
        return String.format(Locale.US, "LinearSegment(%s -> %s", this.start, this.end);
    }
}
