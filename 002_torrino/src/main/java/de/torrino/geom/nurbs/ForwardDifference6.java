/*
 * Holds the seven differences of a degree-6 curve at one parameter for a fixed step, so that the
 * curve can be sampled step by step without evaluating it again. The vector is built by one of two
 * static makeVector methods: one from a B-spline's point and derivatives, the other from a
 * power-basis segment's coefficients. Entry k is the k-th difference of the samples at t, t-h, …,
 * t-kh, so entry 6 stays constant. The constructors pass the vector, point access, parameter and
 * step to the base class. withStepScaled and transformed build new instances for a rescaled step
 * or a remapped parameter, and each matrix getter returns one of five shared constant matrices.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * A forward difference vector (FDV) of order/degree 6.
 *
 * @param <P>  the type of the points / coordinates
 * @param <MP> a mutable version of {@code P}
 */
/* package */ class ForwardDifference6<P extends Coordinates, MP extends MutableCoordinates>
        extends AbstractBasicForwardDifference<P, MP> {
    /**
     * Fixed triangle matrices built once and shared by every instance; each takes thirty values,
     * and the getters below return them directly.
     */
    private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
            -3.0 / 2, -1.0, +1.0, -3.0 / 2, 3.0 / 8, 1.0 / 16, 3.0 / 128, 3.0 / 256, 7.0 / 1024,
            -1.0, +1.0 / 2, 1.0 / 8, 1.0 / 16, 5.0 / 128, 7.0 / 256, +1.0, +1.0 / 2, 3.0 / 8,
            5.0 / 16, 35.0 / 128, -1.0, -3.0 / 2, -15.0 / 8, -35.0 / 16, +1.0, +5.0 / 2,
            35.0 / 8, -1.0, -7.0 / 2, +1.0
    );
    private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
            -1.0 / 2, -1.0, 1.0, -1.0 / 2, -1.0 / 8, -1.0 / 16, -5.0 / 128, -7.0 / 256, -21.0 / 1024,
            -1.0, -1.0 / 2, -3.0 / 8, -5.0 / 16, -35.0 / 128, -63.0 / 256, 1.0, 3.0 / 2, 15.0 / 8,
            35.0 / 16, 315.0 / 128, -1.0, -5.0 / 2, -35.0 / 8, -105.0 / 16, +1.0, +7.0 / 2,
            63.0 / 8, -1.0, -9.0 / 2, +1.0
    );
    private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED = new NorthEastTriangleMatrix(
            1.0 / 2, -1.0, 1.0, 1.0 / 2, 3.0 / 8, 5.0 / 16, 35.0 / 128, 63.0 / 256, 231.0 / 1024,
            -1.0, -3.0 / 2, -15.0 / 8, -35.0 / 16, -315.0 / 128, -693.0 / 256, 1.0, 5.0 / 2, 35.0 / 8,
            105.0 / 16, 1155.0 / 128, -1.0, -7.0 / 2, -63.0 / 8, -231.0 / 16, +1.0, +9.0 / 2,
            99.0 / 8, -1.0, -11.0 / 2, +1.0
    );
    private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
            -1.0 / 4, -1.0 / 2, 1.0, -1.0 / 4, -3.0 / 32, -7.0 / 128, -77.0 / 2048, -231.0 / 8192, -1463.0 / 65536,
            -1.0 / 2, -1.0 / 4, -11.0 / 64, -17.0 / 128, -447.0 / 4096, -763.0 / 8192, +1.0 / 4, +5.0 / 16,
            43.0 / 128, 177.0 / 512, 2863.0 / 8192, -1.0 / 8, -1.0 / 4, -93.0 / 256, -119.0 / 256,
            +1.0 / 16, +11.0 / 64, 161.0 / 512, -1.0 / 32, -7.0 / 64, +1.0 / 64
    );
    private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
            1.0 / 4, -1.0 / 2, 1.0, 1.0 / 4, 5.0 / 32, 15.0 / 128, 195.0 / 2048, 663.0 / 8192, 4641.0 / 65536,
            -1.0 / 2, -1.0 / 2, -31.0 / 64, -15.0 / 32, -1863.0 / 4096, -1813.0 / 4096,
            +1.0 / 4, 7.0 / 16, 75.0 / 128, 363.0 / 512, 6671.0 / 8192, -1.0 / 8, -5.0 / 16, -137.0 / 256,
                    -399.0 / 512,
            +1.0 / 16, +13.0 / 64, 217.0 / 512, -1.0 / 32, -1.0 / 8, +1.0 / 64
    );

    /**
     * Builds the vector from the B-spline point and derivatives at the parameter; a knot vector
     * whose degree is not 6 makes makeVector throw IllegalArgumentException inside the super call,
     * so construction fails.
     */
    ForwardDifference6(@NotNull KnotVector knotVector, @NotNull ControlPolygon<P, MP, ?, ?, ?> controlPolygon, double parameter, double stepSize) {
        super(controlPolygon.getPointAccess(), parameter, stepSize, makeVector(knotVector, controlPolygon, parameter, stepSize));
    }

    /**
     * Same as above, but from a power-basis segment, which must also have degree 6 or makeVector
     * throws.
     */
    ForwardDifference6(@NotNull PowerBasisSegment<P, MP, ?, ?, ?> powerBasisSegment, double parameter, double stepSize) {
        super(powerBasisSegment.getPointAccess(), parameter, stepSize, makeVector(powerBasisSegment, parameter, stepSize));
    }

    /* package */ ForwardDifference6(@NotNull PointAccess<P, MP, ?, ?, ?> pointAccess, double parameter, double stepSize, @NotNull Indexable<MP> differences) {
        // Takes an already computed difference vector; copy, withStepScaled and transformed all
        // create their results through this constructor.
        super(pointAccess, parameter, stepSize, differences);
    }

    @Override
    public @NotNull ForwardDifference6<P, MP> copy() {
        // New instance with the same point access, current parameter and step, whose differences
        // are passed through fromImmutable.
        return new ForwardDifference6<>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
    }

    @Override
    public int getDegree() {
        // Matches the seven entries, indices 0 to 6, that every vector of this class holds.
        return 6;
    }

    @Override
    public @NotNull ForwardDifference6<P, MP> withStepScaled(double scale) {
        // copy and calculate on the fly
        MP[] scaledDifferences = pointAccess.makeZeroedMutPointArray(6 + 1);

        // Powers of the scale: entry k of the new vector scales with scale^k. With scale 1 every
        // power is 1, each correction term cancels its rescaled twin, and the result equals the
        // original vector.
        double x2 = scale * scale;
        double x3 = x2 * scale;
        double x4 = x3 * scale;
        double x5 = x4 * scale;
        // Entries are filled from [6] down to [1] because each step reads the already rescaled
        // higher entries; [0], the point at the unchanged parameter, is copied as is. Example with
        // one coordinate, scale 2, old [5]=0 and old [6]=1: new [6]=64*1=64, then new
        // [5]=32*(0+5/2*1)-5/2*64=80-160=-80.
        double x6 = x5 * scale;

        // [0]
        scaledDifferences[0].setFrom(differences.get(0));

        // [6]
        MutableCoordinates.applyUnary(a -> x6 * a, pointAccess.getAllCoordinates(), scaledDifferences[6], differences.get(6));

        // [5]
        MutableCoordinates.applyTernary((a, c1, ss1) -> x5 * (a - -5.0 / 2 * c1) + -5.0 / 2 * ss1, pointAccess.getAllCoordinates(),
                scaledDifferences[5], differences.get(5), differences.get(6), scaledDifferences[6]);

        // [4]
        MutableCoordinates.applyVar(aSS -> {
                    // aSS lists the sources in the order they are passed after the target: old
                    // [4], old [5] and old [6], then new [5] and new [6]. The c values are the old
                    // higher entries and the s values the rescaled ones.
                    final double a = aSS.get(0);
                    final double c1 = aSS.get(1);
                    final double c2 = aSS.get(2);
                    final double s1 = aSS.get(3);
                    final double s2 = aSS.get(4);
                    // The old entry minus a weighted sum of the old higher entries is scaled by
                    // scale^4, and the same weighted sum of the rescaled higher entries is added
                    // back.
                    return x4 * (a - (-2.8333333333333335 * c2 + -2.0 * c1)) + -2.8333333333333335 * s2 + -2.0 * s1;
                },
                pointAccess.getAllCoordinates(),
                scaledDifferences[4], differences.get(4), differences.get(5), differences.get(6), scaledDifferences[5], scaledDifferences[6]);

        // [3]
        MutableCoordinates.applyVar(aSS -> {
                    // Sources for [3]: old [3] to [6], then new [4] to [6].
                    final double a = aSS.get(0);
                    final double c1 = aSS.get(1);
                    final double c2 = aSS.get(2);
                    final double c3 = aSS.get(3);
                    final double s1 = aSS.get(4);
                    final double s2 = aSS.get(5);
                    final double s3 = aSS.get(6);
                    // Same pattern with three higher entries. With scale 1 the new [4] to [6]
                    // equal the old ones, so both weighted sums cancel and new [3] equals old [3].
                    return x3 * (a - (-15.0 / 8 * c3 + -7.0 / 4 * c2 + -3.0 / 2 * c1)) + -15.0 / 8 * s3 + -7.0 / 4 * s2 + -3.0 / 2 * s1;
                },
                pointAccess.getAllCoordinates(),
                scaledDifferences[3], differences.get(3), differences.get(4), differences.get(5), differences.get(6), scaledDifferences[4], scaledDifferences[5], scaledDifferences[6]);

        // [2]
        MutableCoordinates.applyVar(aSS -> {
                    // Sources for [2]: old [2] to [6], then new [3] to [6].
                    final double a = aSS.get(0);
                    final double c1 = aSS.get(1);
                    final double c2 = aSS.get(2);
                    final double c3 = aSS.get(3);
                    final double c4 = aSS.get(4);
                    final double s1 = aSS.get(5);
                    final double s2 = aSS.get(6);
                    final double s3 = aSS.get(7);
                    final double s4 = aSS.get(8);
                    // Four correction terms, each with the same coefficient in the old-entry sum
                    // and the new-entry sum.
                    return x2 * (a - (-0.7611111111111111 * c4 + -5.0 / 6 * c3 + -11.0 / 12 * c2 + -1.0 * c1))
                           + -0.7611111111111111 * s4 + -5.0 / 6 * s3 + -11.0 / 12 * s2 + -1.0 * s1;
                },
                pointAccess.getAllCoordinates(),
                scaledDifferences[2], differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), scaledDifferences[3], scaledDifferences[4], scaledDifferences[5], scaledDifferences[6]);

        // [1]
        MutableCoordinates.applyVar(aSS -> {
                    // Sources for [1]: old [1] to [6], then new [2] to [6], eleven values in all.
                    final double a = aSS.get(0);
                    final double c1 = aSS.get(1);
                    final double c2 = aSS.get(2);
                    final double c3 = aSS.get(3);
                    final double c4 = aSS.get(4);
                    final double c5 = aSS.get(5);
                    final double s1 = aSS.get(6);
                    final double s2 = aSS.get(7);
                    final double s3 = aSS.get(8);
                    final double s4 = aSS.get(9);
                    final double s5 = aSS.get(10);
                    // Uses scale itself as the first power; the coefficients are -1/2 through -1/6
                    // for the five higher entries.
                    return scale * (a - (-1.0 / 6 * c5 + -1.0 / 5 * c4 + -1.0 / 4 * c3 + -1.0 / 3 * c2 + -1.0 / 2 * c1))
                           + -1.0 / 6 * s5 + -1.0 / 5 * s4 + -1.0 / 4 * s3 + -1.0 / 3 * s2 + -1.0 / 2 * s1;
                },
                pointAccess.getAllCoordinates(),
                scaledDifferences[1], differences.get(1), differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), scaledDifferences[2], scaledDifferences[3], scaledDifferences[4], scaledDifferences[5], scaledDifferences[6]);

        // The parameter stays the same and only the step changes; for example, step 0.1 with scale
        // 0.5 gives a new vector with step 0.05.
        return new ForwardDifference6<>(pointAccess, parameter, stepSize * scale, Indexable.viewArray(scaledDifferences));
    }

    @Override
    public @NotNull ForwardDifference6<P, MP> transformed(@NotNull NorthEastTriangleMatrix m) {
        // The matrix maps the parameter and step to a new pair and separately transforms the
        // differences; the result combines both.
        final DoublePair transformedParAndSS = m.transformParameterAndStep(parameter, stepSize);
        return new ForwardDifference6<>(pointAccess, transformedParAndSS.first, transformedParAndSS.second, m.transform(pointAccess, differences));
    }

    @Override
    public @NotNull NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix() {
        // Each of these getters returns the shared constant itself, so all instances see the same
        // matrix object.
        return THREE_HALVES_BACK_THEN_INVERTED;
    }

    @Override
    public @NotNull NorthEastTriangleMatrix getOneHalfBackThenInvertedMatrix() {
        return ONE_HALF_BACK_THEN_INVERTED;
    }

    @Override
    public @NotNull NorthEastTriangleMatrix getOneHalfForwardThenInvertedMatrix() {
        return ONE_HALF_FORWARD_THEN_INVERTED;
    }

    @Override
    public @NotNull NorthEastTriangleMatrix getOneQuarterBackThenHalfInvertedMatrix() {
        return ONE_QUARTER_BACK_THEN_HALF_INVERTED;
    }

    @Override
    public @NotNull NorthEastTriangleMatrix getOneQuarterForwardThenHalfInvertedMatrix() {
        return ONE_QUARTER_FORWARD_THEN_HALF_INVERTED;
    }


    /**
     * Computes the point and the first six derivatives at the parameter and turns them into
     * differences for the given step.
     */
    static <RMP extends MutableCoordinates> @NotNull Indexable<RMP> makeVector(@NotNull KnotVector knotVector, @NotNull ControlPolygon<?, RMP, ?, ?, ?> controlPolygon, double parameter, double stepSize) {
        // Rejects any other degree before anything is allocated, because the formulas below assume
        // exactly six derivatives.
        if (knotVector.getDegree() != 6)
            throw new IllegalArgumentException("Only for knot vectors with degree 6!");

        final PointAccess<?, RMP, ?, ?, ?> pointAccess = controlPolygon.getPointAccess();
        final Indexable<Coordinate> allRRR = pointAccess.getAllCoordinates();
        // Seven zeroed mutable points; index k receives the k-th difference.
        final RMP[] fdvectorContent = pointAccess.makeZeroedMutPointArray(6 + 1);

        // Requests derivatives up to order length-1, which is 6. getCoordinates(k) gives the k-th
        // derivative, which appears as index.get(k-1) in the lambdas below, with the lambdas
        // receiving sources in the order they are passed.
        final ControlPolygon.PointAndDerivatives pointAndDerivatives = ControlPolygon.calcPointAndDerivatives(knotVector, controlPolygon, parameter, fdvectorContent.length - 1);

        // Each entry k is the Taylor expansion of the k-th backward difference in powers of the
        // step. For example, [1] = h f' - h²/2 f'' + h³/6 f''' - … - h⁶/720 f⁽⁶⁾, which equals
        // f(t)-f(t-h) exactly because higher derivatives of a degree-6 curve vanish, and [6] = h⁶
        // f⁽⁶⁾.
        final double x2 = stepSize * stepSize;
        final double x3 = x2 * stepSize;
        final double x4 = x3 * stepSize;
        final double x5 = x4 * stepSize;
        final double x6 = x5 * stepSize;

        // [0]
        fdvectorContent[0].setFrom(pointAndDerivatives.getPoint());

        // [1]
        MutableCoordinates.applyVar(index -> -1.0 / 720 * x6 * index.get(5) + 1.0 / 120 * x5 * index.get(4) + -1.0 / 24 * x4 * index.get(3) + 1.0 / 6 * x3 * index.get(2) + -1.0 / 2 * x2 * index.get(1) + stepSize * index.get(0),
                allRRR,
                fdvectorContent[1], pointAndDerivatives.getCoordinates(1), pointAndDerivatives.getCoordinates(2), pointAndDerivatives.getCoordinates(3), pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6));

        // [2]
        MutableCoordinates.applyVar(index -> 0.08611111111111111 * x6 * index.get(4) + -1.0 / 4 * x5 * index.get(3) + 7.0 / 12 * x4 * index.get(2) + -1.0 * x3 * index.get(1) + x2 * index.get(0),
                allRRR,
                fdvectorContent[2], pointAndDerivatives.getCoordinates(2), pointAndDerivatives.getCoordinates(3), pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6));

        // [3]
        MutableCoordinates.applyVar(index -> -3.0 / 4 * x6 * index.get(3) + 5.0 / 4 * x5 * index.get(2) + -3.0 / 2 * x4 * index.get(1) + x3 * index.get(0),
                allRRR,
                fdvectorContent[3], pointAndDerivatives.getCoordinates(3), pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6));

        // [4]
        MutableCoordinates.applyTernary((a, c1, ss1) -> 13.0 / 6 * x6 * ss1 + -2.0 * x5 * c1 + x4 * a,
                allRRR,
                fdvectorContent[4], pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6));

        // [5]
        MutableCoordinates.applyBinary((a, ss1) -> -5.0 / 2 * x6 * ss1 + x5 * a,
                allRRR,
                fdvectorContent[5], pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6));

        // [6]
        MutableCoordinates.applyUnary(a -> x6 * a,
                allRRR,
                fdvectorContent[6], pointAndDerivatives.getCoordinates(6));

        // Wraps the filled array as an Indexable; the caller receives the array's entries.
        return Indexable.viewArray(fdvectorContent);
    }

    /**
     * Coefficients are ordered from highest to lowest power: as entry [0] shows, get(0) multiplies
     * parameter^6 and get(6) is the constant term.
     */
    static <RMP extends MutableCoordinates> @NotNull Indexable<RMP> makeVector(@NotNull PowerBasisSegment<?, RMP, ?, ?, ?> powerBasisSegment, double parameter, double stepSize) {
        if (powerBasisSegment.getDegree() != 6)
            throw new IllegalArgumentException("Only for power basis segments with degree 6!");

        final PointAccess<?, RMP, ?, ?, ?> pointAccess = powerBasisSegment.getPointAccess();
        final Indexable<Coordinate> allRRR = pointAccess.getAllCoordinates();
        // Seven zeroed points; entry k below reads only coefficients get(0) to get(6-k), because
        // lower-order terms drop out of higher differences.
        final RMP[] fdvectorContent = pointAccess.makeZeroedMutPointArray(6 + 1);

        // Powers of step and parameter, shared by all seven expansions; each difference is a
        // polynomial in both.
        final double ss2 = stepSize * stepSize;
        final double p2 = parameter * parameter;
        final double ss3 = ss2 * stepSize;
        final double p3 = p2 * parameter;
        final double ss4 = ss3 * stepSize;
        final double p4 = p3 * parameter;
        final double ss5 = ss4 * stepSize;
        final double p5 = p4 * parameter;
        final double ss6 = ss5 * stepSize;
        final double p6 = p5 * parameter;

        // [0]
        MutableCoordinates.applyVar(abcdefg -> abcdefg.get(0) * p6 + abcdefg.get(1) * p5 + abcdefg.get(2) * p4 + abcdefg.get(3) * p3 + abcdefg.get(4) * p2 + abcdefg.get(5) * parameter + abcdefg.get(6),
                allRRR,
                fdvectorContent[0], powerBasisSegment.get(0), powerBasisSegment.get(1), powerBasisSegment.get(2), powerBasisSegment.get(3), powerBasisSegment.get(4), powerBasisSegment.get(5), powerBasisSegment.get(6));

        // [1]
        MutableCoordinates.applyVar(abcdefg -> 6 * stepSize * abcdefg.get(0) * p5 + 5 * stepSize * abcdefg.get(1) * p4 + -15 * ss2 * abcdefg.get(0) * p4 + 4 * stepSize * abcdefg.get(2) * p3 + -10 * ss2 * abcdefg.get(1) * p3 + 20 * ss3 * abcdefg.get(0) * p3 + 3 * stepSize * abcdefg.get(3) * p2 + -6 * ss2 * abcdefg.get(2) * p2 + 10 * ss3 * abcdefg.get(1) * p2 + -15 * ss4 * abcdefg.get(0) * p2 + 2 * stepSize * abcdefg.get(4) * parameter + -3 * ss2 * abcdefg.get(3) * parameter + 4 * ss3 * abcdefg.get(2) * parameter + -5 * ss4 * abcdefg.get(1) * parameter + 6 * ss5 * abcdefg.get(0) * parameter + stepSize * abcdefg.get(5) + -1 * ss2 * abcdefg.get(4) + ss3 * abcdefg.get(3) + -1 * ss4 * abcdefg.get(2) + ss5 * abcdefg.get(1) + -1 * ss6 * abcdefg.get(0),
                allRRR,
                fdvectorContent[1], powerBasisSegment.get(0), powerBasisSegment.get(1), powerBasisSegment.get(2), powerBasisSegment.get(3), powerBasisSegment.get(4), powerBasisSegment.get(5));

        // [2]
        MutableCoordinates.applyVar(abcdefg -> 30 * ss2 * abcdefg.get(0) * p4 + 20 * ss2 * abcdefg.get(1) * p3 + -120 * ss3 * abcdefg.get(0) * p3 + 12 * ss2 * abcdefg.get(2) * p2 + -60 * ss3 * abcdefg.get(1) * p2 + 210 * ss4 * abcdefg.get(0) * p2 + 6 * ss2 * abcdefg.get(3) * parameter + -24 * ss3 * abcdefg.get(2) * parameter + 70 * ss4 * abcdefg.get(1) * parameter + -180 * ss5 * abcdefg.get(0) * parameter + 2 * ss2 * abcdefg.get(4) + -6 * ss3 * abcdefg.get(3) + 14 * ss4 * abcdefg.get(2) + -30 * ss5 * abcdefg.get(1) + 62 * ss6 * abcdefg.get(0),
                allRRR,
                fdvectorContent[2], powerBasisSegment.get(0), powerBasisSegment.get(1), powerBasisSegment.get(2), powerBasisSegment.get(3), powerBasisSegment.get(4));

        // [3]
        MutableCoordinates.applyVar(abcdefg -> 120 * ss3 * abcdefg.get(0) * p3 + 60 * ss3 * abcdefg.get(1) * p2 + -540 * ss4 * abcdefg.get(0) * p2 + 24 * ss3 * abcdefg.get(2) * parameter + -180 * ss4 * abcdefg.get(1) * parameter + 900 * ss5 * abcdefg.get(0) * parameter + 6 * ss3 * abcdefg.get(3) + -36 * ss4 * abcdefg.get(2) + 150 * ss5 * abcdefg.get(1) + -540 * ss6 * abcdefg.get(0),
                allRRR,
                fdvectorContent[3], powerBasisSegment.get(0), powerBasisSegment.get(1), powerBasisSegment.get(2), powerBasisSegment.get(3));

        // [4]
        MutableCoordinates.applyTernary((a, c1, ss1) -> 360 * ss4 * a * p2 + 120 * ss4 * c1 * parameter + -1440 * ss5 * a * parameter + 24 * ss4 * ss1 + -240 * ss5 * c1 + 1560 * ss6 * a,
                allRRR,
                fdvectorContent[4], powerBasisSegment.get(0), powerBasisSegment.get(1), powerBasisSegment.get(2));

        // [5]
        MutableCoordinates.applyBinary((a, ss1) -> 720 * ss5 * a * parameter + 120 * ss5 * ss1 + -1800 * ss6 * a,
                allRRR,
                fdvectorContent[5], powerBasisSegment.get(0), powerBasisSegment.get(1));

        // [6]
        MutableCoordinates.applyUnary(a -> 720 * ss6 * a,
                allRRR,
                fdvectorContent[6], powerBasisSegment.get(0));

        // Example with one coordinate, only get(0)=1 (the curve t^6), parameter 0 and step 1: the
        // entries are 0, -1, 62, -540, 1560, -1800 and 720. These are the backward differences of
        // the samples 0, 1, 64, … at t=0, -1, -2, …. Entry 6 is 720*h^6*get(0) for any parameter.
        return Indexable.viewArray(fdvectorContent);
    }
}
