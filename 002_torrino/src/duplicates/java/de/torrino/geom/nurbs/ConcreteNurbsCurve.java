package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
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
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A concrete implementation of {@link BasicNurbsCurve}.
 */
public class ConcreteNurbsCurve<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates> implements BasicNurbsCurve<P, MP, D, PE, DE> {
    /**
     * 1-dimensional knot vector.
     */
    @NotNull
    final KnotVector knotVector;
    /**
     * Control polygon.
     */
    @NotNull
    final ControlPolygon<P, MP, D, PE, DE> controlPolygon;
    
    /**
     * Flag that indicates if the curve is closed.
     */
    private final boolean closed;
    
    /**
     * Creates a new NURBS curve from the given knot vector
     * and control polygon. The control polygon is copied.
     * All knots within the span of the control points have to
     * match the following condition:
     * <pre>knots[degree] &lt;= knot &lt; knots[knots.length - degree - 1]</pre>
     *
     * @param knotVector   knot vector
     * @param controlPolygon weighted control points
     * @throws java.lang.IllegalArgumentException if dimensions do not match
     */
    public ConcreteNurbsCurve(@NotNull KnotVector knotVector,
                              @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon) {
        this(knotVector, controlPolygon, true);
    }
    
    /**
     * Creates a new NURBS curve from the given knot vector and control polygon.
     * All knots within the span of the control points have to
     * match the following condition:
     * <pre>knots[degree] &lt;= knot &lt; knots[knots.length - degree - 1]</pre>
     * Depending on the <code>copy</code> parameter, the control polygon is copied
     * by this method and hence can be used freely by the caller after
     * construction.
     *
     * @param knotVector   knot vector
     * @param controlPolygon weighted control points
     * @param copy       flag indicating if the control polygon has to be copied
     * @throws java.lang.IllegalArgumentException if dimensions do not match
     */
    ConcreteNurbsCurve(
        @NotNull KnotVector knotVector,
        @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon,
        boolean copy
    ) {
        // Fails before anything is stored, so a knot vector and control polygon of mismatched size
        // never become a curve.
        knotVector.checkMatch(controlPolygon);
        
        if (copy) {
            this.knotVector = knotVector;
            // The knot vector is stored as given in both branches; only the control polygon is
            // copied, so later changes to the caller's polygon cannot reach this curve.
            this.controlPolygon = controlPolygon.copy();
        }
        else {
            this.knotVector = knotVector;
            this.controlPolygon = controlPolygon;
        }
        
        {
            final PointAccess<P,MP,D,PE,DE> pa = controlPolygon.getPointAccess();
            final Indexable<P> weighted = pa.getNonRationalCoordinates();
            final Indexable<PE> euclidean = Types.view(controlPolygon, pa::projectPoint);
            // The closedness tolerance scales with the extent of the control points, so curves of
            // any size get the same relative test; a polygon whose extent is zero gets a tolerance
            // of zero and needs exact equality.
            double tolerance = 1e-8 * CoordinateBounds.getMultiExtent(weighted, euclidean);
            // Closed means the points at the minimal and maximal parameter coincide within the
            // tolerance, no matter whether the knot vector is periodic.
            this.closed = TrafoUtil.equals(
                weighted,
                calcPoint3D(knotVector.getMinParameterValue()),
                calcPoint3D(knotVector.getMaxParameterValue()),
                tolerance);
        }
    }
    
    /**
     * Creates a new NURBS curve from an existing one,
     * restricting it to the parameter interval of
     * the existing curve.
     *
     * @param nc1 existing NURBS curve
     */
    ConcreteNurbsCurve(@NotNull NurbsCurve<P, MP, D, PE, DE> nc1) {
        KnotVector kv = nc1.getKnotVector();
        Interval trimInterval = nc1.getParameterInterval();
        Interval kvInterval = kv.getParameterInterval();
        ControlPolygon<P, MP, D, PE, DE> cp = nc1.getControlPolygon();
        
        //
        //  get trimming parameters 
        //
        boolean needsAssembly = false;
        // Only a periodic knot vector can have a trim interval that wraps around the period
        // boundary; for a non-periodic one the wrap test is skipped.
        Interval period = kv.getPeriod();
        if (period != null) {
            double periodicTrimMin = period.periodicMap(trimInterval.getStart());
            double periodicTrimMax = period.periodicMap(trimInterval.getEnd());
            // After mapping into the period, an end at the period start is read as the period end,
            // and a start at the period end as the period start, so a trim that ends exactly on
            // the boundary is not taken for a wrap.
            if (periodicTrimMax <= periodicTrimMin) {
                // adjust exclusive boundaries
                if (periodicTrimMax == period.getStart())
                    periodicTrimMax = period.getEnd();
                if (periodicTrimMin == period.getEnd())
                    periodicTrimMin = period.getStart();
            }
            
            // A wrap remains when the mapped end still lies at or before the mapped start; a start
            // at the period start cannot wrap and is left to the plain trimming below.
            if (periodicTrimMax <= periodicTrimMin && periodicTrimMin != period.getStart()) {
                needsAssembly = true;
            }
        }
        
        if (needsAssembly) {
            // The curve is clamped first so the split results have end knots of full multiplicity;
            // when no clamped version is returned, the original vector and polygon are used.
            final OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> ca = kv.makeClamped(cp);
            if (ca != null) {
                kv = ca.first;
                cp = ca.second;
            }
            
            // The part after the trim start becomes the first piece of the assembled curve.
            final OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> kvcl1 = kv.split(trimInterval.getStart(), cp).second;
            assert kvcl1 != null;
            final KnotVector kv1 = kvcl1.first;
            final ControlPolygon<P, MP, D, PE, DE> cp1 = kvcl1.second;
            
            
            // The part before the trim end becomes the second piece, which continues the first one
            // after the period seam.
            final OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> kvcr1 = kv.split(trimInterval.getEnd(), cp).first;
            assert kvcr1 != null;
            final KnotVector kv2 = kvcr1.first;
            final ControlPolygon<P, MP, D, PE, DE> cp2 = kvcr1.second;
            
            final int d = kv.getDegree();
            // Both pieces share one joint, so the result drops the last knot of the first piece
            // and the first d + 1 knots of the second piece, which is d + 2 knots fewer in all.
            // With d = 3, 8 knots and 7 knots give 13.
            final int numKV = kv1.size() + kv2.size() - d - 2;
            final double[] newKnots = new double[numKV];
            System.arraycopy(kv1.knots, 0, newKnots, 0, kv1.size() - 1);
            // Shifts the second piece's knots so its parameter range starts where the first piece
            // ends, which keeps the joined knot sequence non-decreasing.
            final double offset = kv1.getMaxParameterValue() - kv2.getMinParameterValue();
            for (int i = 0; i < kv2.size() - d - 1; ++i) {
                newKnots[i + kv1.size() - 1] = kv2.getKnot(i + d + 1) + offset;
            }
            kv = new KnotVector(d, period, newKnots);
            
            final List<P> points = new ArrayList<>();
            points.addAll(cp1.asCollection());
            // The first point of the second piece equals the last point of the first piece at the
            // joint, so it is skipped to avoid a duplicate control point.
            points.addAll(cp2.subSet(1, cp2.size()).asCollection());
            cp = new ImmutableControlPolygon<>(cp.getPointAccess(), points);
        }
        else if (trimInterval.isValid()) {  // TODO: tolerance
            // ensure proper trimming
            if (trimInterval.getStart() != kvInterval.getStart()) {
                OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> kvcl1 = kv.split(trimInterval.getStart(), cp).second;
                assert kvcl1 != null;
                kv = kvcl1.first;
                cp = kvcl1.second;
            }
            if (trimInterval.getEnd() != kvInterval.getEnd()) {
                OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> kvcr1 = kv.split(trimInterval.getEnd(), cp).first;
                assert kvcr1 != null;
                kv = kvcr1.first;
                cp = kvcr1.second;
            }
        }
        // Checks that the trimmed or assembled knot vector still fits its control polygon before
        // the fields are set.
        kv.checkMatch(cp);
        this.knotVector = kv;
        this.controlPolygon = cp;
        
        {
            final PointAccess<P,MP,D,PE,DE> pa = controlPolygon.getPointAccess();
            final Indexable<P> weighted = pa.getNonRationalCoordinates();
            final Indexable<PE> euclidean = Types.view(controlPolygon, pa::projectPoint);
            final double tolerance = 1e-8 * CoordinateBounds.getMultiExtent(weighted, euclidean);
            this.closed = TrafoUtil.equals(
                weighted,
                calcPoint3D(knotVector.getMinParameterValue()),
                calcPoint3D(knotVector.getMaxParameterValue()),
                tolerance);
        }
    }
    
    @Override @NotNull
    public ControlPolygon<P, MP, D, PE, DE> getControlPolygon() {
        return controlPolygon;
    }
    
    @Override @NotNull
    public PointAccess<P,MP,D,PE,DE> getPointAccess() {
        return controlPolygon.getPointAccess();
    }
    
    @Override @NotNull
    public Indexable<P> getControlPoints() {
        // Returns a copy so callers cannot change this curve's control points through the result.
        return controlPolygon.copy();
    }
    
    @Override
    public int getNumControlPoints() {
        return controlPolygon.size();
    }
    
    @Override @NotNull
    public KnotVector getKnotVector() {
        return knotVector;
    }
    
    @Override @NotNull
    public List<PE> getEuclideanControlPoints() {
        return Types.map(new ArrayList<>(controlPolygon.size()), controlPolygon, controlPolygon.getPointAccess()::projectPoint);
    }
    
    @Override @NotNull
    public Bounds3D getControlPolygonBounds() {
        return controlPolygon.getBounds3D();
    }
    
    @Override @NotNull
    public Interval getParameterInterval() {
        return knotVector.getParameterInterval();
    }
    
    @Override @NotNull
    public P calcPoint(double u) {
        return knotVector.calcPointNoCheck(u, controlPolygon);
    }
    
    @Override @NotNull
    public BasicNurbsCurve<P, MP, D, PE, DE> withNonPeriodicKnots() {
        KnotVector kv1 = knotVector.nonPeriodic();
        // Keeps this instance when the knot vector is already non-periodic, which the identity
        // check shows by the same object coming back.
        return kv1 != knotVector
            ? new ConcreteNurbsCurve<>(kv1, controlPolygon)
            : this;
    }
    
    @Override @NotNull
    public BasicNurbsCurve<P, MP, D, PE, DE> withAdaptedKnotRange(double uStart, double uEnd) {
        if (uEnd <= uStart)
            throw new IllegalArgumentException("uEnd has to be larger than uStart!");
        
        // The control polygon is shared without copying; only the knot range changes.
        return new ConcreteNurbsCurve<>(
            knotVector.withRange(uStart, uEnd),
            controlPolygon,
            false
        );
    }
    
    @Override @NotNull
    public Indexable<P> calcFitPoints(int nPoints) {
        return Indexable.viewList(controlPolygon.calcFitPoints(knotVector, nPoints));
    }
    
    /**
     * Checks if a {@link ParametricCurve.ProjectionInfo} created from the given
     * point and parameter is "better" than the existing one. If so, the new
     * {@link ParametricCurve.ProjectionInfo} object is returned.
     * @param controlPoint existing {@link ParametricCurve.ProjectionInfo}
     * @param point a projected point
     * @param u the parameter which led to {@code point}
     *  @return {@code controlPoint} or a new {@link ParametricCurve.ProjectionInfo}
     */
    @NotNull
    private ParametricCurve.ProjectionInfo<PE, DE> checkInfo(@NotNull ParametricCurve.ProjectionInfo<PE, DE> controlPoint, @NotNull PE point, double u) {
        final ParametricCurve.ProjectionInfo<PE, DE> info = new ParametricCurve.ProjectionInfo<>(this, point, u);
        // A smaller compareTo value means a better projection; when the two are equal, the
        // existing info is kept.
        return info.compareTo(controlPoint) < 0 ? info : controlPoint;
    }
    
    /**
     * Maps {@code source} to a new list by
     * applying the {@code mapping} to all elements in {@code source}.
     * @param source source list
     * @param mapping function that maps elements
     * @param <R> result element type
     * @return new list holding the mapped elements
     */
    @NotNull
    private <R> List<R> convertFitPoints(
        @NotNull List<P> source,
        @NotNull Function1<R, P> mapping) {
        return Types.map(
            new ArrayList<>(source.size()),
            source,
            mapping
        );
    }
    
    @Override @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> toBasicNurbsCurve() {
        return this;
    }
    
    /**
     * Adds the coordinates of all points in the control polygon
     * to a {@link VariableBounds2D}.
     *
     * @param bounds bounds to add points to
     */
    @Override public void addControlPolygonBounds(@NotNull VariableBounds2D bounds) {
        controlPolygon.addBounds(bounds);
    }
    
    /**
     * Adds the coordinates of all points in the control polygon
     * to a {@link VariableBounds2D} applying a transformation
     * to the points first.
     *
     * @param bounds bounds to add points to
     * @param transformation trafo to apply before
     */
    @Override public void addControlPolygonBounds(@NotNull VariableBounds2D bounds, @NotNull Transformation2D transformation) {
        controlPolygon.addBounds(bounds, transformation);
    }
    
    /**
     * Adds the coordinates of all points in the control polygon
     * to a {@link VariableBounds3D}.
     *
     * @param bounds bounds to add points to
     */
    @Override public void addControlPolygonBounds(@NotNull VariableBounds3D bounds) {
        controlPolygon.addBounds(bounds);
    }
    
    /**
     * Adds the coordinates of all points in the control polygon
     * to a {@link VariableBounds3D} applying a transformation
     * to the points first.
     *
     * @param bounds bounds to add points to
     * @param transformation trafo to apply before
     */
    @Override public void addControlPolygonBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
        controlPolygon.addBounds(bounds, transformation);
    }
    
    /**
     * Calculates the point and its derivatives
     * at a given parameter position
     *
     * @param u  parameter value
     * @param k  number of derivatives to calculate
     * @return point and its derivatives
     */
    @Override @NotNull
    public ControlPolygon.PointAndDerivatives<P, D> calcDerivatives(double u, int k) {
        return ControlPolygon.calcPointAndDerivatives(knotVector, controlPolygon, u, k);
    }
    
    
    //----- KNOT INSERTION --------------------------------------------------
    
    /**
     * Computes the control points for the derivative
     * curves.
     *
     * @param span  first control point index
     * @param u     last control point index
     * @param k     degree of derivative (Piegl: order)
     * @return list containing the control polygon subset from {@code span} to {@code u},
     *         followed by the control polygons of the derivatives 1 to {@code k}
     */
    @NotNull
    List<ControlPolygon<P, MP, D, PE, DE>> calcDerivativeControlPoints(int span, int u, int k) {
        
        final PointAccess<P, MP, D, PE, DE> pa = controlPolygon.getPointAccess();
        
        // Get vector operators
        final Indexable<P> operations = pa.getAllCoordinates();
        
        final int p = getDegree();  // Piegl p, degree
        
        List<ControlPolygon<P, MP, D, PE, DE>> ret = new ArrayList<>();
        
        ControlPolygon<P, MP, D, PE, DE> prevControlPolygon = controlPolygon.subSet(span, u + 1);
        ret.add(prevControlPolygon);
        
        MP nextPoint = pa.makeMutablePoint();
        
        for (int kd = 1; kd <= k; ++kd) {
            // Piegl's factor p - k + 1 for the k-th derivative control points.
            int tmp = p - kd + 1;
            
            // Each derivative point is computed in a single mutable point that is reset for every
            // point, then stored into a new polygon that is added to the list and feeds the next pass.
            final MutableControlPolygon<P, MP, D, PE, DE> nextControlPolygon = controlPolygon.createMutable(u - span - kd + 1);
            for (int s = 0; s <= u - span - kd; ++s) {
                pa.nullify(nextPoint);
                // Divides by a knot difference; repeated knots in that range make the divisor zero
                // and give an infinite or NaN factor.
                final double factor = tmp / (knotVector.getKnot(span + 1 + s + p) - knotVector.getKnot(span + 1 + s + kd - 1));
                MutableCoordinates.applyBinary(
                    (v10, v11) -> factor * (v10 - v11),
                    operations, nextPoint,
                    prevControlPolygon.get(s + 1),
                    prevControlPolygon.get(s));
                nextControlPolygon.set(s, pa.toElement(nextPoint));
            }
            ret.add(nextControlPolygon);
            prevControlPolygon = nextControlPolygon;
        }
        
        return ret;
    }
    
    /**
     * Inserts a knot at the given parameter up to the given multiplicity.
     *
     * @param u0          parameter value of the knot
     * @param insertCount requested multiplicity, limited to the degree
     * @return curve with the inserted knot, or this curve if nothing had to be inserted
     */
    @Override @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> performKnotInsertion(double u0, int insertCount) {
        // A count of zero or less inserts nothing.
        if (insertCount <= 0)
            return this;
        
        // The parameter is normalized before the multiplicity and span are looked up, so for a
        // periodic vector a value outside the range maps onto the matching knot.
        final double u1 = knotVector.normalizeParameter(u0);
        final int multiplicity = knotVector.getMultiplicity(u1);
        final int degree = getDegree();
        
        // The multiplicity is capped at the degree; more would break the curve apart.
        if (insertCount > degree)
            insertCount = degree;
        
        // When the knot already has the requested multiplicity, nothing is inserted and the same
        // curve is returned.
        if (insertCount <= multiplicity)
            return this;
        
        final PointAccess<P, MP, D, PE, DE> pa = controlPolygon.getPointAccess();
        final Indexable<P> operations = pa.getAllCoordinates();

        final int span = knotVector.findSpan(u1);
        final int numKnotsMissing = insertCount - multiplicity;
        
        //
        //  prepare knot vector
        //
        double[] uk1 = knotVector.knots;
        double[] uq = new double[uk1.length + numKnotsMissing];
        // Knots up to and including the span are kept, the new copies of u1 follow, then the rest
        // is shifted right by numKnotsMissing.
        System.arraycopy(uk1, 0, uq, 0, span+ 1);
        for (int i = 1; i <= numKnotsMissing; ++i) {
            uq[span + i] = u1;
        }
        if ((uk1.length - span - 1) >= 0)
            System.arraycopy(uk1, span + 1, uq, span + 1 + numKnotsMissing, uk1.length - span - 1);
        
        //
        //  prepare points
        //
        
        MutableControlPolygon<P, MP, D, PE, DE> nPw = controlPolygon.createMutable(uq.length - degree - 1);
        // Control points up to span - degree are unchanged by the insertion.
        for (int i = 0; i <= span - degree; ++i) {
            nPw.set(i, controlPolygon.get(i));
        }
        // Control points from span - multiplicity on are unchanged and only move right by
        // numKnotsMissing.
        for (int i = span - multiplicity; i < controlPolygon.size(); ++i) {
            nPw.set(i + numKnotsMissing, controlPolygon.get(i));
        }
        
        final LinkedList<MutableCoordinates> points = new LinkedList<>();
        {
            // Working set of degree - multiplicity + 1 points that the insertion blends, copied so
            // the source polygon is never changed.
            for (int i = 0; i <= degree - multiplicity; ++i) {
                points.add(pa.toMutable(controlPolygon.get(span - degree + i)));
            }
        }
        
        for (int i = 1; i <= numKnotsMissing; ++i) {
            int l = span - degree + i;
            final Iterator<MutableCoordinates> it = points.iterator();
            MutableCoordinates prevPoint = it.next();
            // Each pass blends neighbouring points in place and leaves one point fewer to use; the
            // alpha comes from Piegl's knot insertion formula.
            for (int k = 0; k <= degree - i - multiplicity; ++k) {
                MutableCoordinates point = it.next();
                MutableCoordinates.pointOnLine(operations, prevPoint, (u1 - uk1[l + k]) / (uk1[k + span + 1] - uk1[l + k]), prevPoint, point);
                prevPoint = point;
            }
            assert !it.hasNext();
            // Drops the last point, which after blending is no longer needed for the next pass.
            points.removeLast();
            // The first working point after each pass becomes the new point on the left side of
            // the inserted region.
            nPw.set(l, pa.toElement(points.getFirst()));
            if (points.size() >= 2) {
                // The last remaining point fills the matching position on the right side; once
                // only one point is left, both sides meet at the same index.
                nPw.set(span + numKnotsMissing - i - multiplicity, pa.toElement(points.getLast()));
            }
        }
        
        // The remaining working points fill the positions between the left and right sides.
        final int lastLeft = span - degree + numKnotsMissing;
        for (int i = lastLeft + 1; i < span - multiplicity; ++i) {
            nPw.set(i, pa.toElement(points.get(i - lastLeft)));
        }
        
        // The period of the source vector is kept, so a periodic curve stays periodic after
        // insertion.
        return new ConcreteNurbsCurve<>(new KnotVector(degree, knotVector.getPeriod(), uq), nPw);
    }
    
    @Override @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation2D transformation) {
        // The identity leaves the curve unchanged, so no new curve is built.
        if (transformation.isIdentity())
            return this;
        
        return new ConcreteNurbsCurve<>(
            knotVector,
            controlPolygon.transformed(transformation),
            false
        );
    }
    
    @Override @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation3D transformation) {
        if (transformation.isIdentity())
            return this;
        
        return new ConcreteNurbsCurve<>(
            knotVector,
            controlPolygon.transformed(transformation),
            false
        );
    }
    
    @Override @NotNull
    public ConcreteNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull Transformation3D transformation) {
        return new ConcreteNurbsCurve<>(
            knotVector,
            controlPolygon.projected(transformation),
            false
        );
    }
    
    @Override @NotNull
    public ConcreteNurbsCurve<?,?,?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D transformation) {
        return new ConcreteNurbsCurve<>(
            knotVector,
            controlPolygon.transformed3D(transformation),
            false
        );
    }
    
    @Override @NotNull
    public ConcreteNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D() {
        return new ConcreteNurbsCurve<>(
            knotVector,
            controlPolygon.toRational3D(),
            false
        );
    }
    
    @Override @NotNull
    public ConcreteNurbsCurve<P,MP,D,PE,DE> reversed() {
        // Reversing needs both the inverted knot vector and the reversed control points, so the
        // curve runs the other way over its parameter range.
        return new ConcreteNurbsCurve<>(
            knotVector.inverse(),
            controlPolygon.reversed(),
            false);
    }
    
}
