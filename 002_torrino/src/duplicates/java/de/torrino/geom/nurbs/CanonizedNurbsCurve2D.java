/*
 * Wraps a NURBS curve so that all evaluation runs on a copy moved by the centre of its control
 * polygon bounds and scaled to a fixed maximum extent, with results mapped back to the caller's
 * coordinates. Two transformations are kept as a pair: toCanonizedTrafo brings input points into
 * the inner curve's space, and fromCanonizedTrafo carries points, polygons, derivatives,
 * projections and bounds back out. Geometric transforms never touch the inner curve; they only
 * compose a new pair. Knot edits and reversal replace the inner curve and keep the pair, the
 * stored bounds and the scale. The scale is kept only so fit accuracies can be converted into
 * canonized units.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.TransformFlags;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * A wrapper for a NURBS curve aiming to use canonized (translated and scaled)
 * coordinates to work around numerical problems.
 */
public class CanonizedNurbsCurve2D<P extends Coordinates,MP extends MutableCoordinates,D extends Coordinates>
        implements BasicNurbsCurve<P,MP,D,IPoint2D,IVector2D>
{
    /**
     * Curve in canonized coordinates; queries delegate here and map their results through
     * fromCanonizedTrafo.
     */
    @NotNull private final BasicNurbsCurve<P,MP,D,IPoint2D,IVector2D> canonizedCurve;
    /**
     * Control polygon bounds in the caller's coordinates, handed out directly by the untransformed
     * bounds queries.
     */
    @NotNull private final Bounds2D uncanonizedBounds;
    /**
     * Maps caller coordinates into canonized ones, for example the query point of project.
     */
    @NotNull private final Transformation2D toCanonizedTrafo;
    /**
     * Maps canonized coordinates back to caller coordinates; any transform applied to this wrapper
     * is composed into it.
     */
    @NotNull private final Transformation2D fromCanonizedTrafo;
    /**
     * Factor between the caller's lengths and canonized lengths, used only for fit accuracy; 1.0
     * when it cannot be derived.
     */
    private final double scale;

    public CanonizedNurbsCurve2D(@NotNull final NurbsCurve<P,MP,D,IPoint2D,IVector2D> nurbsCurve)
    {
        // Default target size of 128 for the largest side of the canonized control polygon.
        this(nurbsCurve, 128.0);
    }

    public CanonizedNurbsCurve2D(@NotNull final NurbsCurve<P,MP,D,IPoint2D,IVector2D> nurbsCurve,
                                 final double maxCanonizedExtent)
    {
        // A zero or negative target would give a zero or negative scale.
        if (maxCanonizedExtent <= 0.0) throw new IllegalArgumentException("maxCanonizedExtent has to be larger than 0.0");
        final BasicNurbsCurve<P,MP,D,IPoint2D,IVector2D> wrappedCurve = nurbsCurve.toBasicNurbsCurve();
        // Bounds are taken once here; later wrappers that share this canonization reuse them.
        this.uncanonizedBounds = wrappedCurve.getControlPolygonBounds().asBounds2D();
        // Without valid bounds there is no centre or extent to build the transformation from.
        if (!this.uncanonizedBounds.isValid()) throw new IllegalArgumentException("nurbsCurve does not have valid bounds!");

        // Now choose the canonized bounds
        final double maxExtent = this.uncanonizedBounds.getMaximumExtent();
        // Example: a largest extent of 1000 with the default 128 gives scale 0.128; a polygon
        // collapsed to one point has extent 0 and keeps 1.0, avoiding a division by zero.
        this.scale = maxExtent > 0.0 ? maxCanonizedExtent / maxExtent : 1.0;
        this.fromCanonizedTrafo = Transformation2D.createInverseTranslateAndScale(this.uncanonizedBounds.getCenter(), this.scale);
        // getInverse returns null for a non-invertible matrix; requireNonNull turns that into an
        // immediate NullPointerException.
        this.toCanonizedTrafo = Objects.requireNonNull(this.fromCanonizedTrafo.getInverse());
        // The original curve is not kept; from here on only this transformed copy is evaluated.
        this.canonizedCurve = wrappedCurve.transformed(this.toCanonizedTrafo);
    }

    /**
     * Used when the inner curve was replaced but its coordinate space did not change, so bounds
     * and scale are taken as given.
     */
    private CanonizedNurbsCurve2D(@NotNull final BasicNurbsCurve<P,MP,D,IPoint2D,IVector2D> wrappedCurve,
                                  final @NotNull Bounds2D uncanonizedBounds,
                                  final @NotNull Transformation2D toCanonizedTrafo,
                                  final @NotNull Transformation2D fromCanonizedTrafo,
                                  final double scale)
    {
        this.canonizedCurve = wrappedCurve;
        this.uncanonizedBounds = uncanonizedBounds;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();

        this.scale = scale;
    }

    /**
     * Used after a geometric transform: the inner curve is shared, so bounds and scale must be
     * derived from the new transformation pair.
     */
    private CanonizedNurbsCurve2D(@NotNull final BasicNurbsCurve<P,MP,D,IPoint2D,IVector2D> wrappedCurve,
                                  final @NotNull Transformation2D toCanonizedTrafo,
                                  final @NotNull Transformation2D fromCanonizedTrafo)
    {
        this.canonizedCurve = wrappedCurve;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();

        final BoundingBox2D bounds = new BoundingBox2D();
        // The canonized polygon is mapped through fromCanonizedTrafo, so the bounds are in the
        // caller's transformed coordinates.
        wrappedCurve.addControlPolygonBounds(bounds, fromCanonizedTrafo);
        this.uncanonizedBounds = bounds.getCopy();

        double calcScale = 1.0;
        // If decompose returns null or has no scaling component, the scale stays 1.0.
        final List<OrderedPair<TransformFlags, Transformation2D>> decomp = toCanonizedTrafo.decompose();
        if (null != decomp)
        {
            for (final OrderedPair<TransformFlags,Transformation2D> op : decomp)
            {
                // Only the first scaling component counts; for a uniform factor s the 2x2
                // determinant is s*s, so 0.5 gives 0.25 and the square root yields 0.5 again,
                // while abs keeps a negative determinant from producing NaN.
                if (TransformFlags.Scaling == op.first)
                {
                    // as we are in 2D, we take the sqrt of the determinant
                    calcScale = Math.sqrt(Math.abs(op.second.getDeterminant()));
                    break;
                }
            }
        }
        this.scale = calcScale;
    }

    @Override
    public @NotNull PointAccess<P, MP, D, IPoint2D, IVector2D> getPointAccess()
    {
        return this.canonizedCurve.getPointAccess();
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> canonized()
    {
        return this;
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> transformed(@NotNull final Transformation2D trafo)
    {
        // The identity shortcut avoids building a wrapper with an identical pair.
        if (trafo.isIdentity())
        {
            return this;
        }
        else
        {
            final Transformation2D invTrafo = trafo.getInverse();
            if (null == invTrafo) throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");

            // The inner curve is not transformed: the new wrapper reaches caller space through
            // trafo composed with fromCanonizedTrafo and gets back in through the inverse, and its
            // bounds and scale are recomputed.
            return new CanonizedNurbsCurve2D<>(this.canonizedCurve, this.toCanonizedTrafo.mult(invTrafo), trafo.mult(this.fromCanonizedTrafo));
        }
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> transformed(@NotNull final Transformation3D trafo)
    {
        if (trafo.isIdentity())
        {
            return this;
        }
        else
        {
            final Transformation3D invTrafo = trafo.getInverse();
            if (null == invTrafo) throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");

            // The same composition is done in 3D, then narrowed by Matrix3X2 so the result stays a
            // 2D curve.
            return new CanonizedNurbsCurve2D<>(this.canonizedCurve, new Matrix3X2(this.toCanonizedTrafo.as3D().mult(invTrafo)),
                    new Matrix3X2(trafo.mult(this.fromCanonizedTrafo.as3D())));
        }
    }

    @Override
    public @NotNull BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull final Transformation3D trafo)
    {
        // A 3D transform of this 2D curve is handled exactly like a projection.
        return this.projected(trafo);
    }

    @Override
    public @NotNull BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull final Transformation3D trafo)
    {
        final Transformation3D invTrafo = trafo.getInverse();
        if (null == invTrafo) throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");

        // The curve is lifted into homogeneous 3D coordinates first; the pair is then composed as
        // in transformed.
        final BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> canonized3D = this.canonizedCurve.toRational3D();
        return new CanonizedNurbsCurve3D<>(canonized3D, this.toCanonizedTrafo.as3D().mult(invTrafo), trafo.mult(this.fromCanonizedTrafo.as3D()));
    }

    @Override
    public @NotNull BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D()
    {
        // Unlike projected, nothing is moved, so the existing bounds, pair and scale carry over in
        // 3D form.
        return new CanonizedNurbsCurve3D<>(this.canonizedCurve.toRational3D(),
                this.uncanonizedBounds.asBounds3D(),
                this.toCanonizedTrafo.as3D(), this.fromCanonizedTrafo.as3D(), this.scale);
    }

    @Override
    public @NotNull Indexable<P> getControlPoints()
    {
        final PointAccess<P, MP, D, ?, ?> pointAccess = this.canonizedCurve.getPointAccess();
        final Indexable<P> canonizedControlPoints = this.canonizedCurve.getControlPoints();
        // A lazy view: each get maps its canonized point back again, and nothing is cached.
        return new Indexable.Base<P>() {
            @Override
            public int size()
            {
                return canonizedControlPoints.size();
            }

            @Override
            public P get(final int index)
            {
                return pointAccess.getTransformedPoint(fromCanonizedTrafo, canonizedControlPoints.get(index));
            }
        };
    }

    @Override
    public int getNumControlPoints()
    {
        return this.canonizedCurve.getNumControlPoints();
    }

    @Override
    public @NotNull List<IPoint2D> getEuclideanControlPoints()
    {
        final PointAccess<P, MP, D, ?, ?> pointAccess = this.canonizedCurve.getPointAccess();
        // Euclidean points are mapped with the 3D form of the transformation and reduced back to
        // 2D.
        return Types.map(this.canonizedCurve.getEuclideanControlPoints(),
                p -> pointAccess.getTransformedEuclidPoint(this.fromCanonizedTrafo.as3D(), p).as2D());
    }

    @Override
    public @NotNull Bounds3D getControlPolygonBounds()
    {
        // The stored bounds are returned; they are not recomputed from the control points.
        return this.uncanonizedBounds.asBounds3D();
    }

    @Override
    public @NotNull ParametricCurve.ProjectionInfo<IPoint2D, IVector2D> project(final @NotNull IPoint2D point)
    {
        // The query point is moved into canonized space and projected there, and the projection
        // result is mapped back.
        return this.canonizedCurve.project(this.toCanonizedTrafo.mult(point)).transformed(this.canonizedCurve.getPointAccess(), this.fromCanonizedTrafo);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> withNonPeriodicKnots()
    {
        final BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> withNonPeriodicKnots = this.canonizedCurve.withNonPeriodicKnots();
        // If the inner curve returns itself, meaning nothing changed, this wrapper is returned;
        // otherwise the new inner curve keeps the same pair, bounds and scale.
        return withNonPeriodicKnots == this.canonizedCurve ? this :
                new CanonizedNurbsCurve2D<>(withNonPeriodicKnots, this.uncanonizedBounds, this.toCanonizedTrafo, this.fromCanonizedTrafo, this.scale);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> withAdaptedKnotRange(final double from, final double to)
    {
        final BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> scaled = this.canonizedCurve.withAdaptedKnotRange(from, to);
        // Same identity check as in withNonPeriodicKnots; changing the knot range leaves
        // coordinates alone.
        return scaled != this.canonizedCurve ?
                new CanonizedNurbsCurve2D<>(scaled, this.uncanonizedBounds, this.toCanonizedTrafo, this.fromCanonizedTrafo, this.scale) : this;
    }

    @Override
    public void addControlPolygonBounds(@NotNull final VariableBounds2D result)
    {
        result.add(this.uncanonizedBounds);
    }

    @Override
    public void addControlPolygonBounds(final @NotNull VariableBounds2D result,
                                        final @NotNull Transformation2D trafo)
    {
        final BoundingBox2D canonizedBounds = new BoundingBox2D();
        // The caller's trafo is applied after fromCanonizedTrafo; bounds are gathered in a fresh
        // box and only then added to result.
        this.canonizedCurve.addControlPolygonBounds(canonizedBounds, trafo.mult(this.fromCanonizedTrafo));
        result.add(canonizedBounds);
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds3D result)
    {
        result.add(this.uncanonizedBounds);
    }

    @Override
    public void addControlPolygonBounds(final @NotNull VariableBounds3D result,
                                        final @NotNull Transformation3D trafo)
    {
        // In 3D the inner curve adds to result directly, with the composed transformation.
        this.canonizedCurve.addControlPolygonBounds(result, trafo.mult(this.fromCanonizedTrafo.as3D()));
    }

    @Override
    public @NotNull KnotVector getKnotVector()
    {
        // Knots and parameter range are not affected by the coordinate pair, so they pass through
        // unchanged.
        return this.canonizedCurve.getKnotVector();
    }

    @Override
    public @NotNull ControlPolygon<P, MP, D, IPoint2D, IVector2D> getControlPolygon()
    {
        // The canonized polygon is converted as a whole through ControlPolygon.transformed.
        return this.canonizedCurve.getControlPolygon().transformed(this.fromCanonizedTrafo);
    }

    @Override
    public @NotNull Interval getParameterInterval()
    {
        return this.canonizedCurve.getParameterInterval();
    }

    @Override
    public @NotNull P calcPoint(final double u)
    {
        // The point is computed on the inner curve, then only that point is mapped back.
        return this.getPointAccess().getTransformedPoint(this.fromCanonizedTrafo,
                this.canonizedCurve.calcPoint(u));
    }

    @Override
    public @NotNull ControlPolygon.PointAndDerivatives<P, D> calcDerivatives(final double at, final int numDerivatives)
    {
        // The point and its derivatives are transformed together through the 3D form of
        // fromCanonizedTrafo.
        return this.canonizedCurve.calcDerivatives(at, numDerivatives).transformed(getPointAccess(), this.fromCanonizedTrafo.as3D());
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> performKnotInsertion(final double at,
                                                                                        final int numInsert)
    {
        final BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> withInsertedPoints = this.canonizedCurve.performKnotInsertion(at, numInsert);
        // Same identity check as in withNonPeriodicKnots; the new control points live in canonized
        // space, while the stored bounds and scale are reused.
        return withInsertedPoints != this.canonizedCurve ?
                new CanonizedNurbsCurve2D<>(withInsertedPoints, this.uncanonizedBounds, this.toCanonizedTrafo, this.fromCanonizedTrafo, this.scale) : this;
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> reversed()
    {
        // This always builds a new wrapper around the reversed inner curve, keeping the bounds,
        // pair and scale.
        return new CanonizedNurbsCurve2D<>(this.canonizedCurve.reversed(), this.uncanonizedBounds, this.toCanonizedTrafo, this.fromCanonizedTrafo, this.scale);
    }

    @Override
    public @NotNull Indexable<P> calcFitPoints(final int numPoints)
    {
        final PointAccess<P, MP, D, ?, ?> pointAccess = this.getPointAccess();
        // The inner curve's parameter sampling is kept; only the coordinates are mapped back,
        // lazily through view.
        return this.canonizedCurve.calcFitPoints(numPoints).view(p -> pointAccess.getTransformedPoint(this.fromCanonizedTrafo, p));
    }

    @Override
    public @NotNull Indexable<P> calcFitPoints(final double tFrom,
                                               final double tTo,
                                               final @NotNull FitAccuracy accuracy)
    {
        final PointAccess<P, MP, D, ?, ?> pointAccess = this.getPointAccess();
        // The accuracy is adapted by the stored scale before fitting, because lengths on the inner
        // curve differ from the caller's by that factor.
        return this.canonizedCurve.calcFitPoints(tFrom, tTo, accuracy.scaled(this.scale)).view(p -> pointAccess.getTransformedPoint(this.fromCanonizedTrafo, p));
    }
}
