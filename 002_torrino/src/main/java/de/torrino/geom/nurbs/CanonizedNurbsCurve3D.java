/*
 * Holds a NURBS curve whose control points were moved and scaled into a small box around the
 * origin, together with a pair of transforms between that canonized space and the caller's space.
 * Most queries delegate to the stored canonized curve and send the results back through
 * fromCanonizedTrafo; world-space inputs, as in project, first go through toCanonizedTrafo.
 * Transformations never touch the control points. Instead they are folded into both trafos, which
 * must stay inverses of each other. Knot, reversal and rational conversions wrap the new inner
 * curve with the unchanged trafos.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.TransformFlags;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.Iterator;
import java.util.List;

public class CanonizedNurbsCurve3D<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> implements BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D>
{
    /**
     * Target size in canonized space: the largest side of the control polygon's bounding box is
     * scaled to this length.
     */
    static final double DEFAULT_MAX_CANONIZED_EXTENT = 128.0;

    @NotNull
    private final BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> canonizedCurve;
    @NotNull
    private final Bounds3D uncanonizedBounds;
    @NotNull
    private final Transformation3D toCanonizedTrafo;
    @NotNull
    private final Transformation3D fromCanonizedTrafo;
    /**
     * Factor from caller space to canonized space, used to rescale fit tolerances in
     * calcFitPoints.
     */
    private final double scale;

    /**
     * Creates a defensive copy of a NurbsCurve, scaled and translated into a coordinate system in which
     * the control points are as close to the origin as possible.
     * @param nurbsCurve the original nurbs curve
     */
    public CanonizedNurbsCurve3D(@NotNull final NurbsCurve<P,MP, D, IPoint3D, IVector3D> nurbsCurve)
    {
        this(nurbsCurve, DEFAULT_MAX_CANONIZED_EXTENT);
    }

    /**
     * Creates a defensive copy of a NurbsCurve, scaled and translated into a coordinate system in which
     * the control points are as close to the origin (within the maxCanonizedExtent) as possible.
     * @param nurbsCurve the original nurbs curve
     * @param maxCanonizedExtent the maximum extent of the canonized curve
     */
    public CanonizedNurbsCurve3D(@NotNull final NurbsCurve<P,MP, D, IPoint3D, IVector3D> nurbsCurve, final double maxCanonizedExtent)
    {
        // A zero or negative extent would give a zero or negative scale, and 1/scale would then be
        // infinite or mirror the curve.
        if (maxCanonizedExtent <= 0.0)
            throw new IllegalArgumentException("maxCanonizedExtent has to be larger than 0.0");
        // All further work uses the basic form of the curve, so the given NurbsCurve is not kept.
        BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> nurbsCurve3 = nurbsCurve.toBasicNurbsCurve();
        uncanonizedBounds = nurbsCurve3.getControlPolygonBounds();
        if (!uncanonizedBounds.isValid())
            throw new IllegalArgumentException("nurbsCurve does not have valid bounds!");
        final double extent = uncanonizedBounds.getMaximumExtent();
        // Example: a largest side of 512 with the default 128 gives scale 0.25. If all control
        // points coincide the extent is 0, and scale falls back to 1 so only the translation
        // applies and no division by zero occurs.
        scale = extent > 0.0 ? maxCanonizedExtent / extent : 1.0;
        // Must be the exact inverse of fromCanonizedTrafo, built just below from the same center
        // and factor.
        toCanonizedTrafo = Transformation3D.createInverseTranslateAndScale(uncanonizedBounds.getCenter(), scale);
        // With scale 0.25 this is 4, so canonized coordinates are enlarged again before the center
        // is added back.
        final double scaleBack = 1.0 / scale;
        fromCanonizedTrafo = Transformation3D.createScaleAndTranslate(scaleBack, scaleBack, scaleBack,
                uncanonizedBounds.getCenterX(), uncanonizedBounds.getCenterY(), uncanonizedBounds.getCenterZ());
        // Control points are transformed once here; afterwards only the trafos change.
        canonizedCurve = nurbsCurve3.transformed(toCanonizedTrafo);
    }

    /**
     * Internal constructor.
     * @param nurbsCurve3 the underlying nurbs curve - will NOT be copied.
     * @param toCanonizedTrafo the transformation to canonize the original curve - will be copied
     * @param fromCanonizedTrafo the transformation to restore the original curve - will be copied
     */
    CanonizedNurbsCurve3D(@NotNull final BasicNurbsCurve<P,MP, D, IPoint3D, IVector3D> nurbsCurve3, @NotNull final Transformation3D toCanonizedTrafo, @NotNull final Transformation3D fromCanonizedTrafo)
    {
        this.canonizedCurve = nurbsCurve3;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();
        final BoundingBox3D bb = new BoundingBox3D();
        // Bounds are recomputed by mapping the canonized control polygon through the new restore
        // transform, so they fit the composed transformation rather than a transformed box.
        nurbsCurve3.addControlPolygonBounds(bb, fromCanonizedTrafo);
        this.uncanonizedBounds = bb.getCopy();
        double scaleFactor = 1.0;
        // The scale is not passed in, so it is recovered from the scaling part of the
        // decomposition.
        final List<OrderedPair<TransformFlags, Transformation3D>> decompose = toCanonizedTrafo.decompose();
        if (decompose != null)
        {
            for (OrderedPair<TransformFlags, Transformation3D> decomp : decompose)
            {
                if (decomp.first == TransformFlags.Scaling)
                {
                    // The cube root of the absolute determinant gives the uniform factor, e.g. a
                    // determinant of 1/64 gives 0.25; for non-uniform scaling it is the geometric
                    // mean. Without a scaling part, or if decompose returns null, scale stays 1.
                    scaleFactor = Math.cbrt(Math.abs(decomp.second.getDeterminant()));
                    break;
                }
            }
        }
        this.scale = scaleFactor;
    }

    /**
     * Internal constructor.
     * @param canonizedCurve the canonized nurbs curve - will NOT be copied.
     * @param uncanonizedBounds the uncanonized bounds - will NOT be copied.
     * @param toCanonizedTrafo the transformation to canonize the original curve - will be copied
     * @param fromCanonizedTrafo the transformation to restore the original curve - will be copied
     * @param scale the scale factor of toCanonizedTrafo
     */
    CanonizedNurbsCurve3D(@NotNull final BasicNurbsCurve<P,MP, D, IPoint3D, IVector3D> canonizedCurve, @NotNull final Bounds3D uncanonizedBounds, @NotNull Transformation3D toCanonizedTrafo, @NotNull Transformation3D fromCanonizedTrafo, final double scale)
    {
        // Takes bounds and scale as given, without recomputing them from the curve.
        this.canonizedCurve = canonizedCurve;
        this.uncanonizedBounds = uncanonizedBounds;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();
        this.scale = scale;
    }

    @Override
    public @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess()
    {
        return canonizedCurve.getPointAccess();
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> canonized()
    {
        return this;
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> transformed(@NotNull final Transformation2D transformation)
    {
        // The identity leaves the curve unchanged, so the same instance can be returned.
        if (transformation.isIdentity())
            return this;
        final Transformation2D inverseTrafo = transformation.getInverse();
        if (inverseTrafo == null)
            throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
        // The 2D transform is lifted to 3D. A point in the new space is first mapped back by the
        // inverse and then canonized, and restoring applies the old restore transform and then the
        // new one, so the order of mult is essential.
        return new CanonizedNurbsCurve3D<>(canonizedCurve, toCanonizedTrafo.mult(inverseTrafo.as3D()), transformation.as3D().mult(fromCanonizedTrafo));
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> transformed(@NotNull final Transformation3D transformation)
    {
        if (transformation.isIdentity())
            return this;
        final Transformation3D inverseTrafo = transformation.getInverse();
        if (inverseTrafo == null)
            throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
        return new CanonizedNurbsCurve3D<>(canonizedCurve, toCanonizedTrafo.mult(inverseTrafo), transformation.mult(fromCanonizedTrafo));
    }

    @Override
    public @NotNull BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull final Transformation3D transformation)
    {
        // Same result as transformed with a 3D transformation, only with a wildcard coordinate
        // type.
        return transformed(transformation);
    }

    @Override
    public @NotNull BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull final Transformation3D transformation)
    {
        final Transformation3D inverseTrafo = transformation.getInverse();
        if (inverseTrafo == null)
            throw new IllegalArgumentException("Cannot project with ininvertable transformation!");
        // The inner curve is only converted to homogeneous coordinates via the identity; the real
        // transformation lives in the trafos, which is why it must be invertible.
        return new CanonizedNurbsCurve3D<>(canonizedCurve.projected(Transformation3D.IDENTITY), toCanonizedTrafo.mult(inverseTrafo), transformation.mult(fromCanonizedTrafo));
    }

    @Override
    public @NotNull BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D()
    {
        // Conversion to rational form does not move the control points, so bounds, trafos and
        // scale carry over.
        return new CanonizedNurbsCurve3D<>(canonizedCurve.toRational3D(), uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo, scale);
    }

    @Override
    public @NotNull Indexable<P> getControlPoints()
    {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = canonizedCurve.getPointAccess();
        final Indexable<P> canonizedControlPoints = canonizedCurve.getControlPoints();
        // A view that transforms each control point on every get; nothing is cached.
        return new Indexable.Base<P>()
        {
            @Override
            public int size()
            {
                return canonizedControlPoints.size();
            }

            @Override
            public P get(int index)
            {
                return pointAccess.getTransformedPoint(fromCanonizedTrafo, canonizedControlPoints.get(index));
            }
        };
    }

    @Override
    public int getNumControlPoints()
    {
        return canonizedCurve.getNumControlPoints();
    }

    @Override
    public @NotNull List<IPoint3D> getEuclideanControlPoints()
    {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = canonizedCurve.getPointAccess();
        // Euclidean points are mapped back separately from the homogeneous ones via
        // getTransformedEuclidPoint.
        return Types.map(canonizedCurve.getEuclideanControlPoints(), p -> pointAccess.getTransformedEuclidPoint(fromCanonizedTrafo, p));
    }

    @Override
    public @NotNull Bounds3D getControlPolygonBounds()
    {
        return uncanonizedBounds;
    }

    @Override
    public @NotNull ParametricCurve.ProjectionInfo<IPoint3D, IVector3D> project(@NotNull final IPoint3D worldPoint)
    {
        // The world point is canonized, projected onto the inner curve there, and the projection
        // info is mapped back to caller space.
        return canonizedCurve.project(toCanonizedTrafo.mult(worldPoint)).transformed(canonizedCurve.getPointAccess(), fromCanonizedTrafo);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> withNonPeriodicKnots()
    {
        final BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> nonPeriodicCurve = canonizedCurve.withNonPeriodicKnots();
        // If the inner curve returns itself, nothing changed and this wrapper is reused rather
        // than allocating a new one.
        return nonPeriodicCurve == canonizedCurve ? this : new CanonizedNurbsCurve3D<>(nonPeriodicCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo, scale);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> withAdaptedKnotRange(double newIncludedLower, double newIncludedUpper)
    {
        final BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> newCurve = canonizedCurve.withAdaptedKnotRange(newIncludedLower, newIncludedUpper);
        return newCurve != canonizedCurve ? new CanonizedNurbsCurve3D<>(newCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo, scale) : this;
    }

    @Override
    public void addControlPolygonBounds(@NotNull final VariableBounds2D bounds)
    {
        // Without a transform, the stored 3D bounds are reduced to 2D directly.
        bounds.add(uncanonizedBounds.asBounds2D());
    }

    @Override
    public void addControlPolygonBounds(@NotNull final VariableBounds2D bounds, @NotNull final Transformation2D transformation)
    {
        final BoundingBox3D boundingBox = new BoundingBox3D();
        // With a transform, the box is built from the canonized control points passed through the
        // combined transform, giving the box of the transformed points instead of a transformed
        // box.
        canonizedCurve.addControlPolygonBounds(boundingBox, transformation.as3D().mult(fromCanonizedTrafo));
        bounds.add(boundingBox.asBounds2D());
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds3D bounds)
    {
        bounds.add(uncanonizedBounds);
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation)
    {
        // Canonized points go through the restore transform first and then through the caller's
        // transformation.
        canonizedCurve.addControlPolygonBounds(bounds, transformation.mult(fromCanonizedTrafo));
    }

    @Override
    public @NotNull KnotVector getKnotVector()
    {
        // Knots and parameter interval do not depend on the spatial trafos and are passed through
        // unchanged.
        return canonizedCurve.getKnotVector();
    }

    @Override
    public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygon()
    {
        // Returns the control polygon in caller space, not the stored canonized one.
        return canonizedCurve.getControlPolygon().transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull Interval getParameterInterval()
    {
        return canonizedCurve.getParameterInterval();
    }

    @Override
    public @NotNull P calcPoint(double parameter)
    {
        // Evaluates in canonized space and maps the point back through the restore transform.
        return getPointAccess().getTransformedPoint(fromCanonizedTrafo, canonizedCurve.calcPoint(parameter));
    }

    @Override
    public @NotNull ControlPolygon.PointAndDerivatives<P, D> calcDerivatives(double parameter, int numDerivatives)
    {
        // Point and derivatives are all mapped back through the restore transform by the point
        // access.
        return canonizedCurve.calcDerivatives(parameter, numDerivatives).transformed(getPointAccess(), fromCanonizedTrafo);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> performKnotInsertion(final double parameter, final int multiplicity)
    {
        final BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> performKnotInsertion = canonizedCurve.performKnotInsertion(parameter, multiplicity);
        // Same reuse rule as withNonPeriodicKnots: a new wrapper only when the inner curve returns
        // a different object.
        return performKnotInsertion != canonizedCurve ? new CanonizedNurbsCurve3D<>(performKnotInsertion, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo, scale) : this;
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> reversed()
    {
        // Reversal changes only the parameter direction, so the wrapper keeps its trafos, bounds
        // and scale.
        return new CanonizedNurbsCurve3D<>(canonizedCurve.reversed(), uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo, scale);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> inverse()
    {
        return new CanonizedNurbsCurve3D<>(canonizedCurve.inverse(), uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo, scale);
    }

    @Override
    public @NotNull Indexable<P> calcFitPoints(int snapshots)
    {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
        // A count of snapshots does not depend on size, so no rescaling is needed; only the
        // resulting points are mapped back.
        return canonizedCurve.calcFitPoints(snapshots).view(pt -> pointAccess.getTransformedPoint(fromCanonizedTrafo, pt));
    }

    @Override
    public @NotNull Indexable<P> calcFitPoints(double start, double end, @NotNull FitAccuracy accuracy)
    {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
        // Tolerances are given in caller units, but fitting runs in canonized space; with scale
        // 0.25 the accuracy is passed to FitAccuracy.scaled with that factor before the resulting
        // points are mapped back.
        return canonizedCurve.calcFitPoints(start, end, accuracy.scaled(scale)).view(pt -> pointAccess.getTransformedPoint(fromCanonizedTrafo, pt));
    }
}
