package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Degree 2 stepper: it holds three differences, the point, a first order term and a second order
 * term, as built by makeVector.
 */
class ForwardDifference2<P extends Coordinates, MP extends MutableCoordinates>
        extends AbstractBasicForwardDifference<P, MP>
{
    /**
     * These constant matrices transform the three differences to realize the parameter and step
     * change each name gives; they are only valid for degree 2.
     */
    private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED =
            new NorthEastTriangleMatrix(
                                 -1.5,
                                 -1.0, 1.0,
                                      -1.5,       0.375,
                                                  -1.0,        0.5,
                                                                             1.0
    );

    private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED =
            new NorthEastTriangleMatrix(
                             -0.5,
                             -1.0, 1.0,
                                  -0.5,       -0.125,
                                              -1.0,      -0.5,
                                                             1.0
    );

    private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED =
            new NorthEastTriangleMatrix(
                              0.5,
                             -1.0, 1.0,
                                  0.5,       0.375,
                                             -1.0,       -1.5,
                                                              1.0
    );

    private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED =
            new NorthEastTriangleMatrix(
                            0.25,
                             -0.5, 1.0,
                                 0.25,      0.15625,
                                            -0.5,       -0.5,
                                                              0.25
    );

    private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED =
            new NorthEastTriangleMatrix(
                               -0.25,
                               -0.5, 1.0,
                                    -0.25,     -0.09375,
                                               -0.5,        -0.25,
                                                               0.25
    );



    /**
     * Creates a new forward difference stepper based on the
     * given knot vector (of degree 2) and a control polygon.
     *
     * @param knotVector    the knot vector
     * @param controlPolygon    the control polygon
     * @param startParameter    the starting parameter value <i>t</i>
     * @param stepSize    the initial step size <i>h</i>
     * @throws IllegalArgumentException if the knot vector's degree is <em>not</em> 2
     */
    ForwardDifference2(@NotNull KnotVector knotVector,
                                @NotNull ControlPolygon<P, MP, ?, ?, ?> controlPolygon,
                                double startParameter,
                                double stepSize
                                )
    {
        // The differences are built before the superclass constructor runs; makeVector throws if
        // the knot vector's degree is not 2.
        super(controlPolygon.getPointAccess(), startParameter, stepSize, makeVector(knotVector, controlPolygon, startParameter, stepSize));
    }

    /**
     * Create a new forward difference stepper based on a power basis segment.
     *
     * @param powerBasisSegment   the segment to be converted
     * @param startParameter    the initial parameter value <i>t</i>
     * @param stepSize    the initial step size <i>h</i>
     * @throws IllegalArgumentException if the power basis segment's degree is <em>not</em> 2
     */
    ForwardDifference2(@NotNull PowerBasisSegment<P, MP, ?, ?, ?> powerBasisSegment,
                                double startParameter,
                                double stepSize
    )
    {
        super(powerBasisSegment.getPointAccess(), startParameter, stepSize, makeVector(powerBasisSegment, startParameter, stepSize));
    }

    /**
     * The given differences are passed on as they are; no degree or size check is made here, so
     * they must hold exactly 3 points.
     */
    ForwardDifference2(@NotNull PointAccess<P, MP, ?, ?, ?> pointAccess,
                       double initialParameter,
                       double initialStepSize,
                       @NotNull Indexable<MP> derivatives)
    {
        super(pointAccess, initialParameter, initialStepSize, derivatives);
    }

    @NotNull
    @Override
    public ForwardDifference2<P,MP> copy()
    {
        return new ForwardDifference2<>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
    }

    @Override
    public int getDegree()
    {
        return 2;
    }

    @NotNull
    @Override
    public ForwardDifference2<P, MP> withStepScaled(double factor)
    {
        // The scaled step h' = f*h needs new differences; the point itself, difference 0, stays
        // unchanged.
        final MP[] scaledDifferences = pointAccess.makeZeroedMutPointArray(3);
        // The second order difference is h*h*p'', so it scales with the square of the factor.
        final double factor2 = factor*factor;
        scaledDifferences[0].setFrom( differences.get(0) );
        MutableCoordinates.applyUnary(x -> factor2* x,
                pointAccess.getAllCoordinates(),
                scaledDifferences[2], differences.get(2));
        // Since d1 = h*p' - 0.5*d2, the term d1 + 0.5*d2 recovers h*p'. Scaling it by f and
        // subtracting half the new d2 gives f*h*p' - 0.5*(f*h)^2*p''. This needs
        // scaledDifferences[2] to be set first.
        MutableCoordinates.applyTernary((x,y,z) -> factor*(x - (-0.5)*y) + (-0.5)*z,
                pointAccess.getAllCoordinates(),
                scaledDifferences[1], differences.get(1), differences.get(2), scaledDifferences[2]);
        // The current parameter is kept; only the step size changes, e.g. factor 0.5 turns a step
        // of 0.01 into 0.005.
        return new ForwardDifference2<>(pointAccess, parameter, stepSize*factor,Indexable.viewArray(scaledDifferences) );
    }

    @NotNull
    @Override
    public ForwardDifference2<P, MP> transformed(@NotNull NorthEastTriangleMatrix transformation)
    {
        // The matrix changes parameter and step together with the differences, so the new stepper
        // stays on the same curve.
        final DoublePair pss = transformation.transformParameterAndStep(this.parameter, this.stepSize);
        return new ForwardDifference2<>(this.pointAccess, pss.first, pss.second,
                transformation.transform(this.pointAccess, this.differences));
    }

    @NotNull
    @Override
    public NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix()
    {
        return THREE_HALVES_BACK_THEN_INVERTED;
    }

    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneHalfBackThenInvertedMatrix()
    {
        return ONE_HALF_BACK_THEN_INVERTED;
    }

    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneHalfForwardThenInvertedMatrix()
    {
        return ONE_HALF_FORWARD_THEN_INVERTED;
    }

    @Override
    @NotNull
    public NorthEastTriangleMatrix getOneQuarterBackThenHalfInvertedMatrix()
    {
        return ONE_QUARTER_BACK_THEN_HALF_INVERTED;
    }

    @Override
    @NotNull
    public NorthEastTriangleMatrix getOneQuarterForwardThenHalfInvertedMatrix()
    {
        return ONE_QUARTER_FORWARD_THEN_HALF_INVERTED;
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    /**
     * Make array of initial differences from the point <var>p</var> and its
     * derivatives <var>p'</var> and <var>p''</var> at the start parameter:
     *<pre>
     *      p
     *      h*p' - 0.5*h*h*p''
     *      h*h*p''
     *</pre>
     *
     * @param knotVector    the knot vector to use
     * @param controlPolygon    the control polygon to use
     * @param startValue    the start parameter value <i>t</i>
     * @param stepSize    the step size <i>h</i>
     * @return an {@link Indexable} representation of the differences
     * @throws IllegalArgumentException if degree of <code>knotVector</code> is not 2
     */
    @NotNull
    static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(
            @NotNull KnotVector knotVector,
            @NotNull ControlPolygon<?, RMP, ?,?,?> controlPolygon,
            double startValue,
            double stepSize
    )
    {
        // The layout of the three differences below assumes a quadratic; other degrees need their
        // own stepper class.
        if (knotVector.getDegree() != 2) throw new IllegalArgumentException("Only for knot vectors with degree 2!");
        @SuppressWarnings("unchecked") final PointAccess<?, RMP, ?, ?, ?> pointAccess = controlPolygon.getPointAccess();
        Indexable<Coordinate> all = pointAccess.getAllCoordinates();

        final RMP[] differences = pointAccess.makeZeroedMutPointArray(3);

        // Derivatives up to order 2 (the array length minus one) are needed: the point, p' and
        // p''.
        final ControlPolygon.PointAndDerivatives pv = ControlPolygon.calcPointAndDerivatives(knotVector, controlPolygon, startValue, differences.length-1);

        final double h2 = stepSize*stepSize;
        differences[0].setFrom( pv.getPoint() );
        // Difference 1 is h*p' - 0.5*h*h*p''; with h = 0.1, p' = 1 and p'' = 2 it is 0.1 - 0.01 =
        // 0.09.
        MutableCoordinates.applyBinary((a, b) -> -0.5*h2* b + stepSize* a,
                all,
                differences[1],
                pv.getCoordinates(1), pv.getCoordinates(2));
        MutableCoordinates.applyUnary(a -> h2 * a, all, differences[2], pv.getCoordinates(2));

        return Indexable.viewArray(differences);
    }


    /**
     * Make array of initial differences for a power basis segment.
     *
     * @param powerBasisSegment   the power basis segment, highest coefficient first
     * @param startParameter      the start parameter value <i>t</i>
     * @param stepSize            the step size <i>h</i>
     * @return an {@link Indexable} representation of the differences
     * @throws IllegalArgumentException if degree of the segment is not 2
     */
    @NotNull
    static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(@NotNull PowerBasisSegment<?, RMP, ?,?,?> powerBasisSegment,
                                                                     double startParameter,
                                                                     final double stepSize)
    {
        // Coefficients are read highest first: get(0) is x2, get(1) is x1 and get(2) is x0 of
        // x2*t*t + x1*t + x0.
        if (powerBasisSegment.getDegree() != 2) throw new IllegalArgumentException("Only for power basis segments with degree 2!");
        @SuppressWarnings("unchecked") final PointAccess<?, RMP, ?, ?, ?> pointAccess = powerBasisSegment.getPointAccess();
        Indexable<Coordinate> all = pointAccess.getAllCoordinates();

        final RMP[] differences = pointAccess.makeZeroedMutPointArray(3);

        final double h2 = stepSize*stepSize;
        final double t2 = startParameter*startParameter;

        // Difference 0 is the curve point at t.
        MutableCoordinates.applyTernary(
                (x2, x1, x0) -> x2*t2 + x1*startParameter + x0,
                all,
                differences[0], powerBasisSegment.get(0), powerBasisSegment.get(1), powerBasisSegment.get(2));
        // With p' = 2*x2*t + x1 and p'' = 2*x2, this is h*p' - 0.5*h*h*p'', the same layout as the
        // knot vector version. For x2 = 1, x1 = 0, t = 0 and h = 0.1 it gives -0.01.
        MutableCoordinates.applyBinary(
                (x2, x1) ->        2.0*stepSize*x2*startParameter + stepSize*x1 + -1.0*h2*x2,
                all,
                differences[1], powerBasisSegment.get(0), powerBasisSegment.get(1));
        // This is h*h*p'' with p'' = 2*x2; for x2 = 1 and h = 0.1 it gives 0.02.
        MutableCoordinates.applyUnary(
                a ->        2.0*h2*a,
                all,
                differences[2], powerBasisSegment.get(0));

        return Indexable.viewArray(differences);
    }
}
