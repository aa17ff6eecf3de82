package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.LongIndexable;
import de.torrino.generics.Types;
import de.torrino.generics.mda.OneDimensionalDoubleAccess;
import de.torrino.generics.mda.SmallTwoDimensionalDoubleArray;
import de.torrino.generics.mda.TwoDimensionalDoubleAccess;
import de.torrino.generics.mda.TwoDimensionalDoubleReadAccess;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleUnaryOperator;

/**
 * A curve segment described by means of a power basis.
 * <p>
 * The parameters are ordered from the highest power down to the constant term.
 *
 * @param <P>  the point type
 * @param <MP> the mutable point type
 * @param <D>  the base direction type
 * @param <PE> the extended point type
 * @param <DE> the extended direction type
 */
@SuppressWarnings("OverloadedMethodsWithSameNumberOfParameters")
public class PowerBasisSegment<P extends Coordinates,
        MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates>
        implements Indexable<P> {
    /**
     * Cache of power-basis-to-Bézier matrices keyed by degree; concurrent puts of the same degree
     * may race, but each computes the same matrix, so the last write wins harmlessly.
     */
    @NotNull
    private static Map<Integer, SmallTwoDimensionalDoubleArray> TO_BEZIER_MATRIX_MAPPING = new ConcurrentHashMap<Integer, SmallTwoDimensionalDoubleArray>();
    /**
     * Cache of Bézier-to-power-basis matrices keyed by degree; cached arrays are shared, so
     * callers must not modify what they get back.
     */
    @NotNull
    private static Map<Integer, SmallTwoDimensionalDoubleArray> TO_POWER_BASIS_MATRIX_MAPPING = new ConcurrentHashMap<Integer, SmallTwoDimensionalDoubleArray>();
    /**
     * Ordered from the highest power down to the constant term, so the last element is the value
     * at t = 0.
     */
    @NotNull
    protected final List<P> parameters;
    @NotNull
    private final PointAccess<P, MP, D, PE, DE> pointAccess;

    /**
     * Creates a new power basis segment.
     * The parameters are calculated from the Bézier segment <code>from</code>.
     *
     * @param from the source
     */
    protected PowerBasisSegment(@NotNull BezierSegment<P, MP, D, PE, DE> from) {
        this(from.getPointAccess(),
                bezierToPowerBasis(from.getPointAccess(), from));
    }

    /**
     * Creates a new power basis segment with the given parameters and the degree <code>parameters.getSize()-1</code>.
     * The parameters are copied from <code>parameterList</code>.
     *
     * @param pointAccess   the point addition
     * @param parameterList the parameters to use
     */
    protected PowerBasisSegment(@NotNull PointAccess<P, MP, D, PE, DE> pointAccess,
                                @NotNull Collection<? extends P> parameterList) {
        this(pointAccess, Types.map(parameterList, pointAccess::copyPoint));
    }

    /**
     * Creates a new power basis segment with the given parameters and the degree <code>parameters.length-1</code>.
     * The parameters are copied from <code>parameters</code>.
     *
     * @param pointAccess the point addition
     * @param parameters  the parameters to use
     */
    @SafeVarargs
    protected PowerBasisSegment(@NotNull PointAccess<P, MP, D, PE, DE> pointAccess,
                                @NotNull P... parameters) {
        this(pointAccess, Types.map(parameters, pointAccess::copyPoint));
    }

    /**
     * Creates a new power basis segment with the given parameters and the degree <code>parameters.size()–1</code>.
     * The parameters are copied from <code>parameters</code>.
     *
     * @param pointAccess the point addition
     * @param parameters  the parameters to use
     */
    protected PowerBasisSegment(@NotNull PointAccess<P, MP, D, PE, DE> pointAccess,
                                @NotNull Indexable<? extends P> parameters) {
        this(pointAccess, Types.map(new ArrayList<>(parameters.size()), parameters, (e) -> pointAccess.copyPoint((P) e)));
    }

    /**
     * All public constructors funnel here with a list they already copied, so this list is owned
     * by the segment and mutated in place by transformBy().
     */
    private PowerBasisSegment(@NotNull PointAccess<P, MP, D, PE, DE> pointAccess,
                              @NotNull List<P> parameters) {
        // A degree of at least 1 is required; a single parameter would be a constant, not a
        // segment.
        if (parameters.size() < 2) {
            throw new IllegalArgumentException("Need at least 2 parameters!");
        }
        this.pointAccess = pointAccess;
        this.parameters = parameters;
    }

    /**
     * Returns the points for this power base segment.
     *
     * @return the points for this power base segment
     */
    public @NotNull List<P> getParameters() {
        return Collections.unmodifiableList(parameters);
    }

    /**
     * Returns the point access for the point arithmetic.
     *
     * @return the point access for the point arithmetic
     */
    public @NotNull PointAccess<P, MP, D, PE, DE> getPointAccess() {
        return pointAccess;
    }

    /**
     * Returns the boundaries of the curve segment.
     * This is always <code>[0,1]</code>.
     *
     * @return the boundaries of the curve, i.e. <code>[0,1]</code>.
     */
    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject") // Static field
    public @NotNull DoubleIndexable getSegmentBoundaries() {
        return ParametricCurve.SEGMENT_BOUNDARIES_0_1;
    }

    /**
     * Returns the segment complexity. This is the degree of the segment.
     *
     * @return the segment complexity, i.e. the degree
     */
    public int getSegmentComplexity() {
        return getDegree();
    }

    @Override
    public int size() {
        return parameters.size();
    }

    /**
     * Returns the n-th parameter.
     *
     * @param index the index of the parameter to get, must be <code>0 &lt;= index &lt; size()</code>
     * @return the n-th parameter
     */
    @Override
    public P get(int index) {
        return parameters.get(index);
    }

    /**
     * Returns the degree of this curve.
     *
     * @return the degree of this curve
     */
    public int getDegree() {
        return parameters.size() - 1;
    }

    /**
     * Transforms this curve with a 3D transformation.
     * This changes the parameters of the curve.
     *
     * @param trafo the transformation to apply
     */
    public void transformBy(@NotNull Transformation3D trafo) {
        // Replaces each element through the iterator so the list keeps its size and order while
        // points are swapped for transformed copies.
        for (ListIterator<P> outerIterator = parameters.listIterator(); outerIterator.hasNext(); ) {
            outerIterator.set(pointAccess.getTransformedPoint(trafo, outerIterator.next()));
        }
    }

    /**
     * Transforms this curve with a 2D transformation.
     * This changes the parameters of the curve.
     *
     * @param trafo the transformation to apply
     */
    public void transformBy(@NotNull Transformation2D trafo) {
        for (ListIterator<P> outerIterator = parameters.listIterator(); outerIterator.hasNext(); ) {
            outerIterator.set(pointAccess.getTransformedPoint(trafo, outerIterator.next()));
        }
    }

    /**
     * Returns the point for the specified parameter <code>t</code>.
     *
     * @param t the parameter
     * @return the point for the parameter
     * @deprecated see {@link #calcPoint(double)}
     */
    @Deprecated
    public @NotNull P getPoint(double t) {
        return calcPoint(t);
    }

    /**
     * Returns the point for the specified parameter <code>t</code>.
     *
     * @param t the parameter, the following must be true in order to have a valid result: <code>0.0&le;t&le;1.0</code>
     * @return the point for the parameter
     */
    public @NotNull P calcPoint(double t) {
        // Values outside [0,1] are rejected even though the polynomial is defined there, keeping
        // the segment's domain fixed to the unit interval.
        if (t < 0.0 || t > 1.0) {
            throw new IllegalArgumentException("Invalid t outside of range [0,1]!");
        }
        // At t = 0 every power term vanishes and only the constant term, stored last, remains.
        if (t == 0.0) {
            return parameters.get(getDegree());
        } else {
            // Horner scheme: starting from the highest power, each step multiplies the running sum
            // by t and adds the next parameter. For degree 2 with a, b, c this gives (a·t + b)·t +
            // c.
            MP resultPoint = pointAccess.makeMutablePoint();
            for (P p : parameters) {
                pointAccess.directScaleAdd(resultPoint, t, p);
            }
            return pointAccess.toElement(resultPoint);
        }
    }

    /**
     * Returns the extended 3D point (IPoint3D) for the specified parameter <code>t</code>.
     *
     * @param t the parameter
     * @return the point for the parameter in the extended 3D
     */
    public @NotNull IPoint3D getPoint3D(double t) {
        return pointAccess.toPoint3D(getPoint(t));
    }

    /**
     * Returns the extended 2D point (IPoint2D) for the specified parameter <code>t</code>.
     *
     * @param t the parameter
     * @return the point for the parameter in the extended 2D
     */
    public @NotNull IPoint2D getPoint2D(double t) {
        return pointAccess.toPoint2D(getPoint(t));
    }

    /**
     * Returns the reverse of this type of curve.
     *
     * @return the reverse of this type of curve
     */
    public @NotNull PowerBasisSegment<P, MP, D, PE, DE> reversed() {
        // Reversal goes through the Bézier form, where it is a simple reordering of control
        // points.
        return toBezier().reversed().toPowerBasis();
    }

    /**
     * Converts this curve type into a Bézier curve.
     *
     * @return this curve as a Bézier curve
     */
    public @NotNull BezierSegment<P, MP, D, PE, DE> toBezier() {
        return new BezierSegment<>(pointAccess, powerBasisToBezier(pointAccess, this));
    }

    /**
     * Returns the interval of this curve, i.e. [0,1].
     *
     * @return the interval of this curve, i.e. [0,1]
     */
    public @NotNull Interval getParameterInterval() {
        return Interval.ZERO_ONE;
    }

    /**
     * Returns the (rough) bounds of the curve segment given by all the points of
     * the bezier array.
     *
     * @return the rough bounds of the curve
     */
    public @NotNull Bounds2D getFastBounds2D() {
        BoundingBox2D bb = new BoundingBox2D();
        // Bézier control points enclose the curve (convex hull property), so their box bounds the
        // segment while possibly being larger than needed.
        powerBasisToBezier(pointAccess, this).forEach((point) -> bb.add(pointAccess.toPoint2D(point)));
        return bb;
    }

    /**
     * Returns the (rough) bounds of the curve segment given by all the points of
     * the bezier array.
     *
     * @return the rough bounds of the curve
     */
    public @NotNull Bounds3D getFastBounds3D() {
        BoundingBox3D bb = new BoundingBox3D();
        powerBasisToBezier(pointAccess, this).forEach((point) -> bb.add(pointAccess.toPoint3D(point)));
        return bb;
    }

    /**
     * Returns this segment, transformed with <code>trafo</code>.
     *
     * @param trafo the transformation
     *
     * @return this segment, transformed with <code>trafo</code>
     */
    public @NotNull PowerBasisSegment<P, MP, D, PE, DE> transformed(@NotNull Transformation3D trafo) {
        // The transformed view is copied by the Indexable constructor, so the new segment does not
        // depend on this one's list.
        return new PowerBasisSegment<>(pointAccess, Indexable.viewList(parameters, (point) -> pointAccess.getTransformedPoint(trafo, point)));
    }

    /**
     * Returns the transformation matrix TM, so that
     * <code>Indexable&lt;P&gt; bezier = TM * powerBasis</code>
     *
     * @param degree see {@link #getDegree()}
     * @return the transformation matrix TM
     */
    public static @NotNull TwoDimensionalDoubleReadAccess toBezierMatrix(int degree) {
        // Fast path for a degree already computed; the returned matrix is the cached instance.
        TwoDimensionalDoubleAccess matrix = TO_BEZIER_MATRIX_MAPPING.get(degree);
        if (matrix != null) {
            return matrix;
        }
        // The Bézier matrix is the inverse of the power basis matrix, computed by Gauss
        // elimination applied to the same rows of a unity matrix.
        SmallTwoDimensionalDoubleArray toPowerBasisMatrix = new SmallTwoDimensionalDoubleArray(toPowerBasicMatrixInternally(degree));
        SmallTwoDimensionalDoubleArray bezierMatrix = SmallTwoDimensionalDoubleArray.unitySquare(degree + 1);
        // both matrices are inverted in x direction before the elimination
        toPowerBasisMatrix.invertX();
        bezierMatrix.invertX();
        for (int i = 0; i < degree; i++) {
            // normalize line i so that its pivot becomes 1
            OneDimensionalDoubleAccess line = toPowerBasisMatrix.subAtX(i);
            OneDimensionalDoubleAccess lineBezier = bezierMatrix.subAtX(i);
            // No row swapping is done; the pivots of this triangular matrix are binomial
            // coefficients and never zero, which the assertion relies on.
            double f0 = line.getValueAt(i);
            if (f0 != 1.0d) {
                assert f0 != 0.0d;
                final double finalF0 = f0; // no shadow warning
                DoubleUnaryOperator op = (d) -> d / finalF0;
                line.changeAllValues(op);
                lineBezier.changeAllValues(op);
            }
            // Only forward elimination is needed, since after flipping in x the matrix is
            // triangular and the unity side then holds the inverse.
            for (int j = i + 1; j <= degree; j++) {
                // eliminate column i from line j
                OneDimensionalDoubleAccess lineB = toPowerBasisMatrix.subAtX(j);
                OneDimensionalDoubleAccess lineBBezier = bezierMatrix.subAtX(j);
                // get factor of line j
                double f1 = lineB.get(i);
                // Columns left of i are already zero in this line, so the source side starts at
                // column i; the unity side is updated across all columns.
                for (int k = i; k <= degree; k++) {
                    lineB.setValueAt(lineB.getValueAt(k) - (f1 * line.getValueAt(k)), k);
                }
                for (int k = 0; k <= degree; k++) {
                    lineBBezier.setValueAt(lineBBezier.getValueAt(k) - (f1 * lineBezier.getValueAt(k)), k);
                }
            }
        }
        // remove rounding errors from the border values, which are exactly 1
        for (int i = 0; i < degree; i++) {
            // The last column and last row of the inverse are all ones in theory, so they are
            // snapped to exactly 1.0 to remove accumulated rounding.
            assert Math.abs(bezierMatrix.getValueAt(i, degree) - 1.0) < 1e-08;
            bezierMatrix.setValueAt(1.0, i, degree);
            assert Math.abs(bezierMatrix.getValueAt(degree, i) - 1.0) < 1e-08;
            bezierMatrix.setValueAt(1.0, degree, i);
        }
        assert Math.abs(bezierMatrix.getValueAt(degree, degree) - 1.0) < 1e-08;
        bezierMatrix.setValueAt(1.0, degree, degree);
        TO_BEZIER_MATRIX_MAPPING.put(degree, bezierMatrix);
        return bezierMatrix;
    }

    /**
     * Returns the transformation matrix TM, so that
     * <code>Indexable&lt;P&gt; powerBasis = TM * bezier</code>
     *
     * @param degree see {@link #getDegree()}
     * @return the transformation matrix TM
     */
    public static @NotNull TwoDimensionalDoubleReadAccess toPowerBasisMatrix(int degree) {
        return toPowerBasicMatrixInternally(degree);
    }

    /**
     * Degree 0 is accepted here although segments need degree at least 1.
     */
    public static @NotNull SmallTwoDimensionalDoubleArray toPowerBasicMatrixInternally(int degree) {
        if (degree < 0) {
            throw new IllegalArgumentException(String.format("degree has to be non-negative: %d!", degree));
        }
        SmallTwoDimensionalDoubleArray matrix = TO_POWER_BASIS_MATRIX_MAPPING.get(degree);
        if (matrix != null) {
            return matrix;
        }
        // A degree n matrix has n + 1 rows and columns, so degree 0 gives a 1×1 matrix.
        int localDegree = degree + 1; // degree 0 -> values 0..0
        matrix = new SmallTwoDimensionalDoubleArray(localDegree, localDegree);
        LongIndexable tree_i = MathUtil.pascalTriangleRowLong(degree);
        // we fill the matrix:
        // row from holds the values
        //   (degree-choose-from) * ((degree-from)-choose-m) * (-1)^(degree+from+m)
        //   for 0 <= m <= degree-from
        for (int from = 0; from <= degree; from++) {
            // fill row from
            LongIndexable tree_from = MathUtil.pascalTriangleRowLong(degree - from);
            // Binomial coefficient C(degree, from), shared by the whole row.
            double low = tree_i.get(from);
            // Only columns 0..degree-from are filled; the remaining entries stay zero, giving the
            // triangular shape. For degree 2 the rows are (1,-2,1), (-2,2,0), (1,0,0).
            for (int m = tree_from.size() - 1; m >= 0; m--) {
                double d = low * tree_from.get(m);
                // The sign is (-1)^(degree+from+m).
                if (((degree + from + m) % 2) != 0) {
                    d = -d;
                }
                matrix.setValueAt(d, from, m);
            }
        }
        TO_POWER_BASIS_MATRIX_MAPPING.put(degree, matrix);
        return matrix;
    }

    /**
     * Transforms a list of points which are described in bezier base to points
     * described in power base.
     *
     * @param pointAccess see {@link PointAccess}
     * @param bezierArray the bezier array
     * @param <TP>        point type
     * @param <TMP>       point type for mutable points
     * @param <PD>        direction type
     * @param <TPE>       extended point type
     * @param <TDE>       extended direction type
     * @return the control points described in power basis
     */
    @NotNull
    public static <TP extends Coordinates, TMP extends MutableCoordinates, PD extends Coordinates, TPE extends Coordinates, TDE extends Coordinates> List<TP>
    bezierToPowerBasis(@NotNull PointAccess<TP, TMP, PD, TPE, TDE> pointAccess,
                       @NotNull Indexable<TP> bezierArray) {
        return transformBase(pointAccess, bezierArray, toPowerBasisMatrix(bezierArray.size() - 1));
    }

    /**
     * Transforms a list of points which are described in power base to points
     * described in bezier base.
     *
     * @param pointAccess see {@link PointAccess}
     * @param powerArray  the power array
     * @param <TP>        point type
     * @param <TMP>       point type for mutable points
     * @param <PD>        direction type
     * @param <TPE>       extended point type
     * @param <TDE>       extended direction type
     * @return the control points described in bezier basis
     */
    @NotNull
    public static <TP extends Coordinates, TMP extends MutableCoordinates, PD extends Coordinates, TPE extends Coordinates, TDE extends Coordinates> List<TP>
    powerBasisToBezier(@NotNull PointAccess<TP, TMP, PD, TPE, TDE> pointAccess,
                       @NotNull Indexable<TP> powerArray) {
        return transformBase(pointAccess, powerArray, toBezierMatrix(powerArray.size() - 1));
    }

    /**
     * Transforms a list of points using the given transformation matrix.
     *
     * @param pointAccess see {@link PointAccess}
     * @param pointList   the points to transform
     * @param TM_BASIS    the transformation matrix,
     *                    obtained by {@link #toBezierMatrix(int)} or by {@link #toPowerBasisMatrix(int)}
     * @param <TP>        point type
     * @param <TMP>       point type for mutable points
     * @param <PD>        direction type
     * @param <TPE>       extended point type
     * @param <TDE>       extended direction type
     * @return the control points described in the new basis
     */
    @NotNull
    private static <TP extends Coordinates, TMP extends MutableCoordinates, PD extends Coordinates, TPE extends Coordinates, TDE extends Coordinates> List<TP>
    transformBase(@NotNull PointAccess<TP, TMP, PD, TPE, TDE> pointAccess,
                  @NotNull Indexable<TP> pointList,
                  @NotNull TwoDimensionalDoubleReadAccess TM_BASIS) {
        int degree = pointList.size() - 1;
        // The matrix must be square and match the point count.
        assert TM_BASIS.sizeX() == degree + 1;
        assert TM_BASIS.sizeY() == degree + 1;
        List<TP> result = new ArrayList<TP>(pointList.size());
        // One mutable buffer is reused for every output row; toElement() must produce a separate
        // element for each row so results do not alias.
        TMP   buffer = pointAccess.makeMutablePoint();
        for (int anActualControlPointList1 = 0; anActualControlPointList1 <= degree; anActualControlPointList1++) {
            // nullify sum
            pointAccess.nullify(buffer);
            for (int anActualControlPointList2 = 0; anActualControlPointList2 <= degree; anActualControlPointList2++) {
                double value = TM_BASIS.getValueAt(anActualControlPointList1, anActualControlPointList2);
                // Zero coefficients are skipped, which saves work for the triangular matrices.
                if (value != 0.0d) {
                    pointAccess.directAddMultiplied(buffer, pointList.get(anActualControlPointList2), value);
                }
            }
            result.add(pointAccess.toElement(buffer));
        }
        return result;
    }

    /**
     * Calculates the array of fit points, which approximates this segment.
     * <p>
     * The number of points calculated depends on the given fit accuracy.
     *
     * @param fitAccuracy the accuracy of the fit
     * @return the array of fit points
     */
    public @NotNull Indexable<P> calcFitPoints(@NotNull FitAccuracy fitAccuracy) {
        return toBezier().calcFitPoints(fitAccuracy);
    }

    /**
     * Returns if this segment is a linear segment.
     *
     * @return if this segment is a linear segment, i.e. if the degree is 1
     */
    public boolean isLinear() {
        return getDegree() == 1;
    }

    /**
     * Returns the segment described by the point access and the points of <code>combi</code>.
     * The degree is given by the number of points minus 1.
     *
     * @param combi  the combination of point access and points
     * @param <NP>   point type
     * @param <NMP>  mutable point type
     * @param <ND>   direction type
     * @param <NPE>  extended point type
     * @param <NDE>  extended direction type
     * @return the segment with that type
     */
    @NotNull
    public <NP extends Coordinates, NMP extends MutableCoordinates, ND extends Coordinates, NPE extends Coordinates, NDE extends Coordinates>
    PowerBasisSegment<NP, NMP, ND, NPE, NDE> from(@NotNull PointAccess.Combi<NP, NMP, ND, NPE, NDE> combi) {
        // Uses only combi, not this segment's data.
        return new PowerBasisSegment<>(combi.getPointAccess(), combi.getPoints());
    }

    /**
     * Quick test.
     *
     * @param args ignored
     */
    public static void main(String[] args) {
        NonRationalBezierSegment2D nonRationalBezierSegment2D = new NonRationalBezierSegment2D(
                new ImmutablePoint2D(100.0, 0.0),
                IPoint2D.ZERO,
                new ImmutablePoint2D(0.0, 100.0),
                new ImmutablePoint2D(100.0, 100.0),
                new ImmutablePoint2D(-50.0, -100.0));
        NonRationalPowerBasisSegment2D nonRationalPowerBasisSegment2D = nonRationalBezierSegment2D.toPowerBasis();
        // Samples 100 parameter values from 0 to 1 inclusive, with i/99 reaching exactly 1.0 at i
        // = 99, and prints every point where the two forms differ by more than 1e-08.
        for (int i = 0; i < 100.0; i++) {
            double x = (1.0 / 99.0) * i;
            IPoint2D bezierPoint = nonRationalBezierSegment2D.calcPoint(x);
            IPoint2D powerPoint = nonRationalPowerBasisSegment2D.calcPoint(x);
            if (!TrafoUtil.equals(bezierPoint, powerPoint, 1e-08)) {
                System.out.printf("t=%f\nbp=%s\npp=%s\n", x, bezierPoint, powerPoint);
            }
        }
    }
}
