/*
 * Computes and rescales the six-entry difference vector used to step a degree-5 curve at fixed
 * parameter increments. Entry 0 is the curve point at u, and entry k is the k-th difference for
 * step du. The constructors build this vector either from derivatives taken through the knot
 * vector or directly from power-basis coefficients, and the superclass keeps it together with the
 * parameter and the step. withStepScaled and transformed derive new instances from the stored
 * vector; transformed uses one of five class-wide matrices handed out by the getters.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Forward difference computer for curves of degree 5.
 */
class ForwardDifference5<P extends Coordinates, MP extends MutableCoordinates>
        extends AbstractBasicForwardDifference<P, MP> {
    /** Matrix returned by {@link #getThreeHalvesBackThenInvertedMatrix()}. */
    private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED;
    /** Matrix returned by {@link #getOneHalfBackThenInvertedMatrix()}. */
    private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED;
    /** Matrix returned by {@link #getOneHalfForwardThenInvertedMatrix()}. */
    private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED;
    /** Matrix returned by {@link #getOneQuarterForwardThenHalfInvertedMatrix()}. */
    private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED;
    /** Matrix returned by {@link #getOneQuarterBackThenHalfInvertedMatrix()}. */
    private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED;

    static {
        // Each matrix is created once in this static block and shared by every instance, so the
        // getters below hand out these same objects rather than building new ones. Each argument
        // list holds 23 values in the order the NorthEastTriangleMatrix constructor takes them.
        THREE_HALVES_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
                -1.5, -1.0, 1.0,
                -1.5, 0.375, 0.0625, 0.0234375, 0.01171875,
                -1.0, 0.5, 0.125, 0.0625, 0.0390625,
                1.0, 0.5, 0.375, 0.3125,
                -1.0, -1.5, -1.875,
                1.0, 2.5,
                -1.0
        );
        ONE_HALF_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
                -0.5, -1.0, 1.0,
                -0.5, -0.125, -0.0625, -0.0390625, -0.02734375,
                -1.0, -0.5, -0.375, -0.3125, -0.2734375,
                1.0, 1.5, 1.875, 2.1875,
                -1.0, -2.5, -4.375,
                1.0, 3.5,
                -1.0
        );
        ONE_HALF_FORWARD_THEN_INVERTED = new NorthEastTriangleMatrix(
                0.5, -1.0, 1.0,
                0.5, 0.375, 0.3125, 0.2734375, 0.24609375,
                -1.0, -1.5, -1.875, -2.1875, -2.4609375,
                1.0, 2.5, 4.375, 6.5625,
                -1.0, -3.5, -7.875,
                1.0, 4.5,
                -1.0
        );
        ONE_QUARTER_FORWARD_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
                0.25, -0.5, 1.0,
                0.25, 0.15625, 0.1171875, 0.09521484375, 0.0809326171875,
                -0.5, -0.5, -0.484375, -0.46875, -0.454833984375,
                0.25, 0.4375, 0.5859375, 0.708984375,
                -0.125, -0.3125, -0.53515625,
                0.0625, 0.203125,
                -0.03125
        );
        ONE_QUARTER_BACK_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
                -0.25, -0.5, 1.0,
                -0.25, -0.09375, -0.0546875, -0.03759765625, -0.0281982421875,
                -0.5, -0.25, -0.171875, -0.1328125, -0.109130859375,
                0.25, 0.3125, 0.3359375, 0.345703125,
                -0.125, -0.25, -0.36328125,
                0.0625, 0.171875,
                -0.03125
        );
    }

    /**
     * Constructor.
     *
     * @param vector the knot vector
     * @param polygon          the control polygon
     * @param u                the starting parameter
     * @param du               the step size of the parameter
     */
    ForwardDifference5(@NotNull final KnotVector vector,
                       @NotNull final ControlPolygon<P, MP, ?, ?, ?> polygon,
                       final double u,
                       final double du) {
        // Builds the initial vector from the knot vector's derivatives at u before the superclass
        // stores it. makeVector throws IllegalArgumentException for any knot vector whose degree
        // is not 5, so construction fails before the superclass runs.
        super(polygon.getPointAccess(),
              u, du,
              makeVector(vector, polygon, u, du));
    }

    /**
     * Constructor.
     *
     * @param segment start at this segment
     * @param u                the starting parameter
     * @param du               the step size of the parameter
     */
    ForwardDifference5(@NotNull final PowerBasisSegment<P, MP, ?, ?, ?> segment,
                   final double u,
                   final double du) {
        // Same result as the knot-vector constructor, but the vector comes straight from the
        // segment's polynomial coefficients, so no derivative evaluation through a knot vector is
        // needed. Segments of any degree other than 5 are rejected with IllegalArgumentException.
        super(segment.getPointAccess(),
              u, du,
              makeVector(segment, u, du));
    }

    /**
     * Special constructor for internal reasons.
     *
     * @param pointAccess the point access
     * @param u              the new parameter
     * @param du             the new step size
     * @param newValue the new value vector - this is used directly
     */
    ForwardDifference5(@NotNull final PointAccess<P, MP, ?, ?, ?> pointAccess,
                       final double u, final double du,
                       @NotNull final Indexable<MP> newValue) {
        // The javadoc says newValue is used directly, so copy() and withStepScaled pass freshly
        // allocated points here. A caller that keeps modifying those points afterwards would be
        // changing this instance's vector.
        super(pointAccess, u, du, newValue);
    }

    /**
     * Returns an independent copy of this instance.
     *
     * @return copy
     */
    @Override
    @NotNull
    public ForwardDifference5<P, MP> copy() {
        // Passes a fresh copy of the current differences vector to the special constructor, which
        // uses it directly.
        final MP[] newValues = pointAccess.makeZeroedMutPointArray(getDegree() + 1);
        // getDegree() + 1 gives six points: the curve point plus five differences. Each new point
        // is filled via setFrom from the matching entry of this instance's vector, so the copy
        // gets its own points.
        for (int i = 0; i < newValues.length; ++i) {
            newValues[i].setFrom(differences.get(i));
        }
        return new ForwardDifference5<P, MP>(pointAccess, getCurrentParameter(), getStepSize(), Indexable.viewArray(newValues));
    }

    /**
     * Returns the degree of the forward difference.
     *
     * @return the degree
     */
    @Override
    public int getDegree() {
        // Fixes the vector length at six entries in copy(). It must agree with the degree checks
        // in both makeVector methods.
        return 5;
    }

    /**
     * Keeps the parameter and multiplies the step by newFactor. Entry k holds h^k times the k-th
     * derivative plus higher-order terms. Each level first recovers that pure term from the old
     * entries k to 5, then scales it by newFactor^k, then re-adds the correction using the already
     * rescaled entries above it. This is why the entries are filled from the top down.
     */
    @Override
    @NotNull
    public ForwardDifference5<P, MP> withStepScaled(double newFactor) {

        final int maxDegree = 5;

        final MP[] newValues = pointAccess.makeZeroedMutPointArray(maxDegree + 1);
        // Powers of newFactor, one per entry. In each applyVar lambda the indexable follows the
        // argument order: old entries first, then the newly scaled higher ones. The recovery
        // weights come from h·D = d1 + d2/2 + d3/3 + d4/4 + d5/5, the inverse series of the
        // differences. For example, newValues[3] gets factor3 * (old3 + 1.5 old4 + 1.75 old5) -
        // 1.5 new4 - 1.75 new5.
        final double factor2 = newFactor * newFactor;
        final double factor3 = factor2 * newFactor;
        final double factor4 = factor3 * newFactor;
        final double factor5 = factor4 * newFactor;

        // order 0
        newValues[0].setFrom(differences.get(0));

        // higher orders first, as the lower ones depend on the already scaled higher ones

        // last value
        MutableCoordinates.applyUnary(x -> factor5 * x,
                                      pointAccess.getAllCoordinates(),
                                      newValues[maxDegree],
                                      differences.get(maxDegree));

        // one before last
        MutableCoordinates.applyTernary((beforeLast, last, newLast) -> factor4 * (beforeLast - -2.0 * last) + -2.0 * newLast,
                                        pointAccess.getAllCoordinates(),
                                        newValues[maxDegree - 1],
                                        differences.get(maxDegree - 1), differences.get(maxDegree), newValues[maxDegree]);

        // two before last
        MutableCoordinates.applyVar(indexable -> factor3 * (indexable.get(0) - (-1.75 * indexable.get(2) + -1.5 * indexable.get(1)))
                                                 + -1.75 * indexable.get(4) + -1.5 * indexable.get(3),
                                    pointAccess.getAllCoordinates(),
                                    newValues[3],
                                    differences.get(3), differences.get(4), differences.get(5), newValues[4], newValues[5]);

        // three before last
        MutableCoordinates.applyVar(indexable -> factor2 * (indexable.get(0) - (-5.0 / 6.0 * indexable.get(3) + -11.0 / 12.0 * indexable.get(2) + -1.0 * indexable.get(1)))
                                                 + -5.0 / 6.0 * indexable.get(6) + -11.0 / 12.0 * indexable.get(5) + -1.0 * indexable.get(4),
                                    pointAccess.getAllCoordinates(),
                                    newValues[2],
                                    differences.get(2), differences.get(3), differences.get(4), differences.get(5), newValues[3], newValues[4], newValues[5]);

        // first order: factor du
        MutableCoordinates.applyVar(indexable -> newFactor * (indexable.get(0) - (-0.2 * indexable.get(4) + -0.25 * indexable.get(3) + (-1.0 / 3.0) * indexable.get(2) + -0.5 * indexable.get(1)))
                                                 + -0.2 * indexable.get(8) + -0.25 * indexable.get(7) + (-1.0 / 3.0) * indexable.get(6) + -0.5 * indexable.get(5),
                                    pointAccess.getAllCoordinates(),
                                    newValues[1],
                                    differences.get(1), differences.get(2), differences.get(3), differences.get(4), differences.get(5), newValues[2], newValues[3], newValues[4], newValues[5]);

        // Check with newFactor = 2 on entries 4 and 5. Since old4 = h^4 D4 - 2h^5 D5 and old5 =
        // h^5 D5, old4 + 2 old5 gives h^4 D4. Times 16, minus 2 times the new entry 5 (32h^5 D5),
        // this yields (2h)^4 D4 - 2(2h)^5 D5, which is the entry for step 2h.
        return new ForwardDifference5<>(pointAccess,
                                        parameter, stepSize * newFactor,
                                        Indexable.viewArray(newValues));
    }

    /**
     * The matrix maps both the parameter/step pair and the whole difference vector. The result is
     * a new instance over the same point access.
     */
    @Override
    @NotNull
    public ForwardDifference5<P, MP> transformed(@NotNull final NorthEastTriangleMatrix factors) {

        // The new parameter and step come as one DoublePair: first is the parameter, second is the
        // step.
        final DoublePair newParaStep = factors.transformParameterAndStep(parameter, stepSize);

        return new ForwardDifference5<>(pointAccess,
                                        newParaStep.first, newParaStep.second,
                                        factors.transform(pointAccess, differences));
    }

    /**
     * Returns the shared static matrix, so every ForwardDifference5 and every call sees the same
     * object. The four getters that follow behave the same way.
     */
    @Override
    @NotNull
    public NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix() {
        return THREE_HALVES_BACK_THEN_INVERTED;
    }

    @Override
    @NotNull
    public NorthEastTriangleMatrix getOneHalfBackThenInvertedMatrix() {
        return ONE_HALF_BACK_THEN_INVERTED;
    }

    @Override
    @NotNull
    public NorthEastTriangleMatrix getOneHalfForwardThenInvertedMatrix() {
        return ONE_HALF_FORWARD_THEN_INVERTED;
    }

    @Override
    @NotNull
    public NorthEastTriangleMatrix getOneQuarterBackThenHalfInvertedMatrix() {
        return ONE_QUARTER_BACK_THEN_HALF_INVERTED;
    }

    @Override
    @NotNull
    public NorthEastTriangleMatrix getOneQuarterForwardThenHalfInvertedMatrix() {
        return ONE_QUARTER_FORWARD_THEN_HALF_INVERTED;
    }

    /**
     * Creates the initial vector of differences (plus original value) for this forward difference.
     *
     * @param vector the knot vector
     * @param polygon control polygon
     * @param u starting u
     * @param du step size
     * @param <RMP> point type
     * @return the difference vector
     */
    @NotNull
    static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(@NotNull final KnotVector vector,
                                                                      @NotNull final ControlPolygon<?, RMP, ?, ?, ?> polygon,
                                                                      final double u, final double du) {
        // The fixed coefficients below hold only for degree 5, so any other degree is rejected
        // before anything is allocated.
        if (vector.getDegree() != 5) {
            throw new IllegalArgumentException("Only for knot vectors with degree 5!");
        }
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = polygon.getPointAccess();
        // The coordinate set over which each per-coordinate lambda below is applied.
        final Indexable<Coordinate> firstPointArray = pointAccess.getAllCoordinates();

        // Entry 0 receives the curve point and entries 1 to 5 the differences.
        // calcPointAndDerivatives is asked for derivatives up to order length - 1 = 5.
        final RMP[] firstDerivatives = pointAccess.makeZeroedMutPointArray(5 + 1);

        // Calculate initial values
        final ControlPolygon.PointAndDerivatives derivatives = ControlPolygon.calcPointAndDerivatives(vector, polygon, u, firstDerivatives.length - 1);

        // Entry k needs du^k, up to du^5.
        final double du1 = du;
        final double du2 = du1 * du;
        final double du3 = du2 * du;
        final double du4 = du3 * du;
        final double du5 = du4 * du;

        firstDerivatives[0].setFrom(derivatives.getPoint());
        // Entry 1 is the Taylor expansion of p(u) - p(u - du): du p' - du^2/2 p'' + du^3/6 p''' -
        // du^4/24 p'''' + du^5/120 p^(5). It is exact because a degree-5 curve has no higher
        // derivatives. Here indexable.get(0) is the first derivative and get(4) the fifth.
        MutableCoordinates.applyVar(indexable ->
                1.0 / 120.0 * du5 * indexable.get(4)
                + -1.0 / 24.0 * du4 * indexable.get(3)
                + 1.0 / 6.0 * du3 * indexable.get(2)
                + -0.5 * du2 * indexable.get(1)
                + du * indexable.get(0),
                                    firstPointArray,
                                    firstDerivatives[1],
                                    derivatives.getCoordinates(1),
                                    derivatives.getCoordinates(2),
                                    derivatives.getCoordinates(3),
                                    derivatives.getCoordinates(4),
                                    derivatives.getCoordinates(5));
        // Entry 2 is the second backward difference p(u) - 2p(u-du) + p(u-2du). Squaring the
        // series du D - du^2 D^2/2 + du^3 D^3/6 - ... leaves the coefficients 1, -1, 7/12 and -1/4
        // on derivatives 2 to 5.
        MutableCoordinates.applyVar(indexable ->
                -0.25 * du5 * indexable.get(3)
                + 7.0 / 12.0 * du4 * indexable.get(2)
                + -1.0 * du3 * indexable.get(1)
                + du2 * indexable.get(0),
                                    firstPointArray,
                                    firstDerivatives[2],
                                    derivatives.getCoordinates(2),
                                    derivatives.getCoordinates(3),
                                    derivatives.getCoordinates(4),
                                    derivatives.getCoordinates(5));
        // Third difference: cubing the same series leaves 1, -3/2 and 5/4 on derivatives 3 to 5.
        MutableCoordinates.applyTernary((d3, d4, d5) ->
                1.25 * du5 * d5 + -1.5 * du4 * d4 + du3 * d3,
                                        firstPointArray,
                                        firstDerivatives[3],
                                        derivatives.getCoordinates(3),
                                        derivatives.getCoordinates(4),
                                        derivatives.getCoordinates(5));
        // Fourth difference: du^4 p'''' - 2 du^5 p^(5). The correction is negative because the
        // differences look back from u toward u - k·du.
        MutableCoordinates.applyBinary((d4, d5) ->
                -2.0 * du5 * d5 + du4 * d4,
                                       firstPointArray,
                                       firstDerivatives[4],
                                       derivatives.getCoordinates(4),
                                       derivatives.getCoordinates(5));
        // For a quintic the fifth difference is du^5 times the fifth derivative, with no
        // correction term.
        MutableCoordinates.applyUnary(d5 ->
                du5 * d5,
                                      firstPointArray,
                                      firstDerivatives[5],
                                      derivatives.getCoordinates(5));
        // Returns the filled array as an Indexable, which the constructors hand on to the
        // superclass.
        return Indexable.viewArray(firstDerivatives);
    }

    /**
     * Creates the initial vector of differences (plus original value) for this forward difference.
     * Works like {@link #makeVector(KnotVector, ControlPolygon, double, double)}, but if the control
     * polygon is actually a power basis segment, things become easier.
     *
     * @param segment power basis segment
     * @param u starting u
     * @param du step size
     * @param <RMP> point type
     * @return the difference vector
     */
    @NotNull
    static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(@NotNull final PowerBasisSegment<?, RMP, ?, ?, ?> segment,
                                                                      final double u, final double du) {
        // The closed forms below are written for exactly six coefficients, so other degrees are
        // rejected.
        if (segment.getDegree() != 5) {
            throw new IllegalArgumentException("Only for power basis segments with degree 5!");
        }
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = segment.getPointAccess();
        final Indexable<Coordinate> firstPointArray = pointAccess.getAllCoordinates();

        // Six points: the curve point at u followed by differences 1 to 5.
        final RMP[] firstDerivatives = pointAccess.makeZeroedMutPointArray(5 + 1);

        // Calculate initial values
        final double u2 = u * u;
        // Powers of u and du used by the closed-form entries below.
        final double du2 = du * du;
        final double u3 = u2 * u;
        final double du3 = du2 * du;
        final double u4 = u3 * u;
        final double du4 = du3 * du;
        final double u5 = u4 * u;
        final double du5 = du4 * du;

        // Entry 0 evaluates the polynomial at u. segment.get(0) is the coefficient of u^5 and
        // get(5) the constant term.
        MutableCoordinates.applyVar(indexable -> indexable.get(0) * u5
                + indexable.get(1) * u4
                + indexable.get(2) * u3
                + indexable.get(3) * u2
                + indexable.get(4) * u
                + indexable.get(5),
                                    firstPointArray,
                                    firstDerivatives[0],
                                    segment.get(0),
                                    segment.get(1),
                                    segment.get(2),
                                    segment.get(3),
                                    segment.get(4),
                                    segment.get(5));
        // Entry 1 is p(u) - p(u - du) expanded in u and du. The constant term cancels, so get(5)
        // is not passed. Example with only get(0) = 1, u = 0, du = 1: only du5 * get(0) survives,
        // giving 1, which equals p(0) - p(-1) = 0 - (-1).
        MutableCoordinates.applyVar(indexable -> 5.0 * du * indexable.get(0) * u4
                + 4.0 * du * indexable.get(1) * u3
                + -10.0 * du2 * indexable.get(0) * u3
                + 3.0 * du * indexable.get(2) * u2
                + -6.0 * du2 * indexable.get(1) * u2
                + 10.0 * du3 * indexable.get(0) * u2
                + 2.0 * du * indexable.get(3) * u
                + -3.0 * du2 * indexable.get(2) * u
                + 4.0 * du3 * indexable.get(1) * u
                + -5.0 * du4 * indexable.get(0) * u
                + du * indexable.get(4)
                + -1.0 * du2 * indexable.get(3)
                + du3 * indexable.get(2)
                + -1.0 * du4 * indexable.get(1)
                + du5 * indexable.get(0),
                                    firstPointArray,
                                    firstDerivatives[1],
                                    segment.get(0),
                                    segment.get(1),
                                    segment.get(2),
                                    segment.get(3),
                                    segment.get(4));
        // Each further entry drops one more low coefficient. Same example: only -30 du^5 remains,
        // giving -30, which equals p(0) - 2p(-1) + p(-2) = 0 + 2 - 32.
        MutableCoordinates.applyVar(indexable -> 20.0 * du2 * indexable.get(0) * u3
                + 12.0 * du2 * indexable.get(1) * u2
                + -60.0 * du3 * indexable.get(0) * u2
                + 6.0 * du2 * indexable.get(2) * u
                + -24.0 * du3 * indexable.get(1) * u
                + 70.0 * du4 * indexable.get(0) * u
                + 2.0 * du2 * indexable.get(3)
                + -6.0 * du3 * indexable.get(2)
                + 14.0 * du4 * indexable.get(1)
                + -30.0 * du5 * indexable.get(0),
                                    firstPointArray,
                                    firstDerivatives[2],
                                    segment.get(0),
                                    segment.get(1),
                                    segment.get(2),
                                    segment.get(3));
        // Same example: 150 du^5 gives 150, which equals p(0) - 3p(-1) + 3p(-2) - p(-3) = 0 + 3 -
        // 96 + 243.
        MutableCoordinates.applyTernary((s0, s1, s2) -> 60.0 * du3 * s0 * u2
                + 24.0 * du3 * s1 * u
                + -180.0 * du4 * s0 * u
                + 6.0 * du3 * s2
                + -36.0 * du4 * s1
                + 150.0 * du5 * s0,
                                        firstPointArray,
                                        firstDerivatives[3],
                                        segment.get(0),
                                        segment.get(1),
                                        segment.get(2));
        // Only the u^5 and u^4 coefficients reach the fourth difference. Same example: -240 equals
        // p(0) - 4p(-1) + 6p(-2) - 4p(-3) + p(-4) = 0 + 4 - 192 + 972 - 1024.
        MutableCoordinates.applyBinary((s0, s1) -> 120.0 * du4 * s0 * u
                + 24.0 * du4 * s1
                + -240.0 * du5 * s0,
                                       firstPointArray,
                                       firstDerivatives[4],
                                       segment.get(0),
                                       segment.get(1));
        // The fifth difference of a quintic is constant: 120 du^5 times its leading coefficient.
        // This matches du^5 p^(5) in the knot-vector makeVector, since p^(5) = 120 times get(0).
        MutableCoordinates.applyUnary(s0 -> 120.0 * du5 * s0,
                                      firstPointArray,
                                      firstDerivatives[5],
                                      segment.get(0));
        // Same layout as the knot-vector variant: curve point first, then differences 1 to 5.
        return Indexable.viewArray(firstDerivatives);
    }
}
