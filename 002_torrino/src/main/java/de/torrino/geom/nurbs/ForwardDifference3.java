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
 * The data for forward differencing for degree 3.
 */
class ForwardDifference3<P extends Coordinates,MP extends MutableCoordinates> extends AbstractBasicForwardDifference<P,MP>
{
    /**
     * Fixed transition matrices for degree 3, built once and shared by every instance. The getters
     * below return them for the base class to pass to transformed.
     */
    private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED
            = new NorthEastTriangleMatrix(-1.5, -1, 1, -1.5, .375, .0625, -1, .5, .125, 1, .5, -1);
    private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED
            = new NorthEastTriangleMatrix(-.5, -1, 1, -.5, -.125, -.0625, -1, -.5, -.375, 1, 1.5, -1);
    private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED
            = new NorthEastTriangleMatrix(.5, -1, 1, .5, .375, .3125, -1, -1.5, -1.875, 1, 2.5, -1);
    private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED
            = new NorthEastTriangleMatrix(.25, -.5, 1, .25, .15625, .1171875, -.5, -.5, -.484375, .25, .4375, -.125);
    private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED
            = new NorthEastTriangleMatrix(-.25, -.5, 1, -.25, -.09375, -.0546875, -.5, -.25, -.171875, .25, .3125, -.125);

    /**
     * Fails with IllegalArgumentException unless the knot vector has degree 3, because makeVector
     * checks this before the super call completes.
     */
    ForwardDifference3(@NotNull KnotVector knots,
                       @NotNull ControlPolygon<P,MP,?,?,?> polygon,
                       double parameter,
                       double step)
    {
        super(polygon.getPointAccess(), parameter, step, makeVector(knots, polygon, parameter, step));
    }

    /**
     * Fails with IllegalArgumentException unless the segment has degree 3. The point access is
     * taken from the segment.
     */
    ForwardDifference3(@NotNull PowerBasisSegment<P, MP, ?, ?, ?> powerBasis,
                       double parameter,
                       double step)
    {
        super(powerBasis.getPointAccess(),
                parameter,
                step, makeVector(powerBasis, parameter, step));
    }

    /**
     * Takes a finished difference vector as is. copy, withStepScaled and transformed go through
     * here, and differences is expected to hold four entries.
     */
    ForwardDifference3(@NotNull PointAccess<P, MP, ?, ?, ?> pointAccess,
                       double parameter,
                       double step,
                       @NotNull Indexable<MP> differences) {
        super(pointAccess, parameter, step, differences);
    }

    @Override
    @NotNull
    public ForwardDifference3<P,MP> copy()
    {
        // Uses the current parameter and step, so a copy resumes from wherever stepping has
        // reached.
        return new ForwardDifference3<P,MP>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
    }

    @Override
    public int getDegree()
    {
        return 3;
    }

    /**
     * Converts differences for step h into differences for step s·h without re-evaluating the
     * curve. The highest difference scales by s³, and each lower one is rebuilt from recovered
     * h^k-scaled derivatives minus the corrections from the new higher entries. The parameter is
     * unchanged.
     */
    @Override
    @NotNull
    public ForwardDifference3<P,MP> withStepScaled(double newStepScale)
    {
        MP[] newVector = pointAccess.makeZeroedMutPointArray(4);
        double sSquared = newStepScale * newStepScale;
        double sCubic = sSquared * newStepScale;
        // The point itself does not depend on the step.
        newVector[0].setFrom(differences.get(0));
        MutableCoordinates.applyUnary(x -> sCubic * x,
                pointAccess.getAllCoordinates(), newVector[3], differences.get(3));
        // d2 + d3 equals h²·P'' for a cubic, so new2 = s²(d2 + d3) − new3. Example: P = t³, t = 1,
        // h = 1 gives d = (1, 1, 0, 6), and s = 0.5 gives new3 = 0.75 and new2 = 1.5 − 0.75 =
        // 0.75, which matches 1 − 2·0.125 + 0.
        MutableCoordinates.applyTernary((x, y, z) -> (sSquared * (x - (-1. * y))) + (-1. * z),
                pointAccess.getAllCoordinates(), newVector[2], differences.get(2), differences.get(3), newVector[3]);
        // d1 + d2/2 + d3/3 equals h·P', so new1 = s·(that) − new2/2 − new3/3. This must run after
        // new2 and new3 are filled. In the example, new1 = 0.5·3 − 0.375 − 0.25 = 0.875 = 1 −
        // 0.5³.
        MutableCoordinates.applyVar(x -> (newStepScale * (x.get(0) - ((-1. / 3.) * x.get(2) + (-1. / 2.) * x.get(1))))
                        + ((-1. / 3.) * x.get(4)) + ((-1. / 2.) * x.get(3)),
                pointAccess.getAllCoordinates(), newVector[1], differences.get(1), differences.get(2), differences.get(3), newVector[2], newVector[3]);
        return new ForwardDifference3<P,MP>(pointAccess, parameter, stepSize * newStepScale, Indexable.viewArray(newVector));
    }

    @Override
    @NotNull
    public ForwardDifference3<P,MP> transformed(@NotNull NorthEastTriangleMatrix transA)
    {
        // The matrix moves the parameter and step and maps the differences itself. This class only
        // wraps the results in a new instance.
        DoublePair pair = transA.transformParameterAndStep(parameter, stepSize);
        return new ForwardDifference3<P,MP>(pointAccess, pair.first, pair.second, transA.transform(pointAccess, differences));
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
                              double parameter,
                              double step)
    {
        // The coefficients below are fixed for degree 3, so any other degree is rejected before
        // anything is allocated.
        if (knots.getDegree() != 3)
            throw new IllegalArgumentException("Only for knot vectors with degree 3!");
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = polygon.getPointAccess();
        final Indexable<Coordinate> points = pointAccess.getAllCoordinates();
        RMP[] f = pointAccess.makeZeroedMutPointArray(4);
        // Requests derivatives up to order 3, one per entry after the point.
        ControlPolygon.PointAndDerivatives dat = ControlPolygon.calcPointAndDerivatives(knots, polygon, parameter, f.length - 1);
        double sSquared = step * step;
        double sCubic = sSquared * step;
        f[0].setFrom(dat.getPoint());
        // Taylor coefficients of P(t) − P(t−h) cut off after the third derivative. The step signs
        // alternate because the difference is taken backward.
        MutableCoordinates.applyTernary((x, y, z) -> (((1. / 6.) * sCubic * z) + ((-1. / 2.) * sSquared * y) + (step * x)),
                points, f[1], dat.getCoordinates(1), dat.getCoordinates(2), dat.getCoordinates(3));
        // Second backward difference h²P'' − h³P''', with no further terms for a cubic.
        MutableCoordinates.applyBinary((x, y) -> ((-1. * sCubic * y) + (sSquared * x)),
                points, f[2], dat.getCoordinates(2), dat.getCoordinates(3));
        MutableCoordinates.applyUnary(x -> sCubic * x,
                points, f[3], dat.getCoordinates(3));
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
        if (powerBasis.getDegree() != 3)
            throw new IllegalArgumentException("Only for power basis segments with degree 3!");
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = powerBasis.getPointAccess();
        final Indexable<Coordinate> points = pointAccess.getAllCoordinates();
        final RMP[] f = pointAccess.makeZeroedMutPointArray(4);

        double sSquared = step * step;
        // powerBasis.get(0) is taken as the t³ coefficient and get(3) as the constant, as the
        // Horner-free sum for f[0] shows.
        double tSquared = startParameter * startParameter;
        double sCubic = sSquared * step;
        double tCubic = tSquared * startParameter;

        MutableCoordinates.applyVar(a -> ((tCubic * a.get(0)) + (tSquared * a.get(1)) + (startParameter * a.get(2)) + a.get(3)),
                points, f[0], powerBasis.get(0), powerBasis.get(1), powerBasis.get(2), powerBasis.get(3));
        // Expands a0(t³−(t−h)³) + a1(t²−(t−h)²) + a2·h. Example: a0 = 1, others 0, t = 1, h = 1
        // gives 3 − 3 + 1 = 1 = 1³ − 0³.
        MutableCoordinates.applyTernary((x, y, z) -> ((3 * step * x * tSquared) + (2 * step * y * startParameter) +
                                                              (-3 * sSquared * x * startParameter) + (step * z) + (-1 * sSquared * y) + (sCubic * x)),
                points, f[1], powerBasis.get(0), powerBasis.get(1), powerBasis.get(2));
        // Second backward difference P(t) − 2P(t−h) + P(t−2h). For the same example it is 6 − 6 =
        // 0, since 1 − 0 + (−1) = 0.
        MutableCoordinates.applyBinary((x, y) -> ((6 * sSquared * x * startParameter) + (2 * sSquared * y) + (-6 * sCubic * x)),
                points, f[2], powerBasis.get(0), powerBasis.get(1));
        // The third difference of a cubic is constant, 6h³·a0.
        MutableCoordinates.applyUnary(x -> 6 * sCubic * x,
                points, f[3], powerBasis.get(0));
        return Indexable.viewArray(f);
    }

}
