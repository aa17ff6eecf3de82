package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Class representing a Bezier Segment which is a pure Bezier of arbitrary degree.
 *
 * @param <P> Type of points of the coordinate system
 * @param <MP> Mutable point type of the coordinate system
 * @param <D> Type of vectors of the coordinate system
 * @param <PE> Type of Euclidian points of the coordinate system (2D or 3D).
 * @param <DE> Type of Euclidian vectors of the coordinate system (2D or 3D).
 */
public class BezierSegment<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates>
        implements Indexable<P>
{
    @NotNull
    protected final List<P> points;
    @NotNull
    private final PointAccess<P,MP,D,PE,DE> pointAccess;

    /**
     * Creates a new Bezier Segment from a list of points.
     * @param access Access for transformations
     * @param points Point in the curve. Must be all compatible with the used CoSys.
     */
    public BezierSegment(@NotNull final PointAccess<P,MP,D,PE,DE> access,
                         @NotNull final Collection<? extends P> points)
    {
        // Each point is copied through the access, so later changes to the caller's points do not
        // reach this segment.
        this(access, Types.map(points, access::copyPoint));
    }

    /**
     * Create a Bezier segment from an array of points.
     * @param access Point access for transformations
     * @param points The array with (mutable) points
     */
    @SafeVarargs
    public BezierSegment(@NotNull final PointAccess<P,MP,D,PE,DE> access,
                         @NotNull final P... points)
    {
        // Array elements are copied as well, which lets the private constructor keep the resulting
        // list without a defensive copy.
        this(access, Types.map(points, access::copyPoint));
    }

    /**
     * Creates a new Bezier Segment from an {@link Indexable}.
     * @param access Access for transformations
     * @param points Point in the curve. Must be all compatible with the used CoSys.
     */
    public BezierSegment(@NotNull final PointAccess<P,MP,D,PE,DE> access,
                         @NotNull final Indexable<? extends P> points)
    {
        // The target list is presized to the source size; every point is copied into it before it
        // reaches the private constructor.
        this(access, Types.map(new ArrayList<>(points.size()), points, access::copyPoint));
    }

    /**
     * Creates a new {@link BezierSegment}. This constructor does not copy the input points
     * so we are certain that the argument list was newly created.
     */
    private BezierSegment(@NotNull final PointAccess<P,MP,D,PE,DE> access, @NotNull final List<P> points)
    {
        // A segment needs at least two control points, so its degree is never below 1.
        if (2 > points.size())
        {
            throw new IllegalArgumentException("Need at least 2 points!");
        }
        // Null points are rejected here so that evaluation, bounds and transformation never have
        // to check for them.
        for (final P p : points)
        {
            if (null == p)
            {
                throw new NullPointerException("Null points are not allowed!");
            }
        }
        this.pointAccess = access;
        // The list is kept as is; it is the mutable backing store that the transformBy methods
        // update in place.
        this.points = points;
    }

    @NotNull public List<P> getPoints()
    {
        // Callers get a read-only view, so the point list can only change through transformBy.
        return Collections.unmodifiableList(this.points);
    }

    @NotNull public PointAccess<P,MP,D,PE,DE> getPointAccess()
    {
        return this.pointAccess;
    }

    @NotNull
    public Interval getParameterInterval()
    {
        return Interval.ZERO_ONE;
    }

    @NotNull
    public DoubleIndexable getSegmentBoundaries()
    {
        return ParametricCurve.SEGMENT_BOUNDARIES_0_1;
    }

    public int getSegmentComplexity()
    {
        return this.getDegree();
    }

    @NotNull public P calcPoint(final double t)
    {
        // The parameter is limited to the closed range [0,1]; any value outside it is rejected
        // instead of being extrapolated.
        if (t < 0.0 || t > 1.0)
        {
            throw new IllegalArgumentException("Invalid t outside of range [0,1]!");
        }
        // The end parameters return the first or last control point itself without interpolating,
        // so the results match the control points exactly.
        if (0.0 == t)
        {
            return this.points.get(0);
        }
        else if (1.0 == t)
        {
            return this.points.get(this.points.size()-1);
        }
        else
        {
            // The reduction overwrites its list, so it works on a copy and the control points stay
            // unchanged.
            List<P> work = new ArrayList<>(this.points);
            // Each pass drops one point, so a degree n segment takes n passes. For example, 4
            // points become 3, then 2, then 1.
            while (work.size() > 1)
            {
                this.reduce(work, t);
            }
            return work.get(0);
        }
    }

    @NotNull
    public Bounds2D getFastBounds2D()
    {
        final BoundingBox2D bb = new BoundingBox2D();
        // The curve lies in the convex hull of its control points, so this box is always large
        // enough but may be bigger than the curve itself.
        this.points.forEach(p -> bb.add(pointAccess.toPoint2D(p)));
        return bb;
    }

    @NotNull
    public Bounds3D getFastBounds3D()
    {
        final BoundingBox3D bb = new BoundingBox3D();
        this.points.forEach(p -> bb.add(pointAccess.toPoint3D(p)));
        return bb;
    }

    /**
     * Gets the number of points. If the degree is {@code n},
     * we have {@code n+1} points.
     * @return The number of points in this segment.
     */
    @Override
    public int size()
    {
        return this.points.size();
    }

    /**
     * Gets the design point of this segment specified by {@code index}.
     * @param index Index of desired point. Must be between {@code 0} and {@code n}.
     * @return The designated point, not a copy!
     */
    @Override
    @NotNull
    public P get(final int index)
    {
        return this.points.get(index);
    }

    /**
     * Gets the design point of this segment specified by {@code index}.
     * @param index Index of desired point. Must be between {@code 0} and {@code n}.
     * @return The designated point, as {@link IPoint2D IPoint2D}.
     */
    @NotNull
    public IPoint2D get2D(final int index)
    {
        return this.pointAccess.toPoint2D(this.get(index));
    }

    /**
     * Gets the design point of this segment specified by {@code index}.
     * @param index Index of desired point. Must be between {@code 0} and {@code n}.
     * @return The designated point, as {@link IPoint3D IPoint3D}.
     */
    @NotNull
    public IPoint3D get3D(final int index)
    {
        return this.pointAccess.toPoint3D(this.get(index));
    }

    /**
     * Gets the degree of this segment.
     * @return Degree.
     */
    public int getDegree()
    {
        return this.points.size() - 1;
    }

    /**
     * Transforms this segment. This is done by transforming all control points by the specified transformation.
     * @param trafo Transformation.
     */
    public void transformBy(@NotNull final Transformation3D trafo)
    {
        // The points are replaced in place through the list iterator, which changes this segment
        // and every view of its points.
        for (final ListIterator<P> it = this.points.listIterator(); it.hasNext();)
        {
            it.set(this.pointAccess.getTransformedPoint(trafo, it.next()));
        }
    }

    /**
     * Reverse this segment, i.e. reverse the sequence of control points.<br/>
     * A new {@link BezierSegment} is returned.
     */
    @NotNull
    public BezierSegment<P,MP,D,PE,DE> reversed()
    {
        // The reversed view is copied by the public constructor, so the new segment has its own
        // points.
        return new BezierSegment<>(this.pointAccess, Indexable.viewList(this.points).reverse());
    }

    /**
     * Transforms this segment. This is done by transforming all control points by the specified transformation.
     * @param trafo Transformation.
     */
    public void transformBy(@NotNull final Transformation2D trafo)
    {
        for (final ListIterator<P> it = this.points.listIterator(); it.hasNext();)
        {
            it.set(this.pointAccess.getTransformedPoint(trafo, it.next()));
        }
    }

    /**
     * Transform, transformed.<br/>
     * That is: This segment is left untouched, the result is returned as new {@link BezierSegment}.
     * @param trafo Transformation.
     * @return A new {@link BezierSegment} with trafo applied onto all points.
     */
    @NotNull
    public BezierSegment<P,MP,D,PE,DE> transformed(@NotNull final Transformation3D trafo)
    {
        // The transformed view is copied into a new list, so the transformation runs once per
        // point and this segment is left unchanged.
        return new BezierSegment<>(this.pointAccess,
                Indexable.viewList(this.points, p -> this.pointAccess.getTransformedPoint(trafo, p)));
    }

    /**
     * Gets the point at the given parameter.
     * @param t Parameter in {@code [0,1]}
     * @return Point on the segment
     */
    @Deprecated
    @NotNull public P getPoint(final double t)
    {
        return this.calcPoint(t);
    }

    @NotNull
    public IPoint3D getPoint3D(final double t)
    {
        return this.pointAccess.toPoint3D(this.getPoint(t));
    }

    @NotNull
    public IPoint2D getPoint2D(final double t)
    {
        return this.pointAccess.toPoint2D(this.getPoint(t));
    }

    /**
     * De Casteljau's algorithm.<br/>
     * Finds the next lower complexity point representation of {@code list}.
     * @param list List of points: If the length is LEN, the n+1 points of
     *      the current iteration. The result is obtained in
     *      {@code list[0..(LEN-2)]}.
     * @param t The position where we search the next (n-1) points.
     */
    private void reduce(@NotNull final List<P> list, final double t)
    {
        // Point i is replaced by the point at t between old points i and i+1. prev keeps the old
        // value of i+1 before it is overwritten.
        P prev = list.get(0);
        int idx = 0;
        for (final Iterator<P> it = list.listIterator(1); it.hasNext();)
        {
            final P p = it.next();
            list.set(idx++, this.pointAccess.getParametricLinePoint(t, prev, p));
            prev = p;
        }
        // After the pass there is one point fewer that means anything, so the stale last entry is
        // removed.
        list.remove(list.size()-1);
    }

    @NotNull public KnotVector getNurbsKnotVector()
    {
        final int degree = this.getDegree();
        // The knot vector is clamped: degree+1 zeros followed by degree+1 ones. For degree 3 that
        // is 0,0,0,0,1,1,1,1.
        final double[] nurbsKnots = new double[2*(degree+1)];
        for (int i=0; i<2; i++)
        {
            for (int j=0; j<=degree; j++)
            {
                nurbsKnots[i*(degree+1)+j] = i;
            }
        }
        return new KnotVector(degree, nurbsKnots);
    }

    @NotNull public ControlPolygon<P, MP, D, PE, DE> getNurbsControlPolygon()
    {
        return new ImmutableControlPolygon<>(this.pointAccess, this.points);
    }

    @NotNull public NurbsCurve<P, MP, D, PE, DE> toNurbsCurve()
    {
        return new ConcreteNurbsCurve<>(this.getNurbsKnotVector(), this.getNurbsControlPolygon());
    }

    @NotNull public PowerBasisSegment<P, MP, D, PE, DE> toPowerBasis()
    {
        return new PowerBasisSegment<>(this);
    }

    /**
     * Calculates a list of points suitable for a rough fit of this segment.<br/>
     * The first and last points are identical with the first and last control point. As provided by
     * {@link #get(int)}, this is not a copy!
     * <p>
     * Note: For rendering application the method {@link #calcFitPointsFast(int)} exists.
     *
     * @param numPoints The desired number of points to calculate.
     *                  <em>numPoints</em>has to be at least 2!
     *
     * @return A list with <em>numPoints</em> elements, the points obtained for
     *      equidistant parameter values in [0,1]. Not a copy!
     */
    @NotNull public Indexable<P> calcFitPoints(final int numPoints)
    {
        if (numPoints < 2)
        {
            throw new IllegalArgumentException("numPoints has to be at least 2!");
        }
        // A linear segment's fit points are just its two end points, whatever numPoints is.
        if (this.points.size() == 2)
        {
            return Indexable.viewList(this.points);
        }
        final List<P> pts = new ArrayList<>(numPoints);

        // numPoints samples means numPoints-1 intervals. For example, 5 points give dt = 0.25.
        final double dt = 1.0/(numPoints-1);
        final ForwardDifference<P, MP> fd =
                ForwardDifference.createWhenFast(this.getNurbsKnotVector(), this.getNurbsControlPolygon(),
                        0.0, dt, numPoints);
        // createWhenFast may return null; the else branch then evaluates every sample with de
        // Casteljau.
        if (null != fd)
        {
            pts.add(fd.getCurrentPoint());
            // The first point comes from the stepper; this loop adds numPoints-2 points in
            // between, and the last point is added separately.
            for (int idx = 2; idx<numPoints; ++idx)
            {
                fd.forward();
                pts.add(fd.getCurrentPoint());
            }
            // The exact last control point is used instead of a stepped value, so no rounding
            // error can build up at the end.
            pts.add(this.points.get(this.points.size()-1));
        }
        else
        {
            pts.add(this.points.get(0));
            for (int idx = 1; idx<numPoints-1; ++idx)
            {
                pts.add(this.getPoint(idx*dt));
            }
            pts.add(this.points.get(this.points.size()-1));
        }
        return Indexable.viewList(pts);
    }

    /**
     * Decides whether the curve is linear or not.<br/>
     * A linear curve created by {@link #calcFitPoints(FitAccuracy)} would just
     * return the end points and though doesn't re-add them in the end.
     * This method decides whether this is the case or not.
     * @see #calcFitPoints(int)
     */
    public boolean isLinear()
    {
        // Degree 1 is the same case that calcFitPoints handles by returning only the two end
        // points.
        return this.getDegree() == 1;
    }

    /**
     * Calculates a list of points suitable for a rough fit of this segment,
     * using a hybrid curve stepper.<br>
     * The first and last points are identical with the first and last control point. As provided by
     * {@link #get(int)}, this is not a copy!
     *
     * @param numPoints The desired number of points to calculate.
     *                  <em>numPoints</em>has to be at least 2!
     *
     * @return A countable with <em>numPoints</em> elements, the points obtained for
     *      equidistant parameter values in [0,1]. Not a copy!
     */
    @NotNull public Countable<P> calcFitPointsFast(final int numPoints)
    {
        if (numPoints < 2)
        {
            throw new IllegalArgumentException("numPoints has to be at least 2!");
        }
        // A linear segment returns its two control points, so the size here is 2 and not
        // numPoints.
        if (this.points.size() == 2)
        {
            return Countable.viewCollection(this.points);
        }
        final double dt = 1.0/(numPoints-1);

        return new Countable<P>() {
            @Override
            public int size()
            {
                return numPoints;
            }

            @Override
            public Iterator<P> iterator()
            {
                return new Iterator<P>() {
                    // Each iterator gets its own stepper starting at t = 0, so the Countable can
                    // be iterated again and again.
                    private final CurveStepper<P,MP> stepper = new HybridCurveStepper<>(getDegree(), 0.0, dt, getPointAccess(), BezierSegment.this::getPoint);

                    private int count = 0;

                    @Override
                    public boolean hasNext()
                    {
                        //noinspection UnnecessaryLocalVariable
                        final boolean result = this.count < numPoints;
                        return result;
                    }

                    @Override
                    public P next()
                    {
                        if (this.count >= numPoints)
                        {
                            throw new NoSuchElementException("Iterating too far!");
                        }
                        final P result = this.stepper.getCurrentPoint();
                        // The stepper is not moved forward after the last point is returned, so it
                        // never steps past t = 1.
                        if (++this.count < numPoints)
                        {
                            this.stepper.forward();
                        }
                        return result;
                    }
                };
            }
        };
    }

    public @NotNull Indexable<P> calcFitPoints(final @NotNull FitAccuracy accuracy)
    {
        return this.calcFitPoints(accuracy.getPointsPerSegment());
    }

    @NotNull
    public <RP extends Coordinates, RMP extends MutableCoordinates, RD extends Coordinates, RPE extends Coordinates, RDE extends Coordinates>
    BezierSegment<RP, RMP, RD, RPE, RDE> from(final @NotNull PointAccess.Combi<RP, RMP, RD, RPE, RDE> combi)
    {
        return new BezierSegment<>(combi.getPointAccess(), combi.getPoints());
    }
}
