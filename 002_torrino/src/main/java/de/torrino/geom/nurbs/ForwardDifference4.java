/*
 * Builds and rescales the five-point difference vector that the base class steps along a quartic.
 * Entry 0 is the point at the parameter, and entries 1 to 4 are its first to fourth differences
 * taken backward with step h. The vector is built from a degree-4 knot vector and control polygon,
 * from a quartic power basis segment, or supplied ready made. withStepScaled and transformed
 * derive a new step and vector from it, and the five matrix getters return shared constants. copy,
 * withStepScaled and transformed each return a new instance.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * The data for forward differencing for degree 4.
 */
class ForwardDifference4<P extends Coordinates,MP extends MutableCoordinates> extends AbstractBasicForwardDifference<P,MP>
{
    /**
     * Fixed transition matrices for degree 4, each holding more entries than the degree-3 ones.
     * They are built once and shared by every instance.
     */
    private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED
            = new NorthEastTriangleMatrix(-1.5, -1, 1, -1.5, .375, .0625, .0234375,
                                          -1, .5, .125, .0625,
                                          1, .5, .375,
                                          -1, -1.5, 1);
    private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED
            = new NorthEastTriangleMatrix(-.5, -1, 1, -.5, -.125, -.0625, -.0390625,
                                          -1, -.5, -.375, -.3125,
                                          1, 1.5, 1.875,
                                          -1, -2.5, 1);
    private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED
            = new NorthEastTriangleMatrix(.5, -1, 1, .5, .375, .3125, .2734375,
                                          -1, -1.5, -1.875, -2.1875,
                                          1, 2.5, 4.375,
                                          -1, -3.5, 1);
    private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED
            = new NorthEastTriangleMatrix(.25, -.5, 1, .25, .15625, .1171875, .09521484375,
                                          -.5, -.5, -.484375, -.46875,
                                          .25, .4375, .5859375,
                                          -.125, -.3125, .0625);
    private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED
            = new NorthEastTriangleMatrix(-.25, -.5, 1, -.25, -.09375, -.0546875, -.03759765625,
                                          -.5, -.25, -.171875, -.1328125,
                                          .25, .3125, .3359375,
                                          -.125, -.25, .0625);

    /**
     * Fails with IllegalArgumentException unless the knot vector has degree 4, because makeVector
     * checks this first.
     */
    ForwardDifference4(@NotNull KnotVector knots,
                       @NotNull ControlPolygon<P,MP,?,?,?> polygon,
                       double parameter,
                       double step)
    {
        super(polygon.getPointAccess(), parameter, step, makeVector(knots, polygon, parameter, step));
    }

    ForwardDifference4(@NotNull PowerBasisSegment<P, MP, ?, ?, ?> powerBasis,
                       double parameter,
                       double step)
    {
        super(powerBasis.getPointAccess(),
                parameter,
                step, makeVector(powerBasis, parameter, step));
    }

    /**
     * Takes a finished difference vector unchanged. It is expected to hold five entries.
     */
    ForwardDifference4(@NotNull PointAccess<P, MP, ?, ?, ?> pointAccess,
                       double parameter,
                       double step,
                       @NotNull Indexable<MP> differences) {
        super(pointAccess, parameter, step, differences);
    }

    @Override
    @NotNull
    public ForwardDifference4<P,MP> copy()
    {
        // Resumes from the current parameter and step, not from the starting ones.
        return new ForwardDifference4<P,MP>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
    }

    @Override
    public int getDegree()
    {
        return 4;
    }

    /**
     * Same scheme as degree 3, one order higher. new4 = s⁴d4, and each lower entry is s^k times
     * the h^k-scaled k-th derivative recovered from d, minus the parts carried by new entries of
     * higher order.
     */
    @Override
    @NotNull
    public ForwardDifference4<P,MP> withStepScaled(double newStepScale)
    {
        MP[] newVector = pointAccess.makeZeroedMutPointArray(5);
        double sSquared = newStepScale * newStepScale;
        double sCubic = sSquared * newStepScale;
        double sQuartic = sCubic * newStepScale;
        // The point is independent of the step.
        newVector[0].setFrom(differences.get(0));
        MutableCoordinates.applyUnary(x -> sQuartic * x,
                pointAccess.getAllCoordinates(), newVector[4], differences.get(4));
        // d3 + 1.5·d4 equals h³·P''' for a quartic, so new3 = s³(d3 + 1.5·d4) − 1.5·new4.
        MutableCoordinates.applyTernary((x, y, z) -> (sCubic * (x - (-1.5 * y))) + (-1.5 * z),
                pointAccess.getAllCoordinates(), newVector[3], differences.get(3), differences.get(4), newVector[4]);
        // d2 + d3 + (11/12)·d4 equals h²·P''. The new entry subtracts new3 and (11/12)·new4, so it
        // has to run after both are set.
        MutableCoordinates.applyVar(a -> (sSquared * (a.get(0) - ((-11. / 12.) * a.get(2) + (-1. / 1.) * a.get(1)))) + ((-11. / 12.) * a.get(4)) + ((-1. / 1.) * a.get(3)),
                pointAccess.getAllCoordinates(), newVector[2], differences.get(2), differences.get(3), differences.get(4), newVector[3], newVector[4]);
        // d1 + d2/2 + d3/3 + d4/4 equals h·P'. The result is scaled by s and corrected by new2/2,
        // new3/3 and new4/4, and it depends on every other new entry.
        MutableCoordinates.applyVar(a -> (newStepScale * (a.get(0) - ((-1. / 4.) * a.get(3) + (-1. / 3.) * a.get(2) + (-1. / 2.) * a.get(1)))) + ((-1. / 4.) * +a.get(6)) + ((-1. / 3.) * a.get(5)) + ((-1. / 2.) * a.get(4)),
                pointAccess.getAllCoordinates(), newVector[1], differences.get(1), differences.get(2), differences.get(3), differences.get(4), newVector[2], newVector[3], newVector[4]);
        return new ForwardDifference4<P,MP>(pointAccess, parameter, stepSize * newStepScale, Indexable.viewArray(newVector));
    }

    @Override
    @NotNull
    public ForwardDifference4<P,MP> transformed(@NotNull NorthEastTriangleMatrix transA)
    {
        // Parameter, step and differences are all mapped by the given matrix. Only the wrapping in
        // a new instance happens here.
        DoublePair pair = transA.transformParameterAndStep(parameter, stepSize);
        return new ForwardDifference4<P,MP>(pointAccess, pair.first, pair.second, transA.transform(pointAccess, differences));
    }

    @Override
    @NotNull
    public NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix()
    {
        return THREE_HALVES_BACK_THEN_INVERTED;
    }

    @Override
    @NotNull
    public NorthEastTriangleMatrix getOneHalfBackThenInvertedMatrix()
    {
        return ONE_HALF_BACK_THEN_INVERTED;
    }

    @Override
    @NotNull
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

    @NotNull
    static<RMP extends MutableCoordinates>
    Indexable<RMP> makeVector(@NotNull KnotVector knots,
                              @NotNull ControlPolygon<?,RMP,?,?,?> polygon,
                              double t,
                              double step)
    {
        // The coefficients are fixed for degree 4, so degree is only used for the check and the
        // array size.
        final int degree = 4;
        if (knots.getDegree() != degree)
            throw new IllegalArgumentException("Only for knot vectors with degree 4!");
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = polygon.getPointAccess();
        final Indexable<Coordinate> points = pointAccess.getAllCoordinates();
        final RMP[] f = pointAccess.makeZeroedMutPointArray(degree + 1);
        // Requests derivatives up to order 4.
        ControlPolygon.PointAndDerivatives dat = ControlPolygon.calcPointAndDerivatives(knots, polygon, t, f.length - 1);
        double sSquared = step * step;
        double sCubic = sSquared * step;
        double sQuartic = sCubic * step;
        f[0].setFrom(dat.getPoint());
        // Taylor expansion of P(t) − P(t−h) through the fourth derivative, with signs alternating
        // for the backward step.
        MutableCoordinates.applyVar(a -> (((-1. / 24.) * sQuartic * a.get(3)) + ((1. / 6.) * sCubic * a.get(2)) + ((-1. / 2.) * sSquared * a.get(1)) + (step * a.get(0))),
                points, f[1], dat.getCoordinates(1), dat.getCoordinates(2), dat.getCoordinates(3), dat.getCoordinates(4));
        // Second backward difference. The 7/12 comes from expanding P(t) − 2P(t−h) + P(t−2h) to
        // fourth order.
        MutableCoordinates.applyTernary((x, y, z) -> ((7. / 12.) * sQuartic * z) + ((-1. / 1.) * sCubic * y) + (sSquared * x),
                points, f[2], dat.getCoordinates(2), dat.getCoordinates(3), dat.getCoordinates(4));
        // Third backward difference, h³P''' − 1.5·h⁴P''''.
        MutableCoordinates.applyBinary((x, y) -> ((-1.5 * sQuartic * y) + (sCubic * x)),
                points, f[3], dat.getCoordinates(3), dat.getCoordinates(4));
        MutableCoordinates.applyUnary(x -> sQuartic * x,
                points, f[4], dat.getCoordinates(4));
        return Indexable.viewArray(f);
    }

    /**
     * Creates the forward differences vector for a power basis segment.
     * @param powerBasis the power basis segment
     * @param startParameter the start parameter
     * @param step the step along the parameter.
     * @return the forward differences vector
     */
    @NotNull
    static<RMP extends MutableCoordinates> Indexable<RMP> makeVector(
        @NotNull PowerBasisSegment<?,RMP,?,?,?> powerBasis,
        double startParameter,
        double step)
    {
        if (powerBasis.getDegree() != 4)
            throw new IllegalArgumentException("Only for power basis segments with degree 4!");
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = powerBasis.getPointAccess();
        final Indexable<Coordinate> points = pointAccess.getAllCoordinates();
        final RMP[] f = pointAccess.makeZeroedMutPointArray(5);

        double sSquared = step * step;
        double tSquared = startParameter * startParameter;
        double sCubic = sSquared * step;
        double tCubic = tSquared * startParameter;
        double sQuartic = sCubic * step;
        double tQuartic = tCubic * startParameter;

        // get(0) is the t⁴ coefficient and get(4) the constant.
        MutableCoordinates.applyVar(a -> ((tQuartic * a.get(0)) + (tCubic * a.get(1)) + (tSquared * a.get(2)) + (startParameter * a.get(3)) + a.get(4)),
                points, f[0], powerBasis.get(0), powerBasis.get(1), powerBasis.get(2), powerBasis.get(3), powerBasis.get(4));
        // Expands P(t) − P(t−h) term by term. For a0 = 1, t = 1, h = 1 it gives 4 − 6 + 4 − 1 = 1
        // = 1⁴ − 0⁴.
        MutableCoordinates.applyVar(a -> ((4 * step * a.get(0) * tCubic) + (3 * step * a.get(1) * tSquared) + (-6 * sSquared * a.get(0) * tSquared) + (2 * step * a.get(2) * startParameter) + (-3 * sSquared * a.get(1) * startParameter) + (4 * sCubic * a.get(0) * startParameter) + (step * a.get(3)) + (-sSquared * a.get(2)) + (sCubic * a.get(1)) + (-sQuartic * a.get(0))),
                points, f[1], powerBasis.get(0), powerBasis.get(1), powerBasis.get(2), powerBasis.get(3));
        // Second backward difference. For t⁴ the coefficients are 12h²t² − 24h³t + 14h⁴, and with
        // t = 1, h = 1 that gives 2 = 1 − 2·0 + 1.
        MutableCoordinates.applyTernary((x, y, z) -> ((12 * sSquared * x * tSquared) + (6 * sSquared * y * startParameter) + (-24 * sCubic * x * startParameter) + (2 * sSquared * z) + (-6 * sCubic * y) + (14 * sQuartic * x)),
                points, f[2], powerBasis.get(0), powerBasis.get(1), powerBasis.get(2));
        // Third backward difference, which is linear in t for a quartic.
        MutableCoordinates.applyBinary((x, y) -> ((24 * sCubic * x * startParameter) + (6 * sCubic * y) + (-36 * sQuartic * x)),
                points, f[3], powerBasis.get(0), powerBasis.get(1));
        // The fourth difference is constant, 24h⁴·a0.
        MutableCoordinates.applyUnary(x -> 24 * sQuartic * x,
                points, f[4], powerBasis.get(0));
        return Indexable.viewArray(f);
    }

}
