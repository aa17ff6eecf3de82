package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;

import java.util.List;
import java.util.Objects;

/**
 * Wrapper for a {@link NurbsCurve NURBS curve} ensuring that its control points are canonized in "manageable"
 * bounds - independent of the original curve bounds.
 * A curve is considered canonized, when its control polygon extent is 128.0 in each coordinate direction
 * (x and y).<br>
 * NURBS curves should be canonized, when the calculation of finite differences is needed. For example when
 * calculating {@link #project(IPoint2D) points projected} onto the curve or the calculation of curvature.
 * <br>
 * Note that a 2d NURBS curve is canonized when all of its dimensions are contained in the 128x128
 * square centered around the control polygon bounds center.
 * But it may be differently scaled in different dimensions!
 * If scaling is not uniform, projecting points onto the curve may lead to an unusable result!
 *
 */
public class CanonizedNurbsCurve2D<
        P extends Coordinates,
        MP extends MutableCoordinates,
        D extends Coordinates>
implements BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D>
{
    /**
     * The internally canonized NURBS curve, mapped to 128.0 bounds centered at the origin.
     */
    @NotNull
    private final BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> canonizedCurve;
    /**
     * The control polygon bounds of the uncanonized curve.
     */
    @NotNull
    private final Bounds2D uncanonizedBounds;
    /**
     * Transformation into the canonized curve.
     * @see #fromCanonizedTrafo
     */
    @NotNull
    private final Transformation2D toCanonizedTrafo;
    /**
     * Transformation out of the canonized curve.
     * @see #toCanonizedTrafo
     */
    @NotNull
    private final Transformation2D fromCanonizedTrafo;

    /**
     * Wraps the given {@link NurbsCurve NURBS curve}.
     * The calculated bounds have a default maximum extent of 128.0
     * @param curve the original curve to canonize
     */
    public CanonizedNurbsCurve2D(@NotNull NurbsCurve<P, MP, D, IPoint2D, IVector2D> curve) {
        this(curve, 128.0);
    }

    /**
     * Wraps the given {@link NurbsCurve NURBS curve}.
     * @param curve the original curve to canonize
     * @param maxCanonizedExtent the maximum extent of the canonized curve in each dimension
     */
    public CanonizedNurbsCurve2D(@NotNull NurbsCurve<P, MP, D, IPoint2D, IVector2D> curve, double maxCanonizedExtent) {
        // Zero or negative extents are rejected, because the scale divides maxCanonizedExtent by
        // the curve extent.
        if (maxCanonizedExtent <= 0.0) {
            throw new IllegalArgumentException("maxCanonizedExtent has to be larger than 0.0");
        }
        BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> nurbsCurve = curve.toBasicNurbsCurve();
        uncanonizedBounds = nurbsCurve.getControlPolygonBounds().asBounds2D();
        // Invalid bounds have no extent or center to derive the mappings from.
        if (!uncanonizedBounds.isValid()) {
            throw new IllegalArgumentException("nurbsCurve does not have valid bounds!");
        }
        IVector2D extent = uncanonizedBounds.getExtent();
        Vector2D scales = new Vector2D();
        // Each axis gets its own scale, maxCanonizedExtent divided by that axis's extent, so both
        // axes end up maxCanonizedExtent wide. For example, with extents of 512 by 0 and a maximum
        // of 128, the scales are 0.25 and 1.0. A zero extent, as in an axis-parallel line, keeps
        // scale 1.0 to avoid dividing by zero.
        MutableCoordinates.applyUnary(Coordinate.COORDS_2D, scales,
                val -> val > 0 ? (maxCanonizedExtent/val) : 1.0,
                extent);

        fromCanonizedTrafo = Transformation2D.createInverseTranslateAndScale(uncanonizedBounds.getCenter(), scales);
        // requireNonNull makes the constructor fail at once if no inverse is available, instead of
        // storing null.
        toCanonizedTrafo = Objects.requireNonNull(fromCanonizedTrafo.getInverse());
        // From here on, every query works on this canonized copy and maps results back through
        // fromCanonizedTrafo.
        canonizedCurve = nurbsCurve.transformed(toCanonizedTrafo);
    }

    /**
     * Private constructor wrapping a already canonized NURBS curve with the specified canonization transformations.
     * @param canonizedCurve the already {@link #canonizedCurve canonized curve}
     * @param toCanonizedTrafo the {@link #toCanonizedTrafo transformation to the canonized curve}
     * @param fromCanonizedTrafo the {@link #fromCanonizedTrafo transformation from the canonized curve}
     */
    private CanonizedNurbsCurve2D(@NotNull BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> canonizedCurve,
                                  @NotNull Transformation2D toCanonizedTrafo,
                                  @NotNull Transformation2D fromCanonizedTrafo) {

        // The mappings are copied so later changes to the caller's objects cannot affect this
        // wrapper.
        this.canonizedCurve = canonizedCurve;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();

        BoundingBox2D bounds = new BoundingBox2D();
        // The bounds are recomputed from the control points through the new back-mapping, because
        // a transformation moves the uncanonized curve.
        this.canonizedCurve.addControlPolygonBounds(bounds, fromCanonizedTrafo);
        this.uncanonizedBounds = bounds.getCopy();
    }

    /**
     * Private constructor wrapping a already canonized NURBS curve with the specified canonization transformations.
     * @param canonizedCurve the already {@link #canonizedCurve canonized curve}
     * @param uncanonizedBounds the bounds of the uncanonized curve
     * @param toCanonizedTrafo the {@link #toCanonizedTrafo transformation to the canonized curve}
     * @param fromCanonizedTrafo the {@link #fromCanonizedTrafo transformation from the canonized curve}
     */
    private CanonizedNurbsCurve2D(@NotNull BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> canonizedCurve,
                                  @NotNull Bounds2D uncanonizedBounds,
                                  @NotNull Transformation2D toCanonizedTrafo,
                                  @NotNull Transformation2D fromCanonizedTrafo) {
        // Unlike the three-argument constructor, the bounds are taken as given and not recomputed.
        // Callers pass the bounds of the wrapper they derive from.
        this.canonizedCurve = canonizedCurve;
        this.uncanonizedBounds = uncanonizedBounds;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();
    }

    @Override
    @NotNull
    public PointAccess<P, MP, D, IPoint2D, IVector2D> getPointAccess() {
        return canonizedCurve.getPointAccess();
    }

    @Override
    @NotNull
    public BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> transformed(@NotNull Transformation2D trafo) {
        // Returning this is fine because all fields are final and the mappings are private copies.
        if (trafo.isIdentity()) {
            return this;
        }
        Transformation2D inv = trafo.getInverse();
        // A non-invertible transformation is rejected because the new to-canonized mapping needs
        // its inverse.
        if (inv == null) {
            throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
        }
        // The canonized curve is shared unchanged. Only the two mappings take in trafo and its
        // inverse, so they stay inverses of each other.
        return new CanonizedNurbsCurve2D<>(canonizedCurve, toCanonizedTrafo.mult(inv), trafo.mult(fromCanonizedTrafo));
    }

    @Override
    @NotNull
    public BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> transformed(@NotNull Transformation3D trafo) {
        if (trafo.isIdentity()) {
            return this;
        }
        Transformation3D inv = trafo.getInverse();
        if (inv == null) {
            throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
        }
        // The composition is done in 3D and reduced back to a 2D matrix, which keeps the result a
        // 2D curve.
        return new CanonizedNurbsCurve2D<>(
                canonizedCurve,
                new Matrix3X2(toCanonizedTrafo.as3D().mult(inv)),
                new Matrix3X2(trafo.mult(fromCanonizedTrafo.as3D()))
        );
    }

    @NotNull
    @Override
    public BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D trafo) {
        return projected(trafo);
    }

    @NotNull
    @Override
    public BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull Transformation3D trafo) {
        // The inverse is required here too, because the 3D wrapper also needs a mapping into
        // canonized space.
        Transformation3D inv = trafo.getInverse();
        if (inv == null) {
            throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
        }
        // The curve is still canonized after conversion; the 3D wrapper carries the mappings in
        // their 3D form.
        BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> planarCurve =
                canonizedCurve.toRational3D();
        return new CanonizedNurbsCurve3D<>(
                planarCurve,
                toCanonizedTrafo.as3D().mult(inv),
                trafo.mult(fromCanonizedTrafo.as3D())
        );
    }

    @Override
    @NotNull
    public BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D() {
        return new CanonizedNurbsCurve3D<>(
                canonizedCurve.toRational3D(),
                toCanonizedTrafo.as3D(),
                fromCanonizedTrafo.as3D()
        );
    }

    @Override
    @NotNull
    public Indexable<P> getControlPoints() {
        final PointAccess<P, MP, D, IPoint2D, IVector2D> pa = canonizedCurve.getPointAccess();
        final Indexable<P> canonizedControlPoints = canonizedCurve.getControlPoints();
        return new Indexable<P>() {
            @Override
            public int size() {
                return canonizedControlPoints.size();
            }

            @Override
            public P get(int i) {
                // This is a lazy view: each access transforms the point again and nothing is
                // cached.
                return pa.getTransformedPoint(fromCanonizedTrafo, canonizedControlPoints.get(i));
            }
        };
    }

    @Override
    public int getNumControlPoints() {
        return canonizedCurve.getNumControlPoints();
    }

    @Override
    @NotNull
    public List<IPoint2D> getEuclideanControlPoints() {
        final PointAccess<P, MP, D, IPoint2D, IVector2D> pa = canonizedCurve.getPointAccess();
        return Types.map(
                canonizedCurve.getEuclideanControlPoints(),
                p -> pa.getTransformedEuclidPoint(fromCanonizedTrafo.as3D(), p).as2D()
        );
    }

    @Override
    @NotNull
    public Bounds3D getControlPolygonBounds() {
        // The stored bounds are returned without recomputing them from the control points.
        return uncanonizedBounds.asBounds3D();
    }

    @NotNull
    @Override
    public ParametricCurve.ProjectionInfo<IPoint2D, IVector2D> project(@NotNull IPoint2D p) {
        // Projection runs in canonized space, where finite differences work on well-scaled
        // numbers, and the result is mapped back. With unequal axis scales, distances there differ
        // from the original ones (see the class note).
        return canonizedCurve.project(toCanonizedTrafo.mult(p)).transformed(canonizedCurve.getPointAccess(), fromCanonizedTrafo);
    }

    @Override
    @NotNull
    public BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> withNonPeriodicKnots() {
        BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> canonizedNurbsCurve = canonizedCurve.withNonPeriodicKnots();
        // When the inner curve returns itself, this wrapper is reused instead of allocating a new
        // one.
        return canonizedNurbsCurve == canonizedCurve
                ? this
                : new CanonizedNurbsCurve2D<>(canonizedNurbsCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    @NotNull
    public BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> withAdaptedKnotRange(double newStart, double newEnd) {
        BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> canonizedNurbsCurve = canonizedCurve.withAdaptedKnotRange(newStart, newEnd);
        return canonizedNurbsCurve != canonizedCurve
                ? new CanonizedNurbsCurve2D<>(canonizedNurbsCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo)
                : this;
    }

    @Override
    @NotNull
    public BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> withAdaptedKnotRange(@NotNull Interval newRange) {
        BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> canonizedNurbsCurve = canonizedCurve.withAdaptedKnotRange(newRange);
        return canonizedNurbsCurve != canonizedCurve
                ? new CanonizedNurbsCurve2D<>(canonizedNurbsCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo)
                : this;
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds2D bounds) {
        // The stored uncanonized bounds are added directly, since no transformation applies.
        bounds.add(uncanonizedBounds);
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds2D bounds, @NotNull Transformation2D trafo) {
        BoundingBox2D b = new BoundingBox2D();
        // Control points are mapped one by one through the combined transformation. Transforming
        // the stored box instead could give a larger box, for example under a rotation.
        canonizedCurve.addControlPolygonBounds(b, trafo.mult(fromCanonizedTrafo));
        bounds.add(b);
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds3D bounds) {
        bounds.add(uncanonizedBounds);
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo) {
        // This works like the 2D variant, but the points are added straight into the target
        // bounds.
        canonizedCurve.addControlPolygonBounds(bounds, trafo.mult(fromCanonizedTrafo.as3D()));
    }

    @NotNull
    @Override
    public KnotVector getKnotVector() {
        return canonizedCurve.getKnotVector();
    }

    @NotNull
    @Override
    public ControlPolygon<P, MP, D, IPoint2D, IVector2D> getControlPolygon() {
        return canonizedCurve.getControlPolygon().transformed(fromCanonizedTrafo);
    }

    @NotNull
    @Override
    public Interval getParameterInterval() {
        return canonizedCurve.getParameterInterval();
    }

    @NotNull
    @Override
    public P calcPoint(double t) {
        // The point is evaluated in canonized space; the parameter t needs no mapping because the
        // knot vector is shared.
        return getPointAccess().getTransformedPoint(fromCanonizedTrafo, canonizedCurve.calcPoint(t));
    }

    @NotNull
    @Override
    public ControlPolygon.PointAndDerivatives<P, D> calcDerivatives(double t, int maxDerivative) {
        // Derivatives are transformed together with the point, using the 3D form of the
        // back-mapping.
        return canonizedCurve.calcDerivatives(t, maxDerivative).transformed(getPointAccess(), fromCanonizedTrafo.as3D());
    }

    @NotNull
    @Override
    public BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> performKnotInsertion(double t, int r) {
        BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> canonizedNurbsCurve = canonizedCurve.performKnotInsertion(t, r);
        return canonizedNurbsCurve != canonizedCurve
                ? new CanonizedNurbsCurve2D<>(canonizedNurbsCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo)
                : this;
    }

    @NotNull
    @Override
    public BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> reversed() {
        // Reversing keeps the same set of control points, so the stored bounds and mappings still
        // apply.
        return new CanonizedNurbsCurve2D<>(canonizedCurve.reversed(), uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @NotNull
    @Override
    public BasicNurbsCurve<P, MP, D, IPoint2D, IVector2D> inverse() {
        return new CanonizedNurbsCurve2D<>(canonizedCurve.inverse(), uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    @NotNull
    public Indexable<P> calcFitPoints(double startParam, double endParam,
                                 @NotNull Accuracy accuracy, @NotNull Accuracy chordDeviation) {
        // Fit points are calculated on the canonized curve and transformed back.
        PointAccess<P, MP, D, IPoint2D, IVector2D> pa = getPointAccess();
        return canonizedCurve.calcFitPoints(startParam, endParam, accuracy, chordDeviation)
                .view(p -> pa.getTransformedPoint(fromCanonizedTrafo, p));
    }
}
