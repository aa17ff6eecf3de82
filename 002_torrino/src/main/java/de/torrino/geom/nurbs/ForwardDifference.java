package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.mda.SmallTwoDimensionalIntArray;
import de.torrino.generics.mda.TwoDimensionalIntReadAccess;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.MutableCoordinates;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.DoubleFunction;

/**
 * A forward difference stepper based on a NURBS curve.
 *
 * @param <P> the point type
 * @param <MP> the mutable point type
 *
 */
public interface ForwardDifference<P extends Coordinates, MP extends MutableCoordinates>
    extends CurveStepper<P, MP>
{
    /**
     * The maximum degree of NURBS segment for forward difference {@link ForwardDifference}
     * evaluation.
     */
    int MAX_DEGREE = 14;

    /**
     * Creates a new forward difference stepper based on the
     * given knot vector (of degree 2 or higher) and a control polygon.
     * Returns <code>null</code> if the degree is not between 2 and {@link #MAX_DEGREE}.
     *
     * @param knotVector   the knot vector
     * @param controlPolygon   the control polygon
     * @param startValue   the starting value
     * @param initialStep  the initial step size
     * @param <PT>  the point type
     * @param <MPT>  the mutable point type
     * @return a new <code>ForwardDifference</code> or <code>null</code>
     */
    @Nullable
    static <PT extends Coordinates, MPT extends MutableCoordinates> ForwardDifference<PT, MPT> createFrom(
            @NotNull KnotVector knotVector,
            @NotNull ControlPolygon<PT, MPT, ?, ?, ?> controlPolygon,
            double startValue,
            double initialStep
            )
    {
        // Only degrees 2 to MAX_DEGREE have a specialized stepper; any other degree, including 0,
        // 1 and negative values, falls through to null.
        switch (knotVector.getDegree())
        {
            case 2:
                return new ForwardDifference2<>(knotVector, controlPolygon, startValue, initialStep);
            case 3:
                return new ForwardDifference3<>(knotVector, controlPolygon, startValue, initialStep);
            case 4:
                return new ForwardDifference4<>(knotVector, controlPolygon, startValue, initialStep);
            case 5:
                return new ForwardDifference5<>(knotVector, controlPolygon, startValue, initialStep);
            case 6:
                return new ForwardDifference6<>(knotVector, controlPolygon, startValue, initialStep);
            case 7:
                return new ForwardDifference7<>(knotVector, controlPolygon, startValue, initialStep);
            case 8:
                return new ForwardDifference8<>(knotVector, controlPolygon, startValue, initialStep);
            case 9:
                return new ForwardDifference9<>(knotVector, controlPolygon, startValue, initialStep);
            case 10:
                return new ForwardDifference10<>(knotVector, controlPolygon, startValue, initialStep);
            case 11:
                return new ForwardDifference11<>(knotVector, controlPolygon, startValue, initialStep);
            case 12:
                return new ForwardDifference12<>(knotVector, controlPolygon, startValue, initialStep);
            case 13:
                return new ForwardDifference13<>(knotVector, controlPolygon, startValue, initialStep);
            case 14:
                return new ForwardDifference14<>(knotVector, controlPolygon, startValue, initialStep);
            default:
                return null;
        }
    }


    /**
     * Creates a new forward difference stepper from the given initial differences.
     * The given differences must be sufficient for the parameter range considered.
     * <p>
     * No checks are made whether this stepper is suitable or how large the step size must be to be
     * valid. Additionally the given differences must be sufficiently accurate.
     *
     * @param pointFunction   the function to map from parameter values to point values
     * @param pointAccess   {@link PointAccess} for the points
     * @param startParameter   the initial parameter value <var>t</var>
     * @param initialStepSize   the initial step size <var>h</var>
     * @param differences   the initial differences
     * @param <PT>  point type
     * @param <MPT>  mutable point type
     * @return a new forward difference stepper
     * @throws IllegalArgumentException if no differences are given
     */
    @NotNull
    static <PT extends Coordinates, MPT extends MutableCoordinates>
    ForwardDifference<PT, MPT> createFrom(
            @NotNull DoubleFunction<PT> pointFunction,
            @NotNull PointAccess<PT, MPT,?,?, ?> pointAccess,
            double startParameter,
            double initialStepSize,
            @NotNull Coordinates... differences
    ) {
        // The varargs array is wrapped as a view rather than copied; the difference steppers read
        // it when they are constructed.
        return createFrom(pointFunction, pointAccess, startParameter, initialStepSize, Indexable.viewArray(differences));
    }

    /**
     * Creates a new forward difference stepper from the given initial differences.
     * The given differences must be sufficient for the parameter range considered.
     * If there are more differences than supported by the specialized steppers
     * a curve based stepper is created.
     * <p>
     * No checks are made whether this stepper is suitable or how large the step size must be to be
     * valid. Additionally the given differences must be sufficiently accurate.
     *
     * @param pointFunction   the function to map from parameter values to point values
     * @param pointAccess   {@link PointAccess} for the points
     * @param startParameter   the initial parameter value <var>t</var>
     * @param initialStepSize   the initial step size <var>h</var>
     * @param differences   the initial differences
     * @param <PT>  point type
     * @param <MPT>  mutable point type
     * @return a new forward difference stepper
     * @throws IllegalArgumentException if no differences are given
     */
    @NotNull
    static <PT extends Coordinates, MPT extends MutableCoordinates>
    ForwardDifference<PT, MPT> createFrom(
            @NotNull DoubleFunction<PT> pointFunction,
            @NotNull PointAccess<PT, MPT,?,?, ?> pointAccess,
            double startParameter,
            double initialStepSize,
            @NotNull Indexable<? extends Coordinates> differences
    ) {
        // The degree is the number of differences minus one, because a curve of degree n needs n+1
        // initial differences, e.g. 3 differences give degree 2.
        final int degree = differences.size()-1;
        // Emptiness is checked after the degree is computed; the degree of -1 an empty input would
        // give is never used.
        if (differences.isEmpty())
        {
            // Without this check an empty input would reach the default branch and be handed to
            // the curve based stepper.
            throw new IllegalArgumentException("differences must not be empty!");
        }
        // Unlike the knot vector factory, this one never returns null: degrees 0 and 1, as well as
        // degrees above MAX_DEGREE, go to the curve based stepper.
        switch (degree)
        {
            case 2:
                // The given differences go through fromImmutable so the stepper gets mutable
                // points of the point access type.
                return new ForwardDifference2<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 3:
                return new ForwardDifference3<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 4:
                return new ForwardDifference4<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 5:
                return new ForwardDifference5<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 6:
                return new ForwardDifference6<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 7:
                return new ForwardDifference7<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 8:
                return new ForwardDifference8<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 9:
                return new ForwardDifference9<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 10:
                return new ForwardDifference10<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 11:
                return new ForwardDifference11<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 12:
                return new ForwardDifference12<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 13:
                return new ForwardDifference13<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            case 14:
                return new ForwardDifference14<>(pointAccess, startParameter, initialStepSize, GeneralForwardDifference.fromImmutable(pointAccess, differences));
            default:
                // This is the only branch that needs pointFunction; the specialized steppers work
                // from the differences alone.
                return CurveBasedForwardDifference.create(pointFunction, pointAccess, startParameter, initialStepSize, differences);
        }
    }


    /**
     * Creates a new forward difference stepper based on the
     * given knot vector and control polygon,
     * if a forward difference stepping is faster than evaluating
     * the Bezier or B-spline directly.
     * This is the case when the breakeven point is below <var>segmentCount</var>
     * for the degree of the knot vector.
     * <p>
     * If the degree is outside the range 2 to {@link #MAX_DEGREE},
     * or if the evaluation speed of the corresponding forward difference
     * stepper is worse, this method returns {@code null}.
     *
     * @param knotVector   the knot vector
     * @param controlPolygon    the control polygon
     * @param startValue    the starting parameter value <i>t</i>
     * @param initialStep    the initial step size <i>h</i>
     * @param segmentCount   the number of point evaluations to do
     * @return a {@link #createFrom(KnotVector, ControlPolygon, double, double) new forward difference}
     *         or {@code null}
     * @param <PT>  point type
     * @param <MPT>  mutable point type
     */
    @Nullable
    static <PT extends Coordinates, MPT extends MutableCoordinates> ForwardDifference<PT, MPT> createWhenFast(
            @NotNull KnotVector knotVector,
            @NotNull ControlPolygon<PT, MPT, ?, ?, ?> controlPolygon,
            double startValue,
            double initialStep,
            int segmentCount)
    {
        // The degree and the point dimension together select the break even entry that decides the
        // choice.
        final int curveDegree = knotVector.getDegree();
        final int numberOfCoordinates = controlPolygon.getPointAccess().getNumberOfCoordinates();
        // A degree outside 2 to MAX_DEGREE makes isForwardDiffFaster return false, so createFrom
        // is only reached when it can build a stepper.
        if (isForwardDiffFaster(curveDegree, numberOfCoordinates, segmentCount))
        {
            return createFrom(knotVector, controlPolygon, startValue, initialStep);
        }
        else
        {
            return null;
        }
    }

    /**
     * Creates a new forward difference stepper for the
     * given power basis segment (of degree 2 or higher).
     * Returns <code>null</code> if the segment's degree is not between 2 and {@link #MAX_DEGREE}.
     *
     * @param powerBasisSegment   the segment
     * @param startValue   the starting value
     * @param initialStep  the initial step size
     * @param <PT>  the point type
     * @param <MPT>  the mutable point type
     * @return a new <code>ForwardDifference</code> or <code>null</code>
     */
    @Nullable
    static <PT extends Coordinates, MPT extends MutableCoordinates> ForwardDifference<PT, MPT> createFrom(
            @NotNull PowerBasisSegment<PT, MPT, ?, ?, ?> powerBasisSegment,
            double startValue,
            double initialStep
    )
    {
        // This switch must stay in step with the knot vector factory above; each
        // ForwardDifferenceN constructor throws if the segment's degree is not N.
        switch (powerBasisSegment.getDegree())
        {
            case 2:
                return new ForwardDifference2<>(powerBasisSegment, startValue, initialStep);
            case 3:
                return new ForwardDifference3<>(powerBasisSegment, startValue, initialStep);
            case 4:
                return new ForwardDifference4<>(powerBasisSegment, startValue, initialStep);
            case 5:
                return new ForwardDifference5<>(powerBasisSegment, startValue, initialStep);
            case 6:
                return new ForwardDifference6<>(powerBasisSegment, startValue, initialStep);
            case 7:
                return new ForwardDifference7<>(powerBasisSegment, startValue, initialStep);
            case 8:
                return new ForwardDifference8<>(powerBasisSegment, startValue, initialStep);
            case 9:
                return new ForwardDifference9<>(powerBasisSegment, startValue, initialStep);
            case 10:
                return new ForwardDifference10<>(powerBasisSegment, startValue, initialStep);
            case 11:
                return new ForwardDifference11<>(powerBasisSegment, startValue, initialStep);
            case 12:
                return new ForwardDifference12<>(powerBasisSegment, startValue, initialStep);
            case 13:
                return new ForwardDifference13<>(powerBasisSegment, startValue, initialStep);
            case 14:
                return new ForwardDifference14<>(powerBasisSegment, startValue, initialStep);
            default:
                return null;
        }
    }

    /**
     * Creates a new forward difference stepper based on the
     * given power basis segment if a
     * forward difference stepping is faster than evaluating
     * the power basis segment directly.
     * This is the case when the breakeven point is below <var>segmentCount</var>
     * for the degree of the power basis segment.
     * <p>
     * If the degree is outside the range 2 to {@link #MAX_DEGREE},
     * or if the evaluation speed of the corresponding forward difference
     * stepper is worse, this method returns {@code null}.
     *
     * @param powerBasisSegment    the power basis segment
     * @param startValue    the starting parameter value <i>t</i>
     * @param initialStep    the initial step size <i>h</i>
     * @param segmentCount   the number of point evaluations to do
     * @return  a {@link #createFrom(PowerBasisSegment, double, double) new forward difference}
     *          or {@code null}
     * @param <PT>  point type
     * @param <MPT>  mutable point type
     */
    @Nullable
    static <PT extends Coordinates, MPT extends MutableCoordinates>
    ForwardDifference<PT, MPT> createWhenFast(
            @NotNull PowerBasisSegment<PT, MPT, ?, ?, ?> powerBasisSegment,
            double startValue,
            double initialStep,
            int segmentCount)
    {
        final int curveDegree = powerBasisSegment.getDegree();
        final int numberOfCoordinates = powerBasisSegment.getPointAccess().getNumberOfCoordinates();
        // Same decision as for knot vectors: stepping is chosen only if more than the break even
        // number of points are evaluated.
        if (isForwardDiffFaster(curveDegree, numberOfCoordinates, segmentCount))
        {
            return createFrom(powerBasisSegment, startValue, initialStep);
        }
        else
        {
            return null;
        }
    }

    /**
     * Creates a new forward difference stepper for the
     * given Bezier segment (of degree 2 or higher).
     * Returns <code>null</code> if the segment's degree is not between 2 and {@link #MAX_DEGREE}.
     *
     * @param bezierSegment   the Bezier segment
     * @param startValue   the starting value
     * @param initialStep   the initial step size
     * @param <PT>  the point type
     * @param <MPT>  the mutable point type
     * @return a new <code>ForwardDifference</code> or <code>null</code>
     */
    @Nullable
    static <PT extends Coordinates, MPT extends MutableCoordinates> ForwardDifference<PT, MPT> createFrom(
            @NotNull BezierSegment<PT, MPT, ?, ?, ?> bezierSegment,
            double startValue,
            double initialStep
    )
    {
        // The Bezier segment is converted to its NURBS knot vector and control polygon, so its
        // degree limits match the knot vector factory.
        return createFrom(bezierSegment.getNurbsKnotVector(), bezierSegment.getNurbsControlPolygon(), startValue, initialStep);
    }

    /**
     * Creates a new forward difference stepper based on the
     * given Bezier segment if a
     * forward difference stepping is faster than evaluating
     * the Bezier segment directly.
     * This is the case when the breakeven point is below <var>segmentCount</var>
     * for the degree of the Bezier segment.
     * <p>
     * If the degree is outside the range 2 to {@link #MAX_DEGREE},
     * or if the evaluation speed of the corresponding forward difference
     * stepper is worse, this method returns {@code null}.
     *
     * @param bezierSegment    the Bezier segment
     * @param startValue    the starting parameter value <i>t</i>
     * @param initialStep    the initial step size <i>h</i>
     * @param segmentCount   the number of point evaluations to do
     * @return  a {@link #createFrom(BezierSegment, double, double) new forward difference}
     *          or {@code null}
     * @param <PT>  point type
     * @param <MPT>  mutable point type
     */
    @Nullable
    static <PT extends Coordinates, MPT extends MutableCoordinates>
    ForwardDifference<PT, MPT> createWhenFast(
            @NotNull BezierSegment<PT, MPT, ?, ?, ?> bezierSegment,
            double startValue,
            double initialStep,
            int segmentCount)
    {
        final int curveDegree = bezierSegment.getDegree();
        final int numberOfCoordinates = bezierSegment.getPointAccess().getNumberOfCoordinates();
        // The degree is taken from the Bezier segment itself; it must equal the degree of its
        // NURBS knot vector used by createFrom.
        if (isForwardDiffFaster(curveDegree, numberOfCoordinates, segmentCount))
        {
            return createFrom(bezierSegment, startValue, initialStep);
        }
        else
        {
            return null;
        }
    }



    // -----------------------------------------------------------------------
    // Performance framework
    // -----------------------------------------------------------------------

    /**
     * Break even values for interleaved forward difference stepping,
     * indexed by degree minus 2 and number of coordinates minus 2.
     * Forward difference stepping is faster than evaluating the curve directly
     * if more points than this value are evaluated.
     */
    TwoDimensionalIntReadAccess INTERNAL_BREAK_EVEN =
            new SmallTwoDimensionalIntArray(13,
             /* 2D */  38, 21, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
             /* 3D */  38, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
             /* 4D */  23, 17, 14, 13, 12, 12, 12, 12, 12, 12, 12, 12, 12
    );

    /**
     * Break even values for forward difference transformation,
     * indexed by degree minus 2 and number of coordinates minus 2.
     * Transforming forward differences is faster than recalculating them
     * if more points than this value are evaluated.
     */
     TwoDimensionalIntReadAccess TRANSFORM_BREAK_EVEN =
             new SmallTwoDimensionalIntArray(13,
             /* 2D */ 5, 3, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0,
             /* 3D */ 6, 4, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
             /* 4D */ 3, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0
    );


    /**
     * Like {@link #getInternalBreakEven} but for transformation performance. This is a different
     * use case than {@link #getInternalBreakEven}!
     *
     * @param curveDegree    the degree of the curve
     * @param numberOfCoordinates     the number of coordinates
     * @return curve's {@link #TRANSFORM_BREAK_EVEN} or 0 if not found
     */
    static int getTransformBreakEven(final int curveDegree, final int numberOfCoordinates)
    {
        // Columns are degrees 2 to 14 (13 entries) and rows are 2D to 4D, so both indices are
        // shifted by 2.
        final int x = curveDegree - 2;
        final int y = numberOfCoordinates - 2;
        // Any degree or dimension outside the table, e.g. 5D points, is not looked up.
        if (x>=0 && x< TRANSFORM_BREAK_EVEN.sizeX() &&
                y >= 0 && y< TRANSFORM_BREAK_EVEN.sizeY())
        {
            return TRANSFORM_BREAK_EVEN.getValueAt(x,y);
        }
        else
        {
            // A fallback of 0 means transforming counts as faster for any positive count.
            return 0;
        }
    }

    /**
     * Characteristic <tt>BreakEven</tt> value for NURBS curves,
     * starting at degree=2; see {@link #INTERNAL_BREAK_EVEN}.
     * @param degree desired degree
     * @param numberOfCoordinates number of coordinates (2, 3, 4, ... )
     * @return break even point (interleaved), or 16 if not found
     */
    static int getInternalBreakEven(int degree, int numberOfCoordinates)
    {
        // Same indexing as the transform table: x = degree - 2, y = dimension - 2; degree 2 in 2D
        // reads 38.
        final int x = degree - 2;
        final int y = numberOfCoordinates - 2;
        if (x >= 0 && x < INTERNAL_BREAK_EVEN.sizeX() && y >= 0 && y < INTERNAL_BREAK_EVEN.sizeY())
        {
            return INTERNAL_BREAK_EVEN.getValueAt(x,y);
        }
        else
        {
            // Dimensions outside the table use 16, the value most 3D entries hold.
            return 16;
        }
    }

    /**
     * Determines, whether interleaved forward difference stepping is faster than
     * calculating points directly.
     * @param degree   degree of the curve
     * @param numberOfCoordinates  point dimension
     * @param count   number of equally distributed positions <var>n</var>
     * @return  <code>true</code> if fast
     */
    static boolean isForwardDiffFaster(final int degree, final int numberOfCoordinates, final int count)
    {
        // The comparison is strict: in 2D with degree 2 a count of 38 is not enough, 39 is. The
        // degree bounds match the range createFrom supports.
        return (degree >= 2) &&
                (degree <= MAX_DEGREE) &&
                (getInternalBreakEven(degree, numberOfCoordinates) < count);
    }

    /**
     * Determines, whether interleaved forward difference stepping is faster than
     * calculating points directly.
     * @param degree   degree of the curve
     * @param system   point system
     * @param count   number of equally distributed positions <var>n</var>
     * @return  <code>true</code> if fast
     */
    static boolean isForwardDiffFaster(final int degree, @NotNull final PointAccess<?,?,?,?, ?> system, final int count)
    {
        return isForwardDiffFaster(degree, system.getNumberOfCoordinates(), count);
    }

    /**
     * Determines, whether forward difference transformation is faster than
     * recalculating points directly at <var>count</var> positions.
     *
     * @param degree the degree of the curve
     * @param numberOfCoordinates the number of coordinates
     * @param count               the number of points to be calculated
     * @return true if forward difference transformation is faster than
     * recalculating points directly
     */
    static boolean isForwardTransformFaster(final int degree, final int numberOfCoordinates, final int count)
    {
        // No degree bounds are checked here; for an unlisted degree or dimension the fallback of 0
        // applies, giving true for every count above 0.
        return (getTransformBreakEven(degree, numberOfCoordinates) < count);
    }

    /**
     * Determines, whether forward difference transformation is faster than
     * recalculating points directly at <var>count</var> positions.
     *
     * @param degree   the degree of the curve
     * @param system   the point system
     * @param count    the number of points to be calculated
     * @return true    if forward difference transformation is faster than recalculating points directly
     */
    static boolean isForwardTransformFaster(final int degree, @NotNull final PointAccess<?, ?, ?, ?, ?> system, final int count)
    {
        return isForwardTransformFaster(degree, system.getNumberOfCoordinates(), count);
    }

    /**
     * Accuracy and performance test comparing forward differences with direct evaluation.
     * @param args unused
     */
    static void main(String[] args) {
        int degree = 12;
        // The loop adds exactly degree points, and a Bezier curve with 12 control points has
        // degree 11, which is why ForwardDifference11 is used below.
        List<ImmutablePoint2D> p = new ArrayList<>(degree);
        // The fixed seed makes every run use the same control points, so the output can be
        // compared across runs.
        Random r = new Random(0L);
        for (int i = 0; i<degree; ++i)
        {
            p.add(new ImmutablePoint2D(20.0*r.nextDouble()-10.0, 20.0*r.nextDouble()-10.0));
        }

        final NonRationalBezierSegment2D curveBezier = new NonRationalBezierSegment2D(p);
        final CurveStepper<?, ?> curveForwardDiff = new ForwardDifference11<>(
                curveBezier.getNurbsKnotVector(),
                curveBezier.getNurbsControlPolygon(),
                0,
                0.01);

        // The parameter is accumulated by repeated steps of 0.01, so it may drift slightly from
        // exact multiples and the last value near 0.5 may be missed.
        for (CurveStepper<?, ?> diff = curveForwardDiff;
             diff.getCurrentParameter() <= 0.5;
             diff.forward())
        {
            System.out.println(diff.getCurrentParameter()+":");
            System.out.println(diff.getCurrentPoint());
            final IPoint2D bezierPoint = curveBezier.calcPoint(diff.getCurrentParameter());
            System.out.println(bezierPoint);
            // This prints the difference between the stepped point and the directly evaluated one,
            // i.e. the accumulated stepping error.
            System.out.println(((IPoint2D)diff.getCurrentPoint()).minus(bezierPoint));
            System.out.println();
        }
        // The stepper's state continues from the first loop and the step is halved, testing that
        // withStepScaled keeps the curve position.
        for (CurveStepper<?, ?> diff = curveForwardDiff.withStepScaled(0.5);
             diff.getCurrentParameter() <= 1.0;
             diff.forward())
        {
            System.out.println(diff.getCurrentParameter() + ":");
            System.out.println(diff.getCurrentPoint());
            final IPoint2D bezierPoint = curveBezier.calcPoint(diff.getCurrentParameter());
            System.out.println(bezierPoint);
            System.out.println(((IPoint2D)diff.getCurrentPoint()).minus(bezierPoint));
            System.out.println();
        }

        // Benchmark
        long t;
        t = System.currentTimeMillis();
        for (int j = 0; j<10000; ++j) {
            CurveStepper<?, ?> diff = new ForwardDifference11<>(
                    curveBezier.getNurbsKnotVector(),
                    curveBezier.getNurbsControlPolygon(),
                    0.0,
                    1.0 / 1024);
            // The stepper starts at parameter 0, so 1023 forward steps give 1024 points, the same
            // count the direct evaluation loops use.
            for (int i=1; i<1024; ++i)
            {
                diff.forward();
            }
        }
        t = System.currentTimeMillis()-t;
        System.out.printf("Diff.:  %dx%d points took %d ms\n",10000,1024,t);

        t = System.currentTimeMillis();
        for (int j = 0; j<10000; ++j) {
            for (int i=0; i<1024; ++i) {
                // Parameters i / 1024.0 for i = 0 to 1023 match the stepper's step size of 1/1024.
                curveBezier.calcPoint(i / 1024.0);
            }
        }
        t = System.currentTimeMillis()-t;
        System.out.printf("Bezier: %dx%d points took %d ms\n",10000,1024,t);

        // Evaluating through the general NURBS curve gives a third timing for the same curve.
        NurbsCurve curveNurbs2d = curveBezier.toNurbsCurve();

        t = System.currentTimeMillis();
        for (int j = 0; j<10000; ++j) {
            for (int i=0; i<1024; ++i) {
                curveNurbs2d.calcPoint(i / 1024.0);
            }
        }
        t = System.currentTimeMillis()-t;
        System.out.printf("NURBS:  %dx%d points took %d ms\n",10000,1024,t);


    }
}
