package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinate;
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
 * Concrete implementation of a NURBS curve.
 *
 */
@SuppressWarnings({"CloneableClassWithoutClone", "CloneableImplementsClone"})
public class ConcreteNurbsCurve<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates>
        implements BasicNurbsCurve<P, MP, D, PE, DE> {

    @NotNull
    final KnotVector knotVector;
    @NotNull
    final ControlPolygon<P, MP, D, PE, DE> controlPolygon;
    private final boolean closed;

    /**
     * Creates a new NURBS curve from the specified {@code knotVector} and {@code controlPolygon}.
     * Checks if both objects match and throws an {@link IllegalArgumentException} otherwise.
     * Uses a copy of the given control polygon inside the new NURBS curve.
     *
     * @param knotVector     the knot vector containing the knot values of this curve
     * @param controlPolygon the control points of this curve
     * @throws IllegalArgumentException if {@code knotVector} and {@code controlPolygon} do not match
     */
    public ConcreteNurbsCurve(@NotNull KnotVector knotVector, @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon)
    {
        // Public callers get a defensive copy of the control polygon, so later changes to the
        // caller's polygon cannot affect this curve.
        this(knotVector, controlPolygon, true);
    }

    // Package-internal constructor. Pass copyControlPolygon as false only when the polygon is
    // freshly built and no one else holds a reference to it, because the curve then shares it
    // directly.
    ConcreteNurbsCurve(@NotNull KnotVector knotVector, @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon, boolean copyControlPolygon)
    {
        // This must run before anything else, so that calcPoint3D below never evaluates a polygon
        // whose size does not fit the knot vector.
        knotVector.checkMatch(controlPolygon);
        this.knotVector = knotVector;
        // Note that the closedness test below reads the argument polygon, which holds the same
        // points as the stored copy.
        this.controlPolygon = copyControlPolygon ? controlPolygon.copy() : controlPolygon;
        final PointAccess<P, MP, D, PE, DE> pointAccess = controlPolygon.getPointAccess();
        final Indexable<Coordinate> allCoordinates = pointAccess.getNonRationalCoordinates();
        // The curve is closed if start and end point coincide within a resolution
        // relative to the extent of the control points.
        final double resolution = 1e-08 * CoordinateBounds.getMultiExtent(allCoordinates, Types.view(controlPolygon, pointAccess::projectPoint));
        // The end points are compared within 1e-08 times the extent of the control points. This
        // makes the closed flag independent of the curve's scale.
        this.closed = TrafoUtil.equals(allCoordinates, calcPoint3D(knotVector.getMinParameterValue()), calcPoint3D(knotVector.getMaxParameterValue()), resolution);
    }

    /**
     * Creates a new bounded NURBS curve based on the given {@link NurbsCurve}.
     *
     * @param other the curve to convert into a {@link BasicNurbsCurve}
     */
    ConcreteNurbsCurve(@NotNull NurbsCurve<P, MP, D, PE, DE> other)
    {
        // The other curve may be restricted to a sub-interval of its knot range. Here the knot
        // vector and polygon are trimmed so that their own range matches that interval.
        KnotVector knotVector = other.getKnotVector();
        final Interval interval = other.getParameterInterval();
        final Interval intervalKV = knotVector.getParameterInterval();
        ControlPolygon<P, MP, D, PE, DE> controlPolygon = other.getControlPolygon();
        boolean isSet = false;
        Interval period = knotVector.getPeriod();
        if (period != null) {
            double start = period.periodicMap(interval.getStart());
            // The interval wraps when its end maps to or before its start inside one period. A
            // start lying exactly on the period start, or an end exactly on the period end (which
            // maps to the period start), counts as not wrapping and is handled by the plain splits
            // below.
            if (period.periodicMap(interval.getEnd()) <= start && start != period.getStart() && interval.getEnd() != period.getEnd()) {
                // The interval wraps around the period boundary
                OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> opBig = knotVector.makeClamped(controlPolygon);
                KnotVector kvBig = opBig.first;
                ControlPolygon<P, MP, D, PE, DE> cpBig = opBig.second;
                // The upper piece runs from the interval start to the end of the period.
                OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> opUpper = kvBig.split(interval.getStart(), cpBig).second;
                assert opUpper != null;
                KnotVector kvUpper = opUpper.first;
                ControlPolygon<P, MP, D, PE, DE> cpUpper = opUpper.second;
                // The lower piece runs from the start of the period to the interval end. It is
                // later shifted to follow the upper piece.
                OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> opLower = kvBig.split(interval.getEnd(), cpBig).first;
                assert opLower != null;
                KnotVector kvLower = opLower.first;
                ControlPolygon<P, MP, D, PE, DE> cpLower = opLower.second;
                int degree = kvBig.getDegree();
                // The upper piece keeps all its knots except the last one. The lower piece drops
                // its first degree+1 knots, which form its clamped start. The sizes are therefore
                // (upper-1) + (lower-degree-1). Example: degree 2 with 7 and 6 knots gives 6 + 3 =
                // 9 knots.
                double[] newKV = new double[kvUpper.size() + kvLower.size() - degree - 2];
                int offset = kvUpper.size() - 1;
                System.arraycopy(kvUpper.knots, 0, newKV, 0, offset);
                // This shift puts the lower piece's parameters right after the upper piece's
                // maximum, so the combined knots stay non-decreasing.
                double base = kvUpper.getMaxParameterValue() - kvLower.getMinParameterValue();
                for (int i = 0; i < kvLower.size() - degree - 1; i++) {
                    newKV[i + offset] = kvLower.getKnot(i + degree + 1) + base;
                }
                // The joined knot vector keeps the original period.
                knotVector = new KnotVector(degree, period, newKV);
                List<P> controlPoints = new ArrayList<>();
                controlPoints.addAll(cpUpper.asCollection());
                // The first control point of the lower piece equals the last point of the clamped
                // upper piece at the seam, so it is skipped to avoid a duplicate.
                controlPoints.addAll(cpLower.subSet(1, cpLower.size()).asCollection());
                controlPolygon = new ImmutableControlPolygon<>(opBig.second.getPointAccess(), controlPoints);
                isSet = true;
            }
        }
        if (!isSet) {
            // Splitting is done only where the requested bounds differ from the knot range. An
            // unrestricted curve keeps its knot vector and polygon unchanged.
            if (interval.getStart() != intervalKV.getStart()) {
                OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> opAfterStart = knotVector.split(interval.getStart(), controlPolygon).second;
                assert opAfterStart != null;
                knotVector = opAfterStart.first;
                controlPolygon = opAfterStart.second;
            }
            // This split uses the knot vector that may already have been trimmed at the start, so
            // the two steps must stay in this order.
            if (interval.getEnd() != intervalKV.getEnd()) {
                OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> opBeforeEnd = knotVector.split(interval.getEnd(), controlPolygon).first;
                assert opBeforeEnd != null;
                knotVector = opBeforeEnd.first;
                controlPolygon = opBeforeEnd.second;
            }
        }
        knotVector.checkMatch(controlPolygon);
        this.knotVector = knotVector;
        this.controlPolygon = controlPolygon;
        final PointAccess<P, MP, D, PE, DE> pointAccess = controlPolygon.getPointAccess();
        final Indexable<Coordinate> allCoordinates = pointAccess.getNonRationalCoordinates();
        // The curve is closed if start and end point coincide within a resolution
        // relative to the extent of the control points.
        final double resolution = 1e-08 * CoordinateBounds.getMultiExtent(allCoordinates, Types.view(this.controlPolygon, pointAccess::projectPoint));
        this.closed = TrafoUtil.equals(allCoordinates, calcPoint3D(this.knotVector.getMinParameterValue()), calcPoint3D(this.knotVector.getMaxParameterValue()), resolution);
    }

    @NotNull
    public ControlPolygon<P, MP, D, PE, DE> getControlPolygon()
    {
        return controlPolygon;
    }

    @NotNull
    public PointAccess<P, MP, D, PE, DE> getPointAccess()
    {
        return controlPolygon.getPointAccess();
    }

    @NotNull
    public Indexable<P> getControlPoints()
    {
        return controlPolygon.copy();
    }

    public int getNumControlPoints()
    {
        return controlPolygon.size();
    }

    @NotNull
    public KnotVector getKnotVector()
    {
        return knotVector;
    }

    @NotNull
    public List<PE> getEuclideanControlPoints()
    {
        // These are the Euclidean images of the control points, in their original order, collected
        // into a new list.
        return Types.map(new ArrayList<>(controlPolygon.size()), controlPolygon, controlPolygon.getPointAccess()::projectPoint);
    }

    @NotNull
    public Bounds3D getControlPolygonBounds()
    {
        return controlPolygon.getBounds3D();
    }


    // FROM HERE ON THE ACTUAL NURBS ALGORITHMS ARE IMPLEMENTED

    @NotNull
    public Interval getParameterInterval()
    {
        return knotVector.getParameterInterval();
    }

    @NotNull
    public P calcPoint(double parameter)
    {
        return knotVector.calcPointNoCheck(parameter, controlPolygon);
    }

    @NotNull
    public ProjectionInfo<PE, DE> project(@NotNull PE point)
    {
        return project(point, DEFAULT_EUCLID_ACCURACY, 0.001, 32);
    }

    @NotNull
    public BasicNurbsCurve<P, MP, D, PE, DE> withNonPeriodicKnots()
    {
        KnotVector newKV = knotVector.nonPeriodic();
        // The same instance is returned when the knot vector is already non-periodic.
        return newKV == knotVector ? this : new ConcreteNurbsCurve<>(newKV, controlPolygon);
    }

    @NotNull
    public BasicNurbsCurve<P, MP, D, PE, DE> withAdaptedKnotRange(double uStart, double uEnd)
    {
        if (uEnd <= uStart)
            throw new IllegalArgumentException("uEnd has to be larger than uStart!");
        // Only the knot parameters change. The polygon is shared without copying because this
        // curve never modifies it.
        return new ConcreteNurbsCurve<>(knotVector.withRange(uStart, uEnd), controlPolygon, false);
    }

    @NotNull
    public BasicNurbsCurve<P, MP, D, PE, DE> withAdaptedKnotRange(@NotNull Interval parameterInterval)
    {
        ConcreteNurbsSurface.adaptionRangeCheck(parameterInterval);
        return withAdaptedKnotRange(parameterInterval.getStart(), parameterInterval.getEnd());
    }

    /**
     * Finds the projection of the given point onto this curve (i.e. the parameter of the point on the curve which
     * has the smallest distance to the given point) if any point on the curve projects <i>orthogonally</i> onto
     * the given point.
     * <p>
     * Note that the smallest distance point does not necessarily have to be the orthogonal projection.
     * However, the only other possibility for the smallest distance point are the end points of the parameter
     * interval on which the curve is defined (resp. to the corresponding interval endpoints of a
     * {@link de.torrino.geom.parameter.ParameterPath} object defined on this curve).
     *
     * @param point the point to project onto the curve
     * @param acc the accuracy to use for the projection
     * @param cosineThreshold the cosine of the maximum angle allowed between the current orthogonal iteration
     *                        and the derivative of the normal direction
     * @param knotSubdivisions the number of test points per degree to calculate for each knot span as start points
     *                         for the projection
     * @return a structure containing the parameter of the projection point, the distance between {@code point}
     *      and the projected point and a flag telling if the projection point is a good (accurate) answer.
     */
    @NotNull
    ProjectionInfo<PE, DE> project(@NotNull PE point, @NotNull Accuracy acc, double cosineThreshold, int knotSubdivisions)
    {
        // Start values are sampled over the valid knot spans, with degree*knotSubdivisions samples
        // per span. The best sample then seeds the iteration.
        final int degree = getDegree();
        final double maxSquareDistance;
        if (acc.isAbsolute()) {
            maxSquareDistance = MathUtil.square(acc.getEpsilon());
        } else {
            // For a relative accuracy, the tolerance scales with the diagonal length of the
            // control polygon's bounds.
            maxSquareDistance = MathUtil.square(acc.getEpsilon(controlPolygon.getBounds3D().getExtent().length()));
        }
        final double[] testValues = createTestKnots(degree * knotSubdivisions, knotVector.getValidKnotSpans());
        ProjectionInfo<PE, DE> bestValue = new ProjectionInfo<>(this, point, testValues[0]);
        for (int i = 1; i < testValues.length; i++) {
            bestValue = checkInfo(bestValue, point, testValues[i]);
        }
        final Interval range = knotVector.getParameterInterval();
        final double uStart = range.getStart();
        final double uEnd = range.getEnd();

        // Iterate while the distance is above the required accuracy and the connection
        // to the point is not yet orthogonal enough to the curve.
        while (bestValue.getDistanceSquared() > maxSquareDistance && bestValue.absCosine > cosineThreshold) {
            // nextU is the following iteration step proposed by the ProjectionInfo. It may leave
            // the parameter range.
            double testU = bestValue.nextU;
            if (testU < uStart) {
                // On an unbounded knot vector, a step outside the range is kept as it is.
                if (!knotVector.isUnbound()) {
                    // A periodic curve wraps the step back into the range. A bounded non-periodic
                    // curve clamps it to the nearest end.
                    if (knotVector.isPeriodic())
                        testU = knotVector.normalizeParameter(testU);
                    else
                        testU = uStart;
                }
            } else if (testU > uEnd && !knotVector.isUnbound()) {
                if (knotVector.isPeriodic())
                    testU = knotVector.normalizeParameter(testU);
                else
                    testU = uEnd;
            }
            // If clamping or wrapping leads back to the current parameter, the iteration has
            // stalled, so it stops instead of looping forever.
            if (testU == bestValue.getU())
                break;
            ProjectionInfo<PE, DE> candidate = new ProjectionInfo<>(this, point, testU);
            // The iteration stops as soon as a step moves farther from the point. The earlier,
            // closer value is returned.
            if (candidate.getDistanceSquared() > bestValue.getDistanceSquared()) {
                // We found previously a better distance. Return this.
                break;
            }
            // The squared step length times the squared first-derivative length estimates the
            // squared distance the next step would move along the curve. If that is within the
            // tolerance, the candidate is accepted as converged.
            if (MathUtil.square(candidate.getU() - candidate.nextU) * candidate.derivative1LenSquared <= maxSquareDistance) {
                // we are already more accurate
                bestValue = candidate;
                break;
            }
            bestValue = candidate;
        }
        return bestValue;
    }

    /**
     * Calculates test parameter values by dividing each span between subsequent knot values
     * into {@code nSubdivs} equal parts.
     *
     * @param nSubdivs the number of subdivisions per span.
     * @param knotSpans the borders of the knot spans.
     *
     * @return an array containing all the test values including the last border.
     */
    @NotNull
    static double[] createTestKnots(int nSubdivs, @NotNull DoubleIndexable knotSpans) {
        // Every span contributes nSubdivs values, and one more value is added for the final
        // border. Example: knotSpans {0, 1, 3} with nSubdivs 2 gives {0, 0.5, 1, 2, 3}. The
        // nSubdivs value must be positive.
        double[] result = new double[(knotSpans.size() - 1) * nSubdivs + 1];
        // The loop fills everything except the last slot. The last border is set exactly below,
        // which avoids rounding errors.
        for (int i = result.length - 2; i >= 0; i--) {
            int pos = i / nSubdivs;
            result[i] = knotSpans.get(pos) + (i % nSubdivs) * (knotSpans.get(pos + 1) - knotSpans.get(pos)) / nSubdivs;
        }
        result[result.length - 1] = knotSpans.get(knotSpans.size() - 1);
        return result;
    }

    /**
     * Creates a new {@code ProjectionInfo} structure at the given parameter position and returns it
     * if it compares smaller than {@code pi}.
     * Otherwise, {@code pi} is returned.
     *
     * @param pi the previous test point information
     * @param point the point to project
     * @param u the test parameter
     * @return either the new {@link ProjectionInfo} or {@code pi}
     */
    @NotNull
    private ProjectionInfo<PE, DE> checkInfo(@NotNull ProjectionInfo<PE, DE> pi, @NotNull PE point, double u)
    {
        ProjectionInfo<PE, DE> candidate = new ProjectionInfo<>(this, point, u);
        // On a tie, the existing info is kept, so the earlier sample wins.
        return candidate.compareTo(pi) < 0 ? candidate : pi;
    }

    @NotNull
    private <R> List<R> convertFitPoints(@NotNull List<P> fitPoints, @NotNull Function1<R, P> conversion)
    {
        return Types.map(new ArrayList<>(fitPoints.size()), fitPoints, conversion);
    }

    @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> toBasicNurbsCurve()
    {
        return this;
    }

    public void addControlPolygonBounds(@NotNull VariableBounds2D bounds)
    {
        controlPolygon.addBounds(bounds);
    }

    public void addControlPolygonBounds(@NotNull VariableBounds2D bounds, @NotNull Transformation2D tt)
    {
        controlPolygon.addBounds(bounds, tt);
    }

    public void addControlPolygonBounds(@NotNull VariableBounds3D bounds)
    {
        controlPolygon.addBounds(bounds);
    }

    public void addControlPolygonBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D tt)
    {
        controlPolygon.addBounds(bounds, tt);
    }

    @NotNull
    public ControlPolygon.PointAndDerivatives<P, D> calcDerivatives(double u, int maxDerivatives)
    {
        // Normalizes u and, at inner knots, calculates incoming and outgoing derivatives.
        return ControlPolygon.calcPointAndDerivatives(knotVector, controlPolygon, u, maxDerivatives);
    }

    /**
     * Calculates a chain of control polygons where the first one is just
     * a partial sub-set of the given control points {@link #controlPolygon}
     * starting from indices {@code iStart} to {@code iEnd}.
     * The returned list holds the sub-set followed by the differential control points.
     *
     * @param iStart First index from control points to use.
     * @param iEnd   Last index from control points to use.
     * @param nCalc  Number of differentiation steps to calculate.
     *
     * @return chain of control polygon starting with a partial set of the
     *      given {@link #controlPolygon} control polygon.
     */
    @NotNull
    List<ControlPolygon<P, MP, D, PE, DE>> calcDerivativeControlPoints(int iStart, int iEnd, int nCalc)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = controlPolygon.getPointAccess();
        Indexable<Coordinate> allCoordinates = pointAccess.getAllCoordinates();
        int p = getDegree();
        int d = iEnd - iStart;
        List<ControlPolygon<P, MP, D, PE, DE>> dcps = new ArrayList<>();
        ControlPolygon<P, MP, D, PE, DE> dis = controlPolygon.subSet(iStart, iEnd + 1);
        dcps.add(dis);
        MP di = pointAccess.makeMutablePoint();
        for (int ip = 1; ip <= nCalc; ip++) {
            // In the k-th differentiation step the factor is (p-k+1) divided by the knot
            // difference over the spanned interval.
            int j = p - ip + 1;
            final MutableControlPolygon<P, MP, D, PE, DE> next = controlPolygon.createMutable(d - ip + 1);
            for (int i = 0; i <= d - ip; i++) {
                pointAccess.nullify(di);
                final double factor = j / (knotVector.getKnot(iStart + i + p + 1) - knotVector.getKnot(iStart + i + ip));
                MutableCoordinates.applyBinary((v1, v2) -> factor * (v1 - v2), allCoordinates, di, dis.get(i + 1), dis.get(i));
                next.set(i, pointAccess.toElement(di));
            }
            dcps.add(next);
            dis = next;
        }
        return dcps;
    }

    /**
     * Performs the knot insertion algorithm for multiple knots with the same parameter value {@code u}
     * so that the multiplicity of {@code u} becomes {@code times}.
     * The multiplicity is limited to the curve degree.
     * If the multiplicity of {@code u} is already at least this value, no new knot is inserted
     * and the current curve (i.e. {@code this}) is returned without any modification.
     *
     * @param u     the value of the knots to insert.
     * @param times the requested multiplicity of {@code u}.
     *
     * @return a new NURBS curve which includes the given knots in its knot vector.
     */
    @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> performKnotInsertion(double u, int times)
    {
        // A non-positive multiplicity request leaves the curve unchanged.
        if (times <= 0)
            return this;
        u = knotVector.normalizeParameter(u);
        final int s = knotVector.getMultiplicity(u);
        final int degree = getDegree();
        // The target multiplicity is capped at the degree. Nothing is inserted if u already
        // reaches it.
        if (times > degree) times = degree;
        if (times <= s)
            return this;
        KnotVector U = knotVector;
        // UBar = (u_0, ..., u_k, u, u, ..., u, u_{k+1}, ..., u_{m})
        final PointAccess<P, MP, D, PE, DE> pointAccess = controlPolygon.getPointAccess();
        Indexable<Coordinate> allCoordinates = pointAccess.getAllCoordinates();
        final int k = U.findSpan(u);
        // r is the number of new knots, placed right after the span index k.
        final int r = times - s;

        double[] u_ = U.knots;
        double[] ubar = new double[u_.length + r];
        // The new knot array keeps knots 0..k, then r copies of u, then the remaining knots
        // shifted by r. Example: 8 knots with k=3 and r=2 give 10 knots, with u at indices 4 and
        // 5.
        System.arraycopy(u_, 0, ubar, 0, k + 1);
        for (int i = 1; i <= r; i++) {
            ubar[k + i] = u;
        }
        if (u_.length - k - 1 >= 0) {
            System.arraycopy(u_, k + 1, ubar, k + 1 + r, u_.length - k - 1);
        }
        // QW_i
        MutableControlPolygon<P, MP, D, PE, DE> nQW = controlPolygon.createMutable(ubar.length - degree - 1);
        // The control points up to k-degree and from k-s onward are not affected by the insertion.
        // The latter are only shifted by r.
        for (int i = 0; i <= k - degree; i++) {
            nQW.set(i, controlPolygon.get(i));
        }
        for (int i = k - s; i < controlPolygon.size(); i++) {
            nQW.set(i + r, controlPolygon.get(i));
        }
        // R_{degree,r}
        LinkedList<MP> Rlist = new LinkedList<>();
        // These degree-s+1 points are refined in place, once for each inserted knot.
        for (int i = 0; i <= degree - s; i++) {
            Rlist.add(pointAccess.toMutable(controlPolygon.get(k - degree + i)));
        }
        for (int j = 1; j <= r; j++) {
            final int l = k - degree + j;
            Iterator<MP> it = Rlist.iterator();
            MP p0 = it.next();
            for (int i = 0; i <= degree - j - s; i++) {
                MP p1 = it.next();
                // Each pass blends neighbouring points with the ratio (u - u_{l+i}) / (u_{i+k+1} -
                // u_{l+i}). It writes into p0, which is not read again in that pass, and the list
                // loses one point per pass.
                MutableCoordinates.pointOnLine(allCoordinates, p0, (u - u_[l + i]) / (u_[i + k + 1] - u_[l + i]), p0, p1);
                p0 = p1;
            }
            assert !it.hasNext();
            Rlist.removeLast();
            // The first refined point becomes new point l. From the other end, the last point
            // fills index k+r-j-s.
            nQW.set(l, pointAccess.toElement(Rlist.getFirst()));
            if (Rlist.size() >= 2) {
                nQW.set(k + r - j - s, pointAccess.toElement(Rlist.getLast()));
            }
        }
        // The remaining refined points fill the indices between both sides.
        final int lastL = k - degree + r;
        for (int i = lastL + 1; i < k - s; i++) {
            nQW.set(i, pointAccess.toElement(Rlist.get(i - lastL)));
        }
        // The result keeps the degree and the period of the original knot vector.
        return new ConcreteNurbsCurve<>(new KnotVector(degree, knotVector.getPeriod(), ubar), nQW);
    }

    @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation2D transformation)
    {
        // The transformed polygon is new, so it is shared without copying.
        return new ConcreteNurbsCurve<>(knotVector, controlPolygon.transformed(transformation), false);
    }

    @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation3D transformation)
    {
        return new ConcreteNurbsCurve<>(knotVector, controlPolygon.transformed(transformation), false);
    }

    @NotNull
    public ConcreteNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull Transformation3D transformation)
    {
        return new ConcreteNurbsCurve<>(knotVector, controlPolygon.projected(transformation), false);
    }

    @NotNull
    public ConcreteNurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D transformation)
    {
        return new ConcreteNurbsCurve<>(knotVector, controlPolygon.transformed3D(transformation), false);
    }

    @NotNull
    public ConcreteNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D()
    {
        return new ConcreteNurbsCurve<>(knotVector, controlPolygon.toRational3D(), false);
    }

    @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> reversed()
    {
        // Both the knots and the control points are reversed, so the same geometry is traversed in
        // the opposite direction.
        return new ConcreteNurbsCurve<>(knotVector.reversed(), controlPolygon.reversed(), false);
    }

    @NotNull
    public ConcreteNurbsCurve<P, MP, D, PE, DE> inverse()
    {
        // This uses inverse() instead of reversed() on the knot vector, with the same reversed
        // polygon.
        return new ConcreteNurbsCurve<>(knotVector.inverse(), controlPolygon.reversed(), false);
    }

}
