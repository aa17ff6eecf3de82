package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.function.DoubleOperator1;
import de.torrino.generics.function.Function1;
import de.torrino.generics.mda.TwoDimensionalDoubleArray;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.function.Consumer;

/**
 * Knot vector for a NURBS (curve or surface).
 */
public class KnotVector {
    // Binomial coefficients, row i holds the i-th row of Pascal's Triangle
    static final int[][] BINOMINAL_COEFFICIENTS = new int[32][];

    static {
        int[] previous = Empty.INT_ARRAY;
        // Each row is built from the previous one by adding neighbouring entries, and both ends of
        // every row are 1.
        for (int i = 0; i < BINOMINAL_COEFFICIENTS.length; i++) {
            int[] actual = BINOMINAL_COEFFICIENTS[i] = new int[i + 1];
            actual[0] = actual[actual.length - 1] = 1;
            for (int j = 1; j < actual.length - 1; j++) {
                actual[j] = previous[j - 1] + previous[j];
                if (actual[j] < 0) {
                    System.out.println();
                }
            }
            previous = actual;
        }
    }

    /**
     * Relative tolerance for parameters slightly outside the valid range; it is multiplied by the
     * range width or the period length.
     */
    private static final double BORDER_EPSILON = 1.0E-6;

    /**
     * The simplest possible knot vector, defining a linear curve or surface from 0 to 1.
     */
    public static final KnotVector LINEAR_0_1 = new KnotVector(1, 0, 0, 1, 1);

    private final int degree;
    @NotNull
    final double[] knots;
    private final double minU, maxU, uRange;
    @Nullable
    private final Interval period;

    /**
     * Creates a new knot vector for a curve or a surface.
     * All pairs of adjacent values in the given values <b>must</b> be non-decreasing!
     *
     * @param degree the degree of the curve / surface to define
     * @param knots  the knots
     * @throws IllegalArgumentException if the knot vector is invalid
     */
    public KnotVector(int degree, @NotNull double... knots) {
        this(degree, null, knots);
    }

    /**
     * Creates a new knot vector for a curve or a surface.
     * All pairs of adjacent values in the given values <b>must</b> be non-decreasing!
     * <p>
     * If you are unsure when to use a period: DON'T.
     *
     * @param degree the degree of the curve / surface to define
     * @param period the period range, if this is a periodic curve or surface
     * @param knots  the knots
     * @throws IllegalArgumentException if the knot vector is invalid
     * @see #isPeriodic()
     */
    public KnotVector(int degree, @Nullable Interval period, @NotNull double... knots) {
        check(degree, knots);
        this.degree = degree;
        // The clone keeps later changes to the caller's array from breaking the checked ordering.
        this.knots = knots.clone();
        // minU and maxU are the first and last valid parameters. check() guarantees enough knots
        // for both indices; LINEAR_0_1 with knots 0,0,1,1 gives 0 and 1.
        this.minU = knots[degree];
        this.maxU = knots[knots.length - degree - 1];
        this.uRange = maxU - minU;
        // A zero range is rejected, so the relative tolerances derived from uRange are never zero.
        if (uRange == 0) {
            throw new IllegalArgumentException("Knots define no span, minimal and maximal possible values are equal!");
        }
        this.period = period;
        // The period must cover at least the parameter range; the vector only counts as periodic
        // if both are equal.
        assert this.period == null || this.period.getExtent() >= this.uRange;
    }

    /**
     * The degree of the curve.
     *
     * @return the degree
     */
    public int getDegree() {
        return degree;
    }

    /**
     * Is this a periodic curve?
     *
     * @return {@code true} for periodic curves
     */
    public boolean isPeriodic() {
        return period != null && uRange == period.getExtent();
    }

    public boolean isUnbound() {
        return degree == 1;
    }

    public boolean isSimpleLinear() {
        return degree == 1 && knots.length == 4;
    }

    public boolean isInRange(double u) {
        return isInRange(degree, u, minU, maxU, period);
    }

    public static boolean isInRange(int degree, double u, double minU, double maxU, @Nullable Interval period) {
        return period != null ? inPeriodicRange(u, minU, maxU, period) : (degree == 1 || (minU <= u && u <= maxU));
    }

    @NotNull
    public double[] getKnots() {
        // Returns a copy so callers cannot break the knot ordering.
        return knots.clone();
    }

    public int size() {
        return knots.length;
    }

    @SuppressWarnings("WeakerAccess")
    public double getKnot(int index) {
        return knots[index];
    }

    public double getMinParameterValue() {
        return minU;
    }

    public double getMaxParameterValue() {
        return maxU;
    }

    /**
     * Return the parameter range.
     * <p>
     * Actually computes {@code {@link #getMaxParameterValue()} - {@link #getMinParameterValue()}}
     *
     * @return the range in U direction
     */
    public double getParameterRange() {
        return uRange;
    }

    @Nullable
    public Interval getPeriod() {
        return period;
    }

    @NotNull
    public Interval getParameterInterval() {
        return new BasicInterval(getMinParameterValue(), getMaxParameterValue());
    }

    @NotNull
    KnotVector sub(int fromIndex, int toIndex) {
        // The full range needs no copy, so the same instance is returned.
        if (fromIndex == 0 && toIndex == size()) {
            return this;
        }
        return new KnotVector(degree, period, Arrays.copyOfRange(knots, fromIndex, toIndex));
    }

    private static void check(int degree, double[] knots) {
        if (degree < 1) {
            throw new IllegalArgumentException(String.format("Invalid degree (need at least 1): %d", degree));
        } else if (knots.length < 2 * degree + 1) {
            throw new IllegalArgumentException(String.format("Not enough knots (%d) for the given degree (%d)!", knots.length, degree));
        } else if (!MathUtil.isSane(knots[0])) {
            throw new IllegalArgumentException(String.format("Got insane knot value for index 0: %f!", knots[0]));
        }
        for (int i = 1; i < knots.length; i++) {
            if (!MathUtil.isSane(knots[i])) {
                throw new IllegalArgumentException(String.format("Got insane knot value for index %d: %f!", i, knots[i]));
            } else if (knots[i] < knots[i - 1]) {
                // Equal neighbours are allowed, as they express knot multiplicity.
                throw new IllegalArgumentException(String.format("Negative knot span %d to %d: %f, %f!", i - 1, i, knots[i - 1], knots[i]));
            }
        }
    }

    void checkMatch(@NotNull ControlPolygon<?, ?, ?, ?, ?> polygon) {
        if (!isValidFor(polygon)) {
            throw new IllegalArgumentException("Invalid combination of knot vector and control polygon!");
        }
    }

    void checkMatchU(@NotNull ControlMesh<?, ?, ?> polygon) {
        if (!isValidForU(polygon)) {
            throw new IllegalArgumentException("Invalid combination of U knot vector and control mesh!");
        }
    }

    @SuppressWarnings("WeakerAccess")
    void checkMatchV(@NotNull ControlMesh<?, ?, ?> polygon) {
        if (!isValidForV(polygon)) {
            throw new IllegalArgumentException("Invalid combination of V knot vector and control mesh!");
        }
    }

    double normalizeParameter(double u) {
        return normalizeParameter(degree, u, minU, maxU, period);
    }

    static double normalizeParameter(int degree, double u, double minU, double maxU, @Nullable Interval period) {
        // Degree 1 vectors are treated as unbound, so their parameters pass through unchanged and
        // may extrapolate.
        if (degree != 1) {
            if (u < minU) {
                // Values just outside the range snap to the border. The allowed excess is relative
                // to the range width, or to the period length if there is one: for a range 0..10
                // anything down to -1e-5 becomes 0.
                if (u >= minU - BORDER_EPSILON * (period == null ? maxU - minU : period.getExtent())) {
                    u = minU;
                } else {
                    if (period != null) {
                        u = toPeriodicRange(u, minU, maxU, period);
                    } else {
                        throw new IllegalArgumentException(String.format("Parameter %f outside range %f to %f!", u, minU, maxU));
                    }
                }
            } else if (u > maxU) {
                if (u <= maxU + BORDER_EPSILON * (period == null ? maxU - minU : period.getExtent())) {
                    u = maxU;
                } else {
                    if (period != null) {
                        u = toPeriodicRange(u, minU, maxU, period);
                    } else {
                        throw new IllegalArgumentException(String.format("Parameter %f outside range %f to %f!", u, minU, maxU));
                    }
                }
            }
        }
        return u;
    }

    // The Nurbs Books A2.1
    public int findSpan(double u) {
        final int degree = this.degree;
        final double[] knots = this.knots;
        // n is the index of the last control point, because there are knots.length - degree - 1
        // control points.
        final int n = knots.length - 1 - degree - 1;

        // For degree 1, parameters outside the range use the first or last span, which extends the
        // outer line segments.
        if (degree == 1) {
            if (u < knots[degree]) {
                return degree;
            }
            if (u > knots[n+1]) {
                return n;
            }
        }
        // Spans are half-open, so the maximum value would not fall into any span of the search
        // below. It belongs to the last span n.
        if (u == knots[n + 1]) {
            return n;
        }

        int low = degree, high = n + 1;
        int mid = (low + high) / 2, prevMid = mid - 1;
        while (true) {
            if (u < knots[mid]) {
                high = mid;
            } else if (u >= knots[mid + 1]) {
                low = mid;
            } else {
                return mid;
            }
            // Stops as soon as the midpoint no longer moves, so the loop ends even if no span
            // encloses u.
            if (prevMid == mid) {
                return mid;
            }
            prevMid = mid;
            mid = (low + high) / 2;
        }
    }

    // The Nurbs Books A2.2
    @NotNull
    double[] evalBasisFunctions(int span, double u) {
        double[] basis = new double[degree + 1];
        evalBasisFunctions(span, u, degree, knots, basis);
        return basis;
    }

    private static void evalBasisFunctions(int span, double u, int degree, double[] knots, double[] basis) {
        double left[] = new double[degree + 1];
        double right[] = new double[degree + 1];
        double saved, temp;
        basis[0] = 1;
        for (int j = 1; j <= degree; j++) {
            left[j] = u - knots[span + 1 - j];
            right[j] = knots[span + j] - u;
            saved = 0;
            for (int r = 0; r < j; r++) {
                // The denominator is the knot difference knots[span+r+1] - knots[span+r+1-j]. The
                // basis values built this way always sum to 1.
                temp = basis[r] / (right[r + 1] + left[j - r]);
                basis[r] = saved + right[r + 1] * temp;
                saved = left[j - r] * temp;
            }
            basis[j] = saved;
        }
    }

    // The Nurbs Book A2.3
    @NotNull
    TwoDimensionalDoubleArray dersBasisFuns(int span, double u) {

        final double[] knots = this.knots;
        final int degree = this.degree;
        final int n = knots.length - 1;

        final TwoDimensionalDoubleArray result = new TwoDimensionalDoubleArray(knots.length, degree + 1);

        // The lower triangle of ndu holds the knot differences used as denominators. The upper
        // triangle holds the basis function values of growing degree, with column degree holding
        // the final ones.
        final double[][] ndu = new double[degree + 1][degree + 1];
        final double[][] a = new double[2][degree + 1];
        final double[] left = new double[degree + 1];
        final double[] right = new double[degree + 1];

        double saved, temp;
        ndu[0][0] = 1.0;

        for (int j = 1; j <= degree; j++) {
            left[j] = u - knots[span + 1 - j];
            right[j] = knots[span + j] - u;
            saved = 0.0;
            for (int r = 0; r < j; r++) {
                //Lower triangle
                ndu[j][r] = right[r + 1] + left[j - r];
                temp = ndu[r][j - 1] / ndu[j][r];
                // Upper triangle
                ndu[r][j] = saved + right[r + 1] * temp;
                saved = left[j - r] * temp;
            }
            ndu[j][j] = saved;
        }

        for (int j = 0; j <= degree; j++) {
            // Load the basis functions
            result.setValueAt(ndu[j][degree], 0, j);
        }

        for (int r = 0; r <= degree; r++) {
            //Alternate rows in array a
            int s1 = 0;
            int s2 = 1;
            a[0][0] = 1.0;

            for (int k = 1; k <= n; k++) {
                double d = 0.0;
                int rk = r - k;
                int pk = degree - k;

                if (r >= k) {
                    //Chapter 4 first section
                    a[s2][0] = a[s1][0] / ndu[pk + 1][rk];
                    d = a[s2][0] * ndu[rk][pk];
                }
                int j1, j2;
                if (rk >= -1) {
                    j1 = 1;
                } else {
                    j1 = -rk;
                }
                if ((r - 1) <= pk) {
                    j2 = k - 1;
                } else {
                    j2 = degree - r;
                }
                for (int j = j1; j <= j2; j++) {
                    // Chapter 4 second section
                    a[s2][j] = (a[s1][j] - a[s1][j - 1]) / ndu[pk + 1][rk + j];
                    d = d + a[s2][j] * ndu[rk + j][pk];
                }
                if (r <= pk) {
                    // Chapter 4 third section
                    a[s2][k] = -a[s1][k - 1] / ndu[pk + 1][r];
                    d = d + (a[s2][k] * ndu[r][pk]);
                }

                result.setValueAt(d, k, r);
                int j = s1;
                s1 = s2;
                s2 = j;
            }
        }
        // Multiply through by the correct factors (Chapter 4 fourth section)
        int factor = degree;

        // Scales row k by degree!/(degree-k)!, the factor the recurrence leaves out. For degree 3
        // the rows get 3, 6 and 6; from k = 4 the factor has been multiplied by (3 - 3) = 0, so
        // all higher derivative rows become zero.
        for (int k = 1; k <= n; k++) {
            final int currentFactor = factor;
            // The lambda needs an effectively final copy, because factor changes on every pass.
            DoubleOperator1 operator1 = value -> currentFactor * value;
            for (int j = 0; j <= degree; j++) {
                result.changeValueAt(operator1, k, j);
            }
            factor = factor * (degree - k);
        }
        return result;
    }

    public boolean isValidFor(@NotNull ControlPolygon<?, ?, ?, ?, ?> polygon) {
        return isValidFor(polygon.size());
    }

    public boolean isValidFor(int numberOfControlPoints) {
        return numberOfControlPoints == getRequiredNumberOfControlPoints();
    }

    public int getRequiredNumberOfControlPoints() {
        // For example, degree 1 with the 4 knots 0,0,1,1 requires 2 control points.
        return knots.length - degree - 1;
    }

    public boolean isValidForU(@NotNull ControlMesh<?, ?, ?> polygon) {
        return isValidFor(polygon.getSizeU());
    }

    public boolean isValidForV(@NotNull ControlMesh<?, ?, ?> polygon) {
        return isValidFor(polygon.getSizeV());
    }

    public int getMultiplicity(double u) {
        double[] knots = this.knots;
        // Normalizing first makes values just outside the range count as the border knot.
        u = normalizeParameter(u);
        return getMultiplicity(knots, u);
    }

    private static int getMultiplicity(double[] knots, double u) {
        int mul = 0;
        // Relies on ascending order: scanning from the end stops at the first knot below u.
        for (int i = knots.length - 1; i >= 0 && knots[i] >= u; i--) {
            if (knots[i] == u) {
                mul++;
            }
        }
        return mul;
    }

    public boolean isClamped() {
        // simple case: check if multiplicity of first and last knot == degree+1
        // fits best clamped simple non-periodic knot vectors
        for (int i = 0; i < degree; i++) {
            if (knots[i] != knots[i + 1]) {
                return false;
            }
        }
        for (int i = knots.length - degree; i < knots.length; i++) {
            if (knots[i] != knots[i - 1]) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates> P calcPoint(double u,
                                                                        @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon) {
        checkMatch(controlPolygon);
        return calcPointNoCheck(u, controlPolygon);
    }

    @NotNull
    <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates> P calcPointNoCheck(double u,
                                                                               @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon) {
        u = normalizeParameter(u);
        double[] basis = new double[degree + 1];
        return calcPoint(u, controlPolygon, basis);
    }

    @NotNull
    <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates> P calcPoint(double u,
                                                                        @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon,
                                                                        double[] basis) {
        return calcPoint(degree, findSpan(u), u, knots, controlPolygon, basis);
    }

    @NotNull
    static <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates> P calcPoint(final int degree,
                                                                        int span, double u, final double[] knots,
                                                                        @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon,
                                                                        double[] basis) {
        evalBasisFunctions(span, u, degree, knots, basis);
        return calcPointWithCoeffs(degree, span, controlPolygon, basis);
    }

    @NotNull
    static <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates> P calcPointWithCoeffs(
            final int degree, int span, @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon,
            double[] basis) {
        PointAccess<P, MP, D, PE, DE> coordinatesAccess = controlPolygon.getPointAccess();
        Indexable coordinates = coordinatesAccess.getAllCoordinates();
        MP result = coordinatesAccess.makeMutablePoint();
        for (int i = degree; i >= 0; i--) {
            double factor = basis[i];
            if (factor != 0) {
                // basis[i] weights control point span - degree + i. Zero weights are skipped
                // because they contribute nothing.
                MutableCoordinates.multAdd(coordinates, result, factor, controlPolygon.get(span - degree + i));
            }
        }
        return coordinatesAccess.toElement(result);
    }

    @NotNull
    public double[] getValidKnotSpans() {
        double[] result = new double[this.knots.length];
        result[0] = minU;
        int iResult = 0;
        // Collects the distinct knot values from minU to maxU. Degree 2 with knots
        // 0,0,0,1,1,2,3,3,3 gives 0,1,2,3.
        for (int knotIndex = degree + 1; knotIndex < this.knots.length - degree; knotIndex++) {
            double knot = this.knots[knotIndex];
            if (knot > result[iResult]) {
                result[++iResult] = knot;
            }
        }
        return Arrays.copyOf(result, iResult + 1);
    }

    /**
     * Split this segment of the curve if and only if it's squared deviation from
     * a linear curve exceeds the given tolerance.
     * <p>
     * However: if {@code segmentLengthTestDeltaQ} is positive, then segments whose parameter length
     * is not longer than this are not split further.
     */
    <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates>
    void insertFitPoints(double tolerance, final double segmentLengthTestDeltaQ, int span,
                         @NotNull LinkedPoint<P> startPoint,
                         ControlPolygon<P, MP, D, PE, DE> controlPolygon,
                         double[] basis) {
        insertFitPoints(this.degree, tolerance, segmentLengthTestDeltaQ, span, startPoint, this.knots, controlPolygon, basis);
    }

    private static <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates>
    void insertFitPoints(final int degree,
            final double tolerance, final double segmentLengthTestDeltaQ,
                         int span,
                         @NotNull LinkedPoint<P> startPoint,
            final double[] knots,
                         ControlPolygon<P, MP, D, PE, DE> controlPolygon,
                         double[] basis) {
        // Assuming start and end are OK.
        LinkedPoint<P> end = startPoint.next;
        assert end != null;

        PointAccess<P, MP, D, PE, DE> controlPosition = controlPolygon.getPointAccess();

        // fast test
        if (controlPosition.distSquared(startPoint.point, end.point) < tolerance) {
            return;
        }

        // Tests the parameter halfway between the two points. The whole segment is evaluated
        // within the single span given.
        double testU = end.uValue + startPoint.uValue;
        testU /= 2.0;
        P testPoint = calcPoint(degree, span, testU, knots, controlPolygon, basis);

        P midV = controlPosition.mid(startPoint.point, end.point);
        double disLS = controlPosition.distSquared(testPoint, midV);

        LinkedPoint<P> newPiece = null;
        // A deviating midpoint is inserted even when below tolerance; only a deviation of at least
        // tolerance causes further splitting.
        if (disLS > 0.0) {
            newPiece = new LinkedPoint<>(testU, testPoint);
            startPoint.insertAfter(newPiece);
            // If the segment length test delta minimum is positive, and
            // the current sub-interval is shorter than this value,
            // return immediately without doing further fit tests.
            if ((newPiece.uValue - startPoint.uValue) <= segmentLengthTestDeltaQ) {
                return;
            }
        }

        if (disLS >= tolerance) {
            // Need splitting
            assert newPiece != null;
            // startPoint is now linked to newPiece, so these calls refine start..mid and mid..end.
            insertFitPoints(degree, tolerance, segmentLengthTestDeltaQ, span, startPoint, knots, controlPolygon, basis);
            insertFitPoints(degree, tolerance, segmentLengthTestDeltaQ, span, newPiece, knots, controlPolygon, basis);
        }
    }

    /**
     * Split this NURBS curve at a parameter position.
     * <p>
     * Surfaces are not supported at the moment!
     * <p>
     * Derived from "The NURBS Book" A5.5
     *
     * @param u     the parameter position to split at
     * @param curve the control polygon
     * @param <P>   type of all points and the parameter
     * @param <PE>  the isolated type of a control point
     * @param <DE>  the isolated type of a control point distance value
     * @return a pair containing the two curve halves, in correct order,
     * but may return {@code null} values for the corresponding object if the degenerates
     */
    public <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates> Pair<OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>>>
    split(double u, @NotNull ControlPolygon<P, MP, D, PE, DE> curve) {
        checkMatch(curve);
        u = normalizeParameter(u);
        // Split positions within 1e-8 of the range width from an end return the whole curve as one
        // half. For a range 0..10 that is 1e-7.
        double trim = (maxU - minU) * 1e-8;
        if (Math.abs(u - minU) <= trim) {
            // gives empty first curve
            return Pair.createPair(null, OrderedPair.create(this, curve));
        } else if (Math.abs(maxU - u) <= trim) {
            // gives empty second curve
            return Pair.createPair(OrderedPair.create(this, curve), null);
        } else if (u < minU || u > maxU) {
            throw new IllegalArgumentException(String.format("Split parameter %f is outside of range [%f, %f]!",
                    u, minU, maxU));
        }

        // Inserting u degree times makes the curve pass through a control point at u, so both
        // halves can share that point.
        OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> knotInsertion = performKnotInsertion(u, degree, curve);
        final KnotVector usedKnots;
        final ControlPolygon<P, MP, D, PE, DE> usedPolygon;
        if (knotInsertion == null) {
            usedKnots = this;
            usedPolygon = curve;
        } else {
            usedKnots = knotInsertion.first;
            usedPolygon = knotInsertion.second;
        }

        int index = usedKnots.findSpan(u);
        // front ends with control point index - degree and back starts with it, so the halves meet
        // exactly at the split point.
        ControlPolygon<P, MP, D, PE, DE> front = usedPolygon.subSet(0, index - degree + 1);
        ControlPolygon<P, MP, D, PE, DE> back = usedPolygon.subSet(index - degree, usedPolygon.size());

        final double[] insertedKnots = usedKnots.knots;
        // front gets the knots up to index plus one more u, so it ends with degree + 1 copies of
        // u. Its knot count, index + 2, is its control point count plus degree + 1.
        double[] frontKnots = new double[index + 2];
        System.arraycopy(insertedKnots, 0, frontKnots, 0, frontKnots.length - 1);
        frontKnots[frontKnots.length - 1] = u;
        double[] backKnots = new double[insertedKnots.length - index + degree];
        // back starts with u followed by the degree copies of u from the insertion, so it is
        // clamped at u as well.
        System.arraycopy(insertedKnots, index - degree + 1, backKnots, 1, backKnots.length - 1);
        backKnots[0] = u;

        return Pair.createPair(
                OrderedPair.create(new KnotVector(degree, period, frontKnots), front),
                OrderedPair.create(new KnotVector(degree, period, backKnots), back)
        );
    }

    /**
     * Performs a knot insertion on the curve.
     * <p>
     * Derived from "The NURBS Book" A5.1.
     *
     * @param u           the parameter to insert
     * @param repetitions the number of repetitions of the parameter (= multiplicity)
     * @param controlPoly the control points of the curve
     * @param <P>         type of all points and the parameter
     * @param <PE>        the isolated type of a control point
     * @param <DE>        the isolated type of a control point distance value
     * @return a pair containing the new knot vector and the new control polygon,
     * or {@code null} if there was no change
     */
    @Nullable
    @SuppressWarnings("WeakerAccess")
    public <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates> OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>>
    performKnotInsertion(double u, int repetitions, @NotNull ControlPolygon<P, MP, D, PE, DE> controlPoly) {
        checkMatch(controlPoly);

        u = normalizeParameter(u);
        int k = findSpan(u), s = 0;
        // s counts how often u already occurs, looking down from span k. Only that many fewer
        // insertions are needed.
        for (int i = k; i >= 0 && knots[i] == u; i--, s++) {

        }
        // check if we're allowed
        if (repetitions > degree) {
            repetitions = degree;
        }
        // Returns null when u already has the requested multiplicity, which is capped at the
        // degree.
        if (repetitions <= s) {
            // no change needed
            return null;
        }

        PointAccess<P, MP, D, PE, DE> pAcc = controlPoly.getPointAccess();
        Indexable pI = pAcc.getAllCoordinates(); // convenience shorter name

        int r = repetitions - s;
        int n = controlPoly.size() + degree + 1;
        int np = controlPoly.size() + r;
        double[] newKnots = new double[knots.length + r];

        // The new knots are the old ones up to k, then r copies of u, then the rest shifted right
        // by r.
        System.arraycopy(knots, 0, newKnots, 0, k + 1);
        for (int i = 1; i <= r; i++) {
            newKnots[k + i] = u;
        }
        if ((knots.length - k - 1) >= 0) {
            System.arraycopy(knots, k + 1, newKnots, k + 1 + r, knots.length - k - 1);
        }

        MutableControlPolygon<P, MP, D, PE, DE> newPolygon = controlPoly.createMutable(newKnots.length - degree - 1);
        LinkedList<MP> temp = new LinkedList<>();

        // Save unaltered control points
        for (int i = 0; i <= k - degree; i++) {
            newPolygon.set(i, controlPoly.get(i));
        }
        for (int i = k - s; i < controlPoly.size(); i++) {
            newPolygon.set(i + r, controlPoly.get(i));
        }

        // temp holds the degree - s + 1 control points that the insertion recomputes.
        for (int i = 0; i <= degree - s; i++) {
            temp.add(pAcc.toMutable(controlPoly.get(k - degree + i)));
        }

        // Insert the knot r times
        for (int j = 1; j <= r; j++) {
            int L = k - degree + j;
            for (int i = 0; i <= degree - j - s; i++) {
                double alpha = (u - knots[L + i]) / (knots[i + k + 1] - knots[L + i]);
                MutableCoordinates newPoint = temp.get(i);
                // Works in place: temp[i] is updated before temp[i + 1], so temp[i + 1] still
                // holds its previous value here.
                MutableCoordinates.pointOnLine(pI, newPoint, alpha, newPoint, temp.get(i + 1));
            }
            // Each pass yields one point fewer, so the list shrinks until only the points to store
            // remain.
            temp.removeLast();
            newPolygon.set(L, pAcc.toElement(temp.getFirst()));

            if (temp.size() >= 2) {
                // Each pass fixes one new point from each end of temp; with a single point left
                // only the front one is stored.
                newPolygon.set(k + r - j - s, pAcc.toElement(temp.getLast()));
            }
        }
        // Load the remaining recomputed control points
        final int lastL = k - degree + r;
        for (int i = lastL + 1; i < k - s; i++) {
            newPolygon.set(i, pAcc.toElement(temp.get(i - lastL)));
        }
        return OrderedPair.create(new KnotVector(degree, period, newKnots), newPolygon);
    }

    /**
     * Modify a curve so it is clamped at both ends.
     *
     * @param controlPolygon the control polygon
     * @param <P>            type of all points and the parameter
     * @param <DE>           the isolated type of a control point distance value
     * @return a knot vector and control polygon equivalent to the input, or {@code null} if there was no change
     */
    public <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClamped(@NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon) {
        KnotVector knots = this;
        ControlPolygon<P, MP, D, PE, DE> controlPoly = controlPolygon;
        OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> atStart = makeClampedAtStart(knots, controlPoly);
        if (atStart != null) {
            knots = atStart.first;
            controlPoly = atStart.second;
        }
        OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> atEnd = makeClampedAtEnd(knots, controlPoly);
        if (atEnd != null) {
            knots = atEnd.first;
            controlPoly = atEnd.second;
        }
        // Returns null only if neither end needed any change.
        return knots == this ? null : OrderedPair.create(knots, controlPoly);
    }

    /**
     * Modify a curve so it is clamped at the starting point.
     * <p>
     * This is a cut-down version of {@link #makeClamped(ControlPolygon)}
     *
     * @param controlPolygon the control polygon
     * @param <P>            type of all points and the parameter
     * @param <DE>           the isolated type of a control point distance value
     * @return a knot vector and control polygon equivalent to the input,
     * or {@code null} if the required knot insertion made no change
     */
    @Nullable
    public <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClampedAtStart(
            @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon) {
        return makeClampedAtStart(this, controlPolygon);
    }

    @Nullable
    private static <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClampedAtStart(
            @NotNull KnotVector knots,
            @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon) {
        // A5.1
        int p = knots.degree;
        double[] Ubar = knots.knots;
        double u = Ubar[p];
        ControlPolygon<P, MP, D, PE, DE> newPoly = controlPolygon;
        // If the start is not clamped, u is inserted up to degree times. The first p knots are
        // then replaced by a single u, which leaves degree + 1 copies of u at the start and
        // removes p - 1 control points.
        if (getMultiplicity(Ubar, u) < p + 1) {
            OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> temp = knots.performKnotInsertion(u, p, controlPolygon);
            if (temp == null) {
                return null;
            }
            double[] storeUbar = temp.first.knots;
            newPoly = temp.second;
            double[] newKnots = new double[storeUbar.length - p + 1];
            newKnots[0] = u;
            System.arraycopy(storeUbar, p, newKnots, 1, storeUbar.length - p);

            Ubar = newKnots;
            newPoly = newPoly.subSet(p - 1, newPoly.size());
        } else if (Ubar[0] != u) {
            int i = 1;
            while (Ubar[i] != u) {
                i++;
            }
            double[] newKnots = new double[Ubar.length - i];
            System.arraycopy(Ubar, i, newKnots, 0, newKnots.length);

            Ubar = newKnots;
            newPoly = newPoly.subSet(i, newPoly.size());
        }
        return OrderedPair.create(new KnotVector(p, knots.period, Ubar), newPoly.copy());
    }

    /**
     * Modify a curve so it is clamped at the end point.
     * <p>
     * This is a cut-down version of {@link #makeClamped(ControlPolygon)}
     *
     * @param controlPolygon the control polygon
     * @param <P>            type of all points and the parameter
     * @param <DE>           the isolated type of a control point distance value
     * @return a knot vector and control polygon equivalent to the input,
     * or {@code null} if the required knot insertion made no change
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClampedAtEnd(
            @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon) {
        return makeClampedAtEnd(this, controlPolygon);
    }

    @Nullable
    private static <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
            PE extends Coordinates, DE extends Coordinates>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> makeClampedAtEnd(
            @NotNull KnotVector knots,
            @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon) {
        // A5.1
        int p = knots.degree;
        double[] Ubar = knots.knots;
        double u = Ubar[Ubar.length - p - 1];
        ControlPolygon<P, MP, D, PE, DE> newPoly = controlPolygon;
        // Mirrors the start case: the last p knots are replaced by a single u and the last p - 1
        // control points are dropped.
        if (getMultiplicity(Ubar, u) < p + 1) {
            OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> temp = knots.performKnotInsertion(u, p, controlPolygon);
            if (temp == null) {
                return null;
            }
            double[] storeUbar = temp.first.knots;
            newPoly = temp.second;
            double[] newKnots = new double[storeUbar.length - p + 1];
            newKnots[newKnots.length - 1] = u;
            System.arraycopy(storeUbar, 0, newKnots, 0, storeUbar.length - p);

            Ubar = newKnots;
            newPoly = newPoly.subSet(0, newPoly.size() - p + 1);
        } else if (Ubar[Ubar.length - 1] != Ubar[Ubar.length - 1 - p]) {
            int i = 1;
            u = Ubar[Ubar.length - 1 - p];
            while (Ubar[Ubar.length - 1 - i] != u) {
                i++;
            }
            double[] newKnots = new double[Ubar.length - i];
            System.arraycopy(Ubar, 0, newKnots, 0, newKnots.length);

            Ubar = newKnots;
            newPoly = newPoly.subSet(0, newPoly.size() - i);
        }
        return OrderedPair.create(new KnotVector(p, knots.period,Ubar), newPoly.copy());
    }

    /**
     * Transform the knots of this knot vector by scaling, and then applying an offset
     *
     * @param scale  scale factor of the knots
     * @param offset offset value for the knots
     * @return a new transformed knot vector
     */
    @NotNull
    public KnotVector transformed(double scale, double offset) {
        double[] resultKnots = new double[knots.length];
        for (int i = resultKnots.length - 1; i >= 0; i--) {
            resultKnots[i] = scale * knots[i] + offset;
        }
        return new KnotVector(getDegree(), period == null ? null : new BasicInterval(period.getStart() * scale, period.getEnd() * scale), resultKnots);
    }

    /**
     * Transform the knots of this knot vector by scaling
     *
     * @param scale scale factor of the knots
     * @return a new transformed knot vector
     */
    @SuppressWarnings("unused")
    @NotNull
    public KnotVector scaled(double scale) {
        return transformed(scale, 0);
    }

    /**
     * Transform the knots of this knot vector by applying an offset
     *
     * @param offset offset value for the knots
     * @return a new transformed knot vector
     */
    @SuppressWarnings("unused")
    @NotNull
    public KnotVector withOffset(double offset) {
        return transformed(1, offset);
    }

    /**
     * Transform the knots of this knot vector so they span a certain range.
     *
     * @param newStart new value the first knot should become
     * @param newEnd   new value the last knot should become
     * @return a new transformed knot vector
     */
    @SuppressWarnings("unused")
    @NotNull
    public KnotVector withRange(double newStart, double newEnd) {
        if (newEnd <= newStart) {
            throw new IllegalArgumentException("end has to be greater than start!");
        }
        double range = newEnd - newStart;
        // Mapping 0..2 to 10..20 gives scale 5 and offset 10 - 0 * 5 = 10.
        double scale = range / this.getParameterRange();
        return transformed(scale, newStart - this.getMinParameterValue() * scale);
    }

    /**
     * Transform the knots of this knot vector so they span a certain range.
     *
     * @param newBounds new value the first knot and the last knot should become
     * @return a new transformed knot vector
     */
    public KnotVector withRange(@NotNull Interval newBounds) {
        if (!newBounds.isValid() || newBounds.isUnbound()) {
            throw new IllegalArgumentException("Need a valid and bound range!");
        }
        return withRange(newBounds.getStart(), newBounds.getEnd());
    }

    /**
     * Transform the knots of this knot vector so the ranges has been reversed.
     *
     * @return a new transformed knot vector
     */
    @SuppressWarnings("unused")
    @NotNull
    public KnotVector reversed() {
        double[] resultKnots = new double[knots.length];
        final double minUV = knots[0];
        final double maxUV = knots[resultKnots.length - 1];
        // Mirrors the knots between the first and the last knot: 0,0,1,3,3 becomes 0,0,2,3,3.
        double totalUV = minUV + maxUV;
        for (int i = resultKnots.length - 1; i >= 0; i--) {
            resultKnots[i] = totalUV - knots[knots.length - i - 1];
        }
        return new KnotVector(getDegree(), period, resultKnots);
    }

    /**
     * Return the parameter transformation that inverts the "direction" whould have in U-direction.
     *
     * @return a new transformed knot vector
     */
    @NotNull
    public KnotVector inverse() {
        double[] resultKnots = new double[knots.length];
        for (int i = resultKnots.length - 1; i >= 0; i--) {
            // Negating reverses the order, so the index is reversed too, which keeps the knots
            // non-decreasing.
            resultKnots[i] = -knots[knots.length - i - 1];
        }
        return period == null ? new KnotVector(getDegree(), null, resultKnots) : new KnotVector(getDegree(), period.negated(), resultKnots);
    }

    /**
     * Return a non-periodic instance of this knot vector, if possible.
     *
     * @return a non-periodic knot vector
     */
    @NotNull
    public KnotVector nonPeriodic() {
        return period != null ? new KnotVector(degree, knots) : this;
    }

    /**
     * Test if a value is inside the range of a closed periodic range.
     *
     * @param testedValue the value to test
     * @param periodStart the period start
     * @param periodEnd   the period end, must be greater than start
     * @param period      the period interval
     * @return {@code true} if {@code testedValue} is between the period start and end
     */
    public static boolean inPeriodicRange(double testedValue, double periodStart, double periodEnd, @NotNull Interval period) {
        assert Math.abs(periodEnd - periodStart) <= period.getExtent();
        testedValue = period.periodicMap(testedValue);
        periodStart = period.periodicMap(periodStart);
        periodEnd = period.periodicMap(periodEnd);
        // Equal mapped ends mean the range covers the whole period, so every value is inside.
        if (periodStart == periodEnd) {
            return true;
        } else if (periodStart < periodEnd) {
            return testedValue >= periodStart && testedValue <= periodEnd;
        } else {
            // mapped range wraps around the period border
            return testedValue >= periodStart || testedValue <= periodEnd;
        }
    }

    /**
     * Remap a value that may be outside the range {@code start .. end} to a value inside this range.
     *
     * @param periodValue a possible value - for looping, could be far outside
     * @param startValue  the start of the range-to-be-remapped
     * @param endValue    the end of the range-to-be-remapped, must be greater than start
     * @param period      the period interval
     * @return the mapped value
     */
    public static double toPeriodicRange(double periodValue, final double startValue, final double endValue, @NotNull Interval period) {
        assert Math.abs(endValue - startValue) <= period.getExtent();
        double result = period.periodicMap(periodValue);
        // Shifts the mapped value by the same amount that maps startValue into the period, so the
        // result is compared on startValue's scale rather than the period's.
        result = result + startValue - period.periodicMap(startValue);
        if (result < startValue) {
            // The tolerance is relative to the period length, like BORDER_EPSILON elsewhere.
            // Anything beyond it is rejected rather than clamped.
            if (result < startValue - period.getExtent() * BORDER_EPSILON) {
                throw new IllegalArgumentException(String.format("Parameter %f (mapped %f) outside range %f to %f!", periodValue, result, startValue, endValue));
            } else {
                return startValue;
            }
        } else if (result > endValue) {
            if (result > endValue + period.getExtent() * BORDER_EPSILON) {
                throw new IllegalArgumentException(String.format("Parameter %f (mapped %f) outside range %f to %f!", periodValue, result, startValue, endValue));
            } else {
                return endValue;
            }
        }
        return result;
    }

    /**
     * Returns a linear non-periodic knot vector from 0 up to {@code upperLimit - 1}.
     *
     * @param upperLimit the number of control points, one more than the upper end of the range
     * @return the new knot vector
     */
    @SuppressWarnings("unused")
    @NotNull
    public static KnotVector linear(int upperLimit) {
        // upperLimit 3 gives -1,0,1,2,3, and after fixing the ends 0,0,1,2,2: degree 1, 3 control
        // points, range 0..2.
        final double[] knots = new double[upperLimit + 2];
        Arrays.setAll(knots, i -> i - 1);
        knots[0] = 0;
        knots[knots.length - 1] = upperLimit - 1;
        return new KnotVector(1, knots);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // NaN never equals a knot, so the first knot always starts a new run.
        double currentValue = Double.NaN;
        int currentMultiplicity = 0;
        for (double knot : knots) {
            if (knot == currentValue) {
                currentMultiplicity++;
            } else {
                if (currentMultiplicity > 0) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    // Each run of equal knots is written as valuexcount, as in "[0.0x2, 1.0x2] //
                    // deg 1".
                    sb.append(currentValue).append('x').append(currentMultiplicity);
                }
                currentValue = knot;
                currentMultiplicity = 1;
            }
        }
        if (sb.length() != 0) {
            sb.append(", ");
        }
        sb.append(currentValue).append('x').append(currentMultiplicity);
        String result = '[' + sb.toString() + "] // deg " + degree;
        if (period != null) {
            result += " w/ period " + period;
        }
        return result;
    }

    /**
     * Node of a singly linked list of evaluated curve points with their parameters, which the fit
     * refinement keeps ordered by parameter.
     */
    static class LinkedPoint<P extends Coordinates> {
        @Nullable
        LinkedPoint<P> next;
        @NotNull
        final P point;
        final double uValue;

        LinkedPoint(double uValue, @NotNull P point) {
            this.uValue = uValue;
            this.point = point;
        }

        /**
         * Links newPiece between this node and its former successor.
         */
        public LinkedPoint<P> insertAfter(@NotNull LinkedPoint<P> newPiece) {
            newPiece.next = this.next;
            this.next = newPiece;
            return newPiece;
        }

        @NotNull
        public ArrayList<P> getPoints() {
            ArrayList<P> result = new ArrayList<>();
            LinkedPoint<P> curr = this;
            while (curr != null) {
                result.add(curr.point);
                curr = curr.next;
            }
            result.trimToSize();
            return result;
        }

        public void consumeAllPoints(@NotNull Consumer<P> consumer) {
            LinkedPoint<P> curr = this;
            while (curr != null) {
                consumer.accept(curr.point);
                curr = curr.next;
            }
        }

        @NotNull
        public <R> ArrayList<R> getPoints(@NotNull Function1<? extends R, ? super P> mapper) {
            ArrayList<R> result = new ArrayList<>();
            LinkedPoint<P> curr = this;
            while (curr != null) {
                result.add(mapper.apply(curr.point));
                curr = curr.next;
            }
            result.trimToSize();
            return result;
        }
    }
}
