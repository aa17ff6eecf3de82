/*
 * Wraps a 3D NURBS curve so all evaluation runs on a copy moved into a 'canonized' space, whose
 * per-axis extent is capped at a chosen maximum, and results are mapped back to curve space. The
 * object holds the canonized curve, the bounds of the real control polygon, and a pair of
 * transformations, one the inverse of the other. Queries such as point, derivative, projection and
 * fit-point calculation are delegated to the canonized curve, then passed through
 * fromCanonizedTrafo. Transformations and projections do not touch the canonized curve; they only
 * fold the new mapping into both transformations, so the stored curve stays in canonized space.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

import java.util.List;
import java.util.Objects;

/**
 * A 3D NURBS curve to which a canonising transformation is applied.
 *
 * @param <P>  Projective coordinate type
 * @param <MP> Mutable projective coordinate type
 * @param <D>  Derivative coordinate type
 */
public class CanonizedNurbsCurve3D<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
        implements BasicNurbsCurve<P,MP,D,IPoint3D,IVector3D> {

    /**
     * Upper limit on each axis extent of the canonized control polygon when no other limit is
     * given.
     */
    final static double DEFAULT_MAX_CANONIZED_EXTENT = 128.0;

    /**
     * Bounds of the 'real' (non-canonized) curve
     */
    @NotNull
    private final Bounds3D uncanonizedBounds;

    /**
     * The 'canonized' curve
     */
    @NotNull
    private final BasicNurbsCurve<P,MP,D,IPoint3D,IVector3D> canonizedCurve;

    /**
     * The transformation to go from canonized space back to curve space.
     * This transformation shall be used to transform the points of the #canonizedCurve to 'real' curve points
     */
    @NotNull
    private final Transformation3D fromCanonizedTrafo;

    /**
     * The transformation to go from curve space to canonized space.
     */
    @NotNull
    private final Transformation3D toCanonizedTrafo;

    /**
     * Constructs a canonized curve from a curve by using the default maximum value for the ranges.
     * (Actually this does the same as {@link #CanonizedNurbsCurve3D(NurbsCurve, double)} with {@link #DEFAULT_MAX_CANONIZED_EXTENT} as parameter.)
     * @param curve the 'real' curve to canonize
     */
    public CanonizedNurbsCurve3D(@NotNull NurbsCurve<P, MP, D, IPoint3D, IVector3D> curve) {
        // Uses the default cap of 128, so a control polygon 512 units wide on x gets an x scale
        // factor of 0.25.
        this(curve, DEFAULT_MAX_CANONIZED_EXTENT);
    }

    /**
     * Constructs a canonized curve from a curve by using the given max value for the canonized ranges.
     * @param curve the 'real' curve to canonize
     * @param maxCanonizedExtent the maximum value for the ranges. The extent of each dimension of the canonized curve
     *                           will be equal to (or less than) this value.
     */
    public CanonizedNurbsCurve3D(@NotNull NurbsCurve<P, MP, D, IPoint3D, IVector3D> curve, double maxCanonizedExtent) {
        // A zero or negative cap would yield a zero or negative scale, which cannot be inverted
        // into a usable canonizing transformation.
        if (maxCanonizedExtent <= 0) throw new IllegalArgumentException("maxCanonizedExtent has to be larger than 0.0");

        // canonize the curve with respect to the control polygon bounds
        BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> basicCurve = curve.toBasicCurve();
        // Bounds are taken from the control polygon rather than the curve itself, and are stored
        // unchanged as the curve-space bounds.
        uncanonizedBounds = basicCurve.getControlPolygonBounds();
        // Bounds reported as invalid are rejected here because extent and center below would be
        // meaningless for them.
        if (!uncanonizedBounds.isValid()) throw new IllegalArgumentException("nurbsCurve does not have valid bounds!");

        // Extent is measured per axis and feeds the scale factors computed next.
        IVector3D extent = uncanonizedBounds.getExtent();

        final Vector3D scale = new Vector3D();

        // Each scale component is maxCanonizedExtent divided by that axis extent, e.g. 128 / 512 =
        // 0.25. An axis with zero extent, such as a curve lying flat in one plane, gets 1.0 so no
        // division by zero occurs.
        MutableCoordinates.applyUnary(Coordinate.COORDS_3D, scale, component -> (component > 0.0) ? (maxCanonizedExtent / component) : 1.0, extent);
        // Built from the bounds center and the scale factors, and used as the mapping from
        // canonized space back to curve space.
        fromCanonizedTrafo = Transformation3D.createInverseTranslateAndScale(uncanonizedBounds.getCenter(), scale);
        // getInverse can return null for a singular transformation, so requireNonNull turns that
        // case into an exception instead of storing a null field.
        toCanonizedTrafo = Objects.requireNonNull(fromCanonizedTrafo.getInverse());

        // The stored curve is the real curve moved into canonized space; every later query works
        // on this copy.
        canonizedCurve = basicCurve.transformed(toCanonizedTrafo);
    }

    /**
     * Used after transformations: the curve-space bounds are recomputed by mapping the canonized
     * control points through fromCanonizedTrafo, because the old bounds no longer describe the
     * transformed curve. Both transformations are copied so later changes to the caller's objects
     * do not reach this instance.
     */
    CanonizedNurbsCurve3D(@NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> canonizedCurve, @NotNull Transformation3D toCanonizedTrafo, @NotNull Transformation3D fromCanonizedTrafo) {
        this.canonizedCurve = canonizedCurve;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();

        BoundingBox3D bounds = new BoundingBox3D();
        canonizedCurve.addControlPolygonBounds(bounds, fromCanonizedTrafo);
        uncanonizedBounds = bounds.getCopy();
    }

    /**
     * Used when the curve-space control polygon bounds are carried over from an existing wrapper.
     * The bounds object is stored as given, while the transformations are copied.
     */
    CanonizedNurbsCurve3D(@NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> canonizedCurve, @NotNull Bounds3D uncanonizedBounds, @NotNull Transformation3D toCanonizedTrafo, @NotNull Transformation3D fromCanonizedTrafo) {
        this.canonizedCurve = canonizedCurve;
        this.uncanonizedBounds = uncanonizedBounds;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();
    }

    @Override
    public @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess() {
        return canonizedCurve.getPointAccess();
    }

    /**
     * An identity transformation returns this instance, so callers must not rely on getting a
     * distinct object.
     */
    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> transformed(@NotNull Transformation2D transformation) {
        if (transformation.isIdentity()) {
            return this;
        }

        // explicitly check invertibility
        Transformation2D thisInverse = transformation.getInverse();
        // The inverse is required to keep toCanonizedTrafo the exact inverse of fromCanonizedTrafo
        // after composition.
        if (thisInverse == null){
            throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
        }

        // Incoming points in the new space are first undone by the inverse, then mapped into
        // canonized space, so the canonized curve is shared and never recomputed.
        Transformation3D totalTrafo = toCanonizedTrafo.mult(thisInverse.as3D());
        // Canonized results go back to the old curve space first, then through the new
        // transformation.
        Transformation3D fromCanonizedTrafo2 = transformation.as3D().mult(this.fromCanonizedTrafo);
        return new CanonizedNurbsCurve3D<>(canonizedCurve, totalTrafo, fromCanonizedTrafo2);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> transformed(@NotNull Transformation3D transformation) {
        if (transformation.isIdentity()) {
            return this;
        }

        // explicitly check invertibility
        Transformation3D thisInverse = transformation.getInverse();
        if (thisInverse == null){
            throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
        }

        // Same composition as the 2D variant, without converting to 3D: to = toCanonized * T^-1
        // and from = T * fromCanonized.
        Transformation3D totalTrafo = toCanonizedTrafo.mult(thisInverse);
        Transformation3D fromCanonizedTrafo2 = transformation.mult(this.fromCanonizedTrafo);
        return new CanonizedNurbsCurve3D<>(canonizedCurve, totalTrafo, fromCanonizedTrafo2);
    }

    @Override
    public @NotNull BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D transformation) {
        return transformed(transformation);
    }

    @Override
    public @NotNull BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull Transformation3D transformation) {
        // explicitly check invertibility
        Transformation3D thisInverse = transformation.getInverse();
        if (thisInverse == null){
            throw new IllegalArgumentException("Cannot project with ininvertable transformation!");
        }

        // Projecting with the identity only converts the canonized curve to homogeneous
        // coordinates; the actual transformation is put into the wrapper's transformations on the
        // next lines. Unlike transformed, no shortcut is taken for an identity argument.
        final BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projectedCurve = canonizedCurve.projected(Transformation3D.IDENTITY);
        final Transformation3D toProjectedTrafo = toCanonizedTrafo.mult(thisInverse);

        return new CanonizedNurbsCurve3D<>(projectedCurve, toProjectedTrafo, transformation.mult(fromCanonizedTrafo));
    }

    @Override
    public @NotNull BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D() {
        // Conversion to rational form leaves the geometry unchanged, so the existing bounds and
        // transformations are reused.
        return new CanonizedNurbsCurve3D<>(canonizedCurve.toRational3D(), uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull Indexable<P> getControlPoints() {

        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = canonizedCurve.getPointAccess();
        final Indexable<P> canonizedControlPoints = canonizedCurve.getControlPoints();

        // Returns a view instead of a stored list: each get maps the canonized control point back
        // through fromCanonizedTrafo at the time of access.
        return new Indexable<P>() {

            @Override
            public int size() {
                return canonizedControlPoints.size();
            }

            @Override
            public P get(int index) {
                return pointAccess.getTransformedPoint(fromCanonizedTrafo, canonizedControlPoints.get(index));
            }
        };
    }

    @Override
    public int getNumControlPoints() {
        return canonizedCurve.getNumControlPoints();
    }

    @Override
    public @NotNull List<IPoint3D> getEuclideanControlPoints() {
        final PointAccess<P,MP,D, IPoint3D, IVector3D> pointAccess = canonizedCurve.getPointAccess();
        // Euclidean control points are mapped back one by one through the same transformation as
        // the homogeneous ones.
        return Types.map(canonizedCurve.getEuclideanControlPoints(), point -> pointAccess.getTransformedEuclidPoint(fromCanonizedTrafo, point));
    }

    @Override
    public @NotNull Bounds3D getControlPolygonBounds() {
        // Returns the stored bounds object itself, not a copy.
        return uncanonizedBounds;
    }

    @Override
    public @NotNull NurbsCurve.ProjectionInfo<IPoint3D, IVector3D> project(@NotNull IPoint3D point) {
        // The query point is moved into canonized space, projected there, and the projection
        // result is mapped back to curve space.
        return canonizedCurve.project(toCanonizedTrafo.mult(point)).transformed(canonizedCurve.getPointAccess(), fromCanonizedTrafo);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> withNonPeriodicKnots() {
        final BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> basicCurve = canonizedCurve.withNonPeriodicKnots();
        // An identical instance from the canonized curve means nothing changed, so this wrapper is
        // returned instead of a new one.
        return (basicCurve == canonizedCurve) ? this : new CanonizedNurbsCurve3D<>(basicCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> withAdaptedKnotRange(double knotStart, double knotEnd) {
        final BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> basicCurve = canonizedCurve.withAdaptedKnotRange(knotStart, knotEnd);
        // Same identity test as withNonPeriodicKnots: a new wrapper is built only if the canonized
        // curve produced a different object.
        return (basicCurve != canonizedCurve) ? new CanonizedNurbsCurve3D<>(basicCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo) : this;
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> withAdaptedKnotRange(@NotNull Interval interval) {
        final BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> basicCurve = canonizedCurve.withAdaptedKnotRange(interval);
        return (basicCurve != canonizedCurve) ? new CanonizedNurbsCurve3D<>(basicCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo) : this;
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds2D bounds) {
        // With no transformation, the cached curve-space bounds are reduced to 2D and added.
        bounds.add(uncanonizedBounds.asBounds2D());
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds2D bounds, @NotNull Transformation2D transformation) {
        BoundingBox3D tmpBounds = new BoundingBox3D();
        // With a transformation, bounds are rebuilt from the canonized control points, each going
        // canonized -> curve -> target space through one composed transformation, rather than by
        // transforming the cached box.
        canonizedCurve.addControlPolygonBounds(tmpBounds, transformation.as3D().mult(fromCanonizedTrafo));
        bounds.add(tmpBounds.asBounds2D());
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds3D bounds) {
        bounds.add(uncanonizedBounds);
    }

    @Override
    public void addControlPolygonBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
        // Adds directly into the caller's bounds, using the same composed mapping as the 2D
        // variant.
        canonizedCurve.addControlPolygonBounds(bounds, transformation.mult(fromCanonizedTrafo));
    }

    @Override
    public @NotNull KnotVector getKnotVector() {
        return canonizedCurve.getKnotVector();
    }

    @Override
    public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygon() {
        // Both the knot vector and parameter interval are returned unchanged, because the
        // transformations act only on control points; the control polygon is mapped back to curve
        // space here.
        return canonizedCurve.getControlPolygon().transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull Interval getParameterInterval() {
        return canonizedCurve.getParameterInterval();
    }

    @Override
    public @NotNull P calcPoint(double parameter) {
        // The point is evaluated on the canonized curve and then mapped to curve space.
        return getPointAccess().getTransformedPoint(fromCanonizedTrafo, canonizedCurve.calcPoint(parameter));
    }

    @Override
    public @NotNull PointAndDerivatives<P, D> calcDerivatives(double parameter, int order) {
        // Derivatives are computed in canonized space and mapped back together with the point,
        // using the curve's point access.
        return canonizedCurve.calcDerivatives(parameter, order).transformed(getPointAccess(), fromCanonizedTrafo);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> performKnotInsertion(double knot, int multiplicity) {
        final BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> basicCurve = canonizedCurve.performKnotInsertion(knot, multiplicity);
        // Knot insertion is delegated, and a new wrapper is built only if a new canonized curve
        // results; bounds and transformations are kept.
        return (basicCurve != canonizedCurve) ? new CanonizedNurbsCurve3D<>(basicCurve, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo) : this;
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> reversed() {
        // Reversal and inversion always build a new wrapper, keeping the same bounds and
        // transformations.
        return new CanonizedNurbsCurve3D<>(canonizedCurve.reversed(), uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull BasicNurbsCurve<P, MP, D, IPoint3D, IVector3D> inverse() {
        return new CanonizedNurbsCurve3D<>(canonizedCurve.inverse(), uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull List<P> calcFitPoints(double startParameter, double endParameter, @NotNull Accuracy accuracy, @NotNull Accuracy pointAccuracy) {
        PointAccess<P,MP,D, IPoint3D, IVector3D> pointAccess = getPointAccess();
        // Fit points are computed on the canonized curve over the given parameter range and each
        // one is mapped back to curve space.
        return Types.map(canonizedCurve.calcFitPoints(startParameter, endParameter, accuracy, pointAccuracy), s -> pointAccess.getTransformedPoint(fromCanonizedTrafo, s));
    }
}
