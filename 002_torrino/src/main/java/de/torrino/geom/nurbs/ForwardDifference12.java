/*
 * Builds and updates the thirteen points that let a degree-12 curve segment be stepped along by
 * repeated additions with a fixed step. Index 0 holds the curve point at the start parameter t,
 * and index k holds the k-th backward difference over steps of size h ending at t; for k = 1 that
 * is f(t) − f(t − h). The differences come from derivatives of a knot vector and control polygon,
 * from power-basis coefficients, or ready-made from a caller, and each path ends in the superclass
 * constructor. withStepScaled recomputes them for a scaled step, transformed delegates to a
 * NorthEastTriangleMatrix, and five fixed matrices are exposed through getters. All arithmetic
 * runs through the shared pointAccess, which supplies the coordinate list and the mutable point
 * arrays.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * A {@link ForwardDifference} of degree 12.
 *
 */
class ForwardDifference12<P extends Coordinates, MP extends MutableCoordinates>
        extends AbstractBasicForwardDifference<P, MP> {
    /**
     * Built once at class load from a flat list in the order NorthEastTriangleMatrix's constructor
     * expects, and returned unchanged by getThreeHalvesBackThenInvertedMatrix. The same object
     * serves every degree-12 instance, so editing any value here changes every result that uses
     * it.
     */
    private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
            -1.5, -1.0, 1.0, -1.5, 1.6365051269531250E-003, 1.2645721435546875E-003, 1.0011196136474609E-003, 0.37500000000000000000, 0.06250000000000000000, 2.3437500000000000E-002,
            1.1718750000000000E-002, 6.8359375000000000E-003, 4.3945312500000000E-003, 3.0212402343750000E-003, 2.1820068359375000E-003, -1.00000000000000000000, 1.0910034179687500E-002, 9.2735290527343750E-003,
            8.0089569091796875E-003, 0.50000000000000000000, 0.12500000000000000000, 6.2500000000000000E-002, 3.9062500000000000E-002, 2.7343750000000000E-002, 2.0507812500000000E-002, 1.6113281250000000E-002,
            1.3092041015625000E-002, 0.19638061523437500000, 0.18547058105468750000, 0.17619705200195312500, 1.00000000000000000000, 0.50000000000000000000, 0.37500000000000000000, 0.31250000000000000000,
            0.27343750000000000000, 0.24609375000000000000, 0.22558593750000000000, 0.20947265625000000000, -3.1420898437500000, -3.3384704589843750, -3.5239410400390625, -1.00000000000000000000, -1.50000000000000000000,
            -1.87500000000000000000, -2.18750000000000000000, -2.46093750000000000000, -2.70703125000000000000, -2.93261718750000000000, 14.663085937500000, 17.805175781250000, 21.143646240234375, 1.00000000000000000000, 2.50000000000000000000,
            4.37500000000000000000, 6.56250000000000000000, 9.02343750000000000000, 11.7304687500000000, -35.191406250000000, -49.854492187500000, -67.659667968750000, -1.00000000000000000000, -3.50000000000000000000, -7.87500000000000000000, -14.4375000000000000,
            -23.4609375000000000, 50.2734375000000000, 85.4648437500000000, 135.319335937500, 1.00000000000000000000, 4.50000000000000000000, 12.3750000000000000, 26.8125000000000000, -44.6875000000000000, -94.9609375000000000, -180.425781250000,
            -1.00000000000000000000, -5.50000000000000000000, -17.8750000000000000, 24.3750000000000000, 69.0625000000000000, 164.023437500000, 1.00000000000000000000, 6.50000000000000000000, -7.50000000000000000000, -31.8750000000000000, -100.937500000000, -1.00000000000000000000,
            1.00000000000000000000, 8.50000000000000000000, 40.3750000000000000, -1.00000000000000000000, -9.50000000000000000000, 1.00000000000000000000);
    /**
     * Shared table returned by getOneHalfBackThenInvertedMatrix. Its values are only meaningful in
     * the layout NorthEastTriangleMatrix's constructor reads.
     */
    private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
            -0.5, -1.0, 1.0, -0.5, -9.2735290527343750E-003, -8.0089569091796875E-003, -7.0078372955322266E-003, -0.12500000000000000000, -6.2500000000000000E-002, -3.9062500000000000E-002,
            -2.7343750000000000E-002, -2.0507812500000000E-002, -1.6113281250000000E-002, -1.3092041015625000E-002, -1.0910034179687500E-002, -1.00000000000000000000, -0.18547058105468750000, -0.17619705200195312500,
            -0.16818809509277343750, -0.50000000000000000000, -0.37500000000000000000, -0.31250000000000000000, -0.27343750000000000000, -0.24609375000000000000, -0.22558593750000000000, -0.20947265625000000000,
            -0.19638061523437500000, 3.3384704589843750, 3.5239410400390625, 3.7001380920410156, 1.00000000000000000000, 1.50000000000000000000, 1.87500000000000000000, 2.18750000000000000000,
            2.46093750000000000000, 2.70703125000000000000, 2.93261718750000000000, 3.14208984375000000000, -17.805175781250000, -21.143646240234375, -24.667587280273438, -1.00000000000000000000,
            -2.50000000000000000000, -4.37500000000000000000, -6.56250000000000000000, -9.02343750000000000000, -11.7304687500000000, -14.663085937500000, 49.854492187500000, 67.659667968750000,
            88.803314208984375, 1.00000000000000000000, 3.50000000000000000000, 7.87500000000000000000, 14.4375000000000000, 23.4609375000000000, 35.1914062500000000, -85.464843750000000,
            -135.319335937500, -202.97900390625000, -1.00000000000000000000, -4.50000000000000000000, -12.3750000000000000, -26.8125000000000000, -50.2734375000000000, 94.9609375000000000,
            180.425781250000, 315.745117187500, 1.00000000000000000000, 5.50000000000000000000, 17.8750000000000000, 44.6875000000000000, -69.0625000000000000, -164.023437500000,
            -344.449218750000, -1.00000000000000000000, -6.50000000000000000000, -24.3750000000000000, 31.8750000000000000, 100.937500000000, 264.960937500000, 1.00000000000000000000,
            7.50000000000000000000, -8.50000000000000000000, -40.3750000000000000, -141.312500000000, -1.00000000000000000000, 1.00000000000000000000, 9.50000000000000000000,
            49.8750000000000000, -1.00000000000000000000, -10.5000000000000000, 1.00000000000000000000);
    /**
     * Shared table returned by getOneHalfForwardThenInvertedMatrix. It is created once and never
     * rebuilt per instance.
     */
    private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED = new NorthEastTriangleMatrix(
            0.5, -1.0, 1.0, 0.5, 0.17619705200195312500, 0.16818809509277343750, 0.16118025779724121094, 0.37500000000000000000, 0.31250000000000000000, 0.27343750000000000000,
            0.24609375000000000000, 0.22558593750000000000, 0.20947265625000000000, 0.19638061523437500000, 0.18547058105468750000, -1.00000000000000000000, -3.5239410400390625, -3.7001380920410156,
            -3.8683261871337891, -1.50000000000000000000, -1.87500000000000000000, -2.18750000000000000000, -2.46093750000000000000, -2.70703125000000000000, -2.93261718750000000000, -3.14208984375000000000,
            -3.3384704589843750, 21.143646240234375, 24.667587280273438, 28.367725372314453, 1.00000000000000000000, 2.50000000000000000000, 4.37500000000000000000, 6.56250000000000000000,
            9.02343750000000000000, 11.7304687500000000, 14.663085937500000, 17.805175781250000, -67.659667968750000, -88.803314208984375, -113.47090148925781, -1.00000000000000000000,
            -3.50000000000000000000, -7.87500000000000000000, -14.4375000000000000, -23.4609375000000000, -35.1914062500000000, -49.854492187500000, 135.319335937500, 202.97900390625000,
            291.78231811523437, 1.00000000000000000000, 4.50000000000000000000, 12.3750000000000000, 26.8125000000000000, 50.2734375000000000, 85.4648437500000000, -180.425781250000,
            -315.745117187500, -518.72412109375000, -1.00000000000000000000, -5.50000000000000000000, -17.8750000000000000, -44.6875000000000000, -94.9609375000000000, 164.023437500000,
            344.449218750000, 660.194335937500, 1.00000000000000000000, 6.50000000000000000000, 24.3750000000000000, 69.0625000000000000, -100.937500000000, -264.960937500000,
            -609.410156250000, -1.00000000000000000000, -7.50000000000000000000, -31.8750000000000000, 40.3750000000000000, 141.312500000000, 406.273437500000, 1.00000000000000000000,
            8.50000000000000000000, -9.50000000000000000000, -49.8750000000000000, -191.187500000000, -1.00000000000000000000, 1.00000000000000000000, 10.5000000000000000,
            60.3750000000000000, -1.00000000000000000000, -11.5000000000000000, 1.00000000000000000000);
    /**
     * Shared table returned by getOneQuarterForwardThenHalfInvertedMatrix. It is declared before
     * the quarter-back table, although its getter comes after that table's getter.
     */
    private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
            0.25, -0.5, 1.0, 0.25, 4.8586409538984300E-002, 4.5273699797689915E-002, 4.2444093560334295E-002, 0.15625000000000000000, 0.11718750000000000000, 9.5214843750000000E-002,
            8.0932617187500000E-002, 7.0816040039062500E-002, 6.3228607177734375E-002, 5.7300925254821777E-002, 5.2525848150253296E-002, -0.50000000000000000000, -0.40606635808944700000, -0.39904605038464070000,
            -0.39261899515986440000, -0.50000000000000000000, -0.48437500000000000000, -0.46875000000000000000, -0.45483398437500000000, -0.44262695312500000000, -0.43187713623046875000, -0.42233276367187500000,
            -0.41378468275070190000, 1.1313236653804780, 1.1939506903290749, 1.2520785005763173, 0.25000000000000000000, 0.43750000000000000000, 0.58593750000000000000, 0.70898437500000000000,
            0.81433105468750000000, 0.90664672851562500000, 0.98896408081054688000, 1.0633611679077148, -1.8559331893920898, -2.1367454975843430, -2.4195359274744987, -0.12500000000000000000,
            -0.31250000000000000000, -0.53515625000000000000, -0.77929687500000000000, -1.0372924804687500, -1.3045349121093750, -1.5780735015869141, 2.0438585281372070, 2.6135575771331787,
            3.2419274076819420, 6.25000000000000000000E-002, 0.20312500000000000000, 0.42382812500000000000, 0.72216796875000000000, 1.0943298339843750, 1.5362167358398438, -1.5841369628906250,
            -2.3006720542907715, -3.1806778907775880, -3.12500000000000000000E-002, -0.12500000000000000000, -0.30761718750000000000, -0.60058593750000000000, -1.0213470458984375, 0.87389373779296875000,
            1.4846820831298828, 2.3382279872894287, 1.56250000000000000000E-002, 7.4218750000000000E-002, 0.21044921875000000000, 0.46325683593750000000, -0.33801269531250000000, -0.70057296752929688000,
            -1.2941532135009766, -7.81250000000000000000E-003, -4.2968750000000000E-002, -0.13793945312500000000, 8.7524414062500000E-002, 0.23629760742187500000, 0.53381919860839844000, 3.9062500000000000E-003,
            2.4414062500000000E-002, -1.3671875000000000E-002, -5.4138183593750000E-002, -0.15966796875000000000, -1.95312500000000000000E-003, 9.7656250000000000E-004, 7.5683593750000000E-003,
            3.2806396484375000E-002, -4.8828125000000000E-004, -4.1503906250000000E-003, 2.4414062500000000E-004);
    /**
     * Shared table returned by getOneQuarterBackThenHalfInvertedMatrix, in the same flat
     * constructor layout as the four tables above.
     */
    private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
            -0.25, -0.5, 1.0, -0.25, -1.1657763272523880E-002, -1.0333017446100712E-002, -9.2566614621318880E-003, -9.3750000000000000E-002, -5.4687500000000000E-002, -3.7597656250000000E-002,
            -2.8198242187500000E-002, -2.2323608398437500E-002, -1.8337249755859375E-002, -1.5472054481506348E-002, -1.3323158025741577E-002, -0.50000000000000000000, -6.0273975133895874E-002, -5.5606717243790627E-002,
            -5.1700755022466180E-002, -0.25000000000000000000, -0.17187500000000000000, -0.13281250000000000000, -0.10913085937500000000, -9.3139648437500000E-002, -8.1565856933593750E-002, -7.2772979736328125E-002,
            -6.5849006175994873E-002, 0.34582218527793884000, 0.34343933314085007000, 0.34091824013739824000, 0.25000000000000000000, 0.31250000000000000000, 0.33593750000000000000, 0.34570312500000000000,
            0.34948730468750000000, 0.35031127929687500000, 0.34955978393554688000, 0.34793567657470703000, -0.78550148010253906000, -0.85051135718822479000, -0.91116026043891907000, -0.12500000000000000000,
            -0.25000000000000000000, -0.36328125000000000000, -0.46484375000000000000, -0.55633544921875000000, -0.63940429687500000000, -0.71542549133300781000, 1.0704317092895508, 1.2862341403961182,
            1.5083756670355797, 6.25000000000000000000E-002, 0.17187500000000000000, 0.31445312500000000000, 0.48095703125000000000, 0.66513061523437500000, 0.86264801025390625000, -0.97342681884765625000,
            -1.3273234367370605, -1.7335517406463623, -3.12500000000000000000E-002, -0.10937500000000000000, -0.24121093750000000000, -0.42919921875000000000, -0.67356872558593750000, 0.61071014404296875000,
            0.97334861755371094000, 1.4471261501312256, 1.56250000000000000000E-002, 6.6406250000000000E-002, 0.17138671875000000000, 0.34777832031250000000, -0.26318359375000000000, -0.51133346557617188000,
            -0.89110183715820312000, -7.81250000000000000000E-003, -3.9062500000000000E-002, -0.11547851562500000000, 7.4829101562500000E-002, 0.18923950195312500000, 0.40305137634277344000,
            3.9062500000000000E-003, 2.2460937500000000E-002, -1.2695312500000000E-002, -4.7058105468750000E-002, -0.13076782226562500000, -1.95312500000000000000E-003, 9.7656250000000000E-004,
            7.0800781250000000E-003, 2.8900146484375000E-002, -4.8828125000000000E-004, -3.9062500000000000E-003, 2.4414062500000000E-004);

    /**
     * Create a forward difference of degree 12 from the given knot vector and control polygon.
     *
     * @param knotVector    the knot vector
     * @param controlPoints the control points
     * @param parameter     the parameter value to start
     * @param stepSize      the step size
     */
    ForwardDifference12(@NotNull KnotVector knotVector, @NotNull ControlPolygon<P, MP, ?, ?, ?> controlPoints, double parameter, double stepSize) {
        // makeVector is evaluated before the superclass constructor runs. A knot vector whose
        // degree is not 12 therefore throws IllegalArgumentException and no instance exists. The
        // control polygon supplies both the point access and, through makeVector, the thirteen
        // start points at parameter.
        super(controlPoints.getPointAccess(), parameter, stepSize, makeVector(knotVector, controlPoints, parameter, stepSize));
    }

    /**
     * Create a forward difference of degree 12 from the given powerbasis segment.
     *
     * @param segment   the segment
     * @param parameter the parameter value to start
     * @param stepSize  the step size
     */
    ForwardDifference12(@NotNull PowerBasisSegment<P, MP, ?, ?, ?> segment, double parameter, double stepSize) {
        // Same route as the knot-vector constructor, but the differences are expanded from the
        // segment's polynomial coefficients. A segment of any other degree throws before the
        // superclass is reached.
        super(segment.getPointAccess(), parameter, stepSize, makeVector(segment, parameter, stepSize));
    }

    /**
     * Create a forward difference of degree 12 from the given differences.
     *
     * @param access    a {@link PointAccess} instance
     * @param parameter the parameter where to start
     * @param stepSize  the next forward step
     * @param diff      the differences
     */
    ForwardDifference12(@NotNull PointAccess<P, MP, ?, ?, ?> access, double parameter, double stepSize, @NotNull Indexable<MP> diff) {
        // Takes diff as given, with no degree check in this class; copy, withStepScaled and
        // transformed all build their results through this path. withStepScaled reads diff indices
        // 0 through 12, so that method needs thirteen entries laid out as makeVector produces
        // them.
        super(access, parameter, stepSize, diff);
    }

    /**
     * Creates a copy of this instance.
     *
     * @return a copy of this instance.
     */
    @Override
    @NotNull
    public ForwardDifference12<P, MP> copy() {
        // Reads the position through getCurrentParameter() and the step through getStepSize(),
        // then passes differences through fromImmutable before handing them to the plain
        // differences constructor with the same pointAccess.
        return new ForwardDifference12<>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
    }

    /**
     * Gets the degree of this instance
     *
     * @return the degree of this instance
     */
    @Override
    public int getDegree() {
        // Fixed at 12, which matches the thirteen points (degree + 1) allocated in both makeVector
        // overloads and in withStepScaled, and the degree checks both overloads perform.
        return 12;
    }

    /**
     * Constructs a forward difference from this forward difference with the step size
     * scaled by the given factor.
     *
     * @param scale the scale factor
     * @return the "scaled" forward differences.
     */
    @SuppressWarnings({"SpellCheckingInspection"})
    @NotNull
    @Override
    public ForwardDifference12<P, MP> withStepScaled(final double scale) {
        // One zeroed slot per index 0…12. Slot 0 is filled by copying; the others are filled from
        // index 12 downward because each lower slot reads the new values above it.
        MP[] newDifferences = pointAccess.makeZeroedMutPointArray(13);

        // The powers s², …, s¹² come from repeated multiplication, and difference k ends up
        // multiplied by scale^k. For example, with scale = 2, s12 is 4096, so new[12] = 4096·d12.
        final double s2 = scale * scale;
        final double s3 = s2 * scale;
        final double s4 = s3 * scale;
        final double s5 = s4 * scale;
        final double s6 = s5 * scale;
        final double s7 = s6 * scale;
        final double s8 = s7 * scale;
        final double s9 = s8 * scale;
        final double s10 = s9 * scale;
        final double s11 = s10 * scale;
        final double s12 = s11 * scale;

        // The point at the current parameter does not depend on the step, so index 0 is copied
        // unchanged.
        newDifferences[0].setFrom(differences.get(0));

        // the higher differences are calculated first because the lower ones depend on their new values

        // s^12 * diff[12]
        MutableCoordinates.applyUnary(x -> s12 * x, pointAccess.getAllCoordinates(), newDifferences[12], differences.get(12));


        // Computes new[11] = s¹¹·(d11 + 5.5·d12) − 5.5·new[12]: the old d12 contribution is
        // removed before scaling and the rescaled one is added back. With scale = 1 this gives d11
        // + 5.5·d12 − 5.5·d12 = d11, so a unit scale reproduces the input up to rounding. r1, r2
        // and r3 receive the three points listed after the target, in that order.
        MutableCoordinates.applyTernary((r1, r2, r3) -> s11 * (r1 - (-5.5 * r2)) + (-5.5 * r3),
                pointAccess.getAllCoordinates(), newDifferences[11], differences.get(11), differences.get(12), newDifferences[12]);


        // Index layout used here and in every lower step: for target k, x.get(0)…x.get(12−k) are
        // the old differences k…12, followed by the already recomputed new[k+1]…new[12]. Old
        // d(k+j) therefore sits at x.get(j) and its new counterpart at x.get(j + 12 − k). Here d11
        // is x.get(1) and new[11] is x.get(3), both with coefficient −5.0; d12 and new[12] are
        // x.get(2) and x.get(4), both with −14.583….
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            return s10 * (t1 - (-14.583333333333334 * t3 + -5.0 * t2)) + -14.583333333333334 * x.get(4) + -5.0 * t4;
        }, pointAccess.getAllCoordinates(), newDifferences[10], differences.get(10), differences.get(11), differences.get(12), newDifferences[11], newDifferences[12]);


        // Index 9 follows the same pattern with three corrections. The coefficients −4.5, −12.0
        // and −24.75 apply to d10, d11 and d12 inside the s⁹ factor, and to new[10], new[11] and
        // new[12] (x.get(4…6)) outside it.
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            final double t5 = x.get(4);
            final double t6 = x.get(5);
            return s9 * (t1 - (-24.75 * t4 + -12.0 * t3 + -4.5 * t2)) + -24.75 * x.get(6) + -12.0 * t6 + -4.5 * t5;
        }, pointAccess.getAllCoordinates(), newDifferences[9], differences.get(9), differences.get(10), differences.get(11), differences.get(12), newDifferences[10], newDifferences[11], newDifferences[12]);


        // Index 8 uses each coefficient twice: once subtracting an old difference inside the s⁸
        // term, and once adding the matching new value outside. When scale is 0, every s power
        // vanishes and new[9…12] are already 0, so new[8] also comes out 0; the whole result then
        // has zero differences and step 0.
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            final double t5 = x.get(4);
            final double t6 = x.get(5);
            final double t7 = x.get(6);
            final double t8 = x.get(7);
            return s8 * (t1 - (-30.086111111111112 * t5 + -18.333333333333332 * t4 + -9.666666666666666 * t3 + -4.0 * t2)) + -30.086111111111112 * x.get(8) + -18.333333333333332 * t8 + -9.666666666666666 * t7 + -4.0 * t6;
        }, pointAccess.getAllCoordinates(), newDifferences[8], differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), newDifferences[9], newDifferences[10], newDifferences[11], newDifferences[12]);


        // Index 7 has five corrections at offset 5 between old and new positions; for example, d8
        // at x.get(1) pairs with new[8] at x.get(6), both with −3.5. Changing a coefficient in
        // only one of its two places would break the unit-scale identity shown for index 11.
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            final double t5 = x.get(4);
            final double t6 = x.get(5);
            final double t7 = x.get(6);
            final double t8 = x.get(7);
            final double t9 = x.get(8);
            final double t10 = x.get(9);
            return s7 * (t1 - (-27.752083333333335 * t6 + -19.920833333333334 * t5 + -13.125 * t4 + -7.583333333333333 * t3 + -3.5 * t2)) + -27.752083333333335 * x.get(10) + -19.920833333333334 * t10 + -13.125 * t9 + -7.583333333333333 * t8 + -3.5 * t7;
        }, pointAccess.getAllCoordinates(), newDifferences[7], differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), newDifferences[8], newDifferences[9], newDifferences[10], newDifferences[11], newDifferences[12]);


        // Index 6 has six corrections: old d7…d12 are at x.get(1…6) and new[7…12] at x.get(7…12).
        // The final x.get(12) read here is new[12], the last point passed.
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            final double t5 = x.get(4);
            final double t6 = x.get(5);
            final double t7 = x.get(6);
            final double t8 = x.get(7);
            final double t9 = x.get(8);
            final double t10 = x.get(9);
            final double t11 = x.get(10);
            final double t12 = x.get(11);
            return s6 * (t1 - (-20.051008597883598 * t7 + -16.270833333333332 * t6 + -12.554166666666667 * t5 + -9.0 * t4 + -5.75 * t3 + -3.0 * t2)) + -20.051008597883598 * x.get(12) + -16.270833333333332 * t12 + -12.554166666666667 * t11 + -9.0 * t10 + -5.75 * t9 + -3.0 * t8;
        }, pointAccess.getAllCoordinates(), newDifferences[6], differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), newDifferences[7], newDifferences[8], newDifferences[9], newDifferences[10], newDifferences[11], newDifferences[12]);


        // Index 5 has seven corrections and fifteen values in all: old d5…d12 at x.get(0…7), then
        // new[6…12]. The largest coefficient, −11.5229…, multiplies d12 (x.get(7)) and new[12]
        // (x.get(14)).
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            final double t5 = x.get(4);
            final double t6 = x.get(5);
            final double t7 = x.get(6);
            final double t8 = x.get(7);
            final double t9 = x.get(8);
            final double t10 = x.get(9);
            final double t11 = x.get(10);
            final double t12 = x.get(11);
            final double t13 = x.get(12);
            final double t14 = x.get(13);
            return s5 * (t1 - (-11.522900132275133 * t8 + -10.272156084656086 * t7 + -8.90625 * t6 + -7.423611111111111 * t5 + -5.833333333333333 * t4 + -4.166666666666667 * t3 + -2.5 * t2)) + -11.522900132275133 * x.get(14) + -10.272156084656086 * t14 + -8.90625 * t13 + -7.423611111111111 * t12 + -5.833333333333333 * t11 + -4.166666666666667 * t10 + -2.5 * t9;
        }, pointAccess.getAllCoordinates(), newDifferences[5], differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), newDifferences[6], newDifferences[7], newDifferences[8], newDifferences[9], newDifferences[10], newDifferences[11], newDifferences[12]);


        // Index 4 has eight corrections. d5 is x.get(1) with −2.0, and new[5] is x.get(9) with the
        // same −2.0; the list ends at x.get(16), which is new[12].
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            final double t5 = x.get(4);
            final double t6 = x.get(5);
            final double t7 = x.get(6);
            final double t8 = x.get(7);
            final double t9 = x.get(8);
            final double t10 = x.get(9);
            final double t11 = x.get(10);
            final double t12 = x.get(11);
            final double t13 = x.get(12);
            final double t14 = x.get(13);
            final double t15 = x.get(14);
            final double t16 = x.get(15);
            return s4 * (t1 - (-5.273873456790123 * t9 + -5.056216931216931 * t8 + -4.786243386243386 * t7 + -4.45 * t6 + -4.029166666666667 * t5 + -3.5 * t4 + -2.8333333333333335 * t3 + -2.0 * t2)) + -5.273873456790123 * x.get(16) + -5.056216931216931 * t16 + -4.786243386243386 * t15 + -4.45 * t14 + -4.029166666666667 * t13 + -3.5 * t12 + -2.8333333333333335 * t11 + -2.0 * t10;
        }, pointAccess.getAllCoordinates(), newDifferences[4], differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), newDifferences[5], newDifferences[6], newDifferences[7], newDifferences[8], newDifferences[9], newDifferences[10], newDifferences[11], newDifferences[12]);


        // Index 3 has nine corrections with coefficients from −1.5 to about −1.95. They are paired
        // at offset 9 (d4 at x.get(1), new[4] at x.get(10)), for nineteen values in all: old
        // d3…d12, then new[4…12].
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            final double t5 = x.get(4);
            final double t6 = x.get(5);
            final double t7 = x.get(6);
            final double t8 = x.get(7);
            final double t9 = x.get(8);
            final double t10 = x.get(9);
            final double t11 = x.get(10);
            final double t12 = x.get(11);
            final double t13 = x.get(12);
            final double t14 = x.get(13);
            final double t15 = x.get(14);
            final double t16 = x.get(15);
            final double t17 = x.get(16);
            final double t18 = x.get(17);
            return s3 * (t1 - (-1.890406746031746 * t10 + -1.9170238095238095 * t9 + -1.9389880952380953 * t8 + -1.9531084656084656 * t7 + -1.9541666666666666 * t6 + -1.9333333333333333 * t5 + -1.875 * t4 + -1.75 * t3 + -1.5 * t2)) + -1.890406746031746 * x.get(18) + -1.9170238095238095 * t18 + -1.9389880952380953 * t17 + -1.9531084656084656 * t16 + -1.9541666666666666 * t15 + -1.9333333333333333 * t14 + -1.875 * t13 + -1.75 * t12 + -1.5 * t11;
        }, pointAccess.getAllCoordinates(), newDifferences[3], differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), newDifferences[4], newDifferences[5], newDifferences[6], newDifferences[7], newDifferences[8], newDifferences[9], newDifferences[10], newDifferences[11], newDifferences[12]);


        // Index 2 has ten corrections at offset 10; d3 at x.get(1) and new[3] at x.get(11) both
        // carry −1.0. Twenty-one values are passed in all.
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            final double t5 = x.get(4);
            final double t6 = x.get(5);
            final double t7 = x.get(6);
            final double t8 = x.get(7);
            final double t9 = x.get(8);
            final double t10 = x.get(9);
            final double t11 = x.get(10);
            final double t12 = x.get(11);
            final double t13 = x.get(12);
            final double t14 = x.get(13);
            final double t15 = x.get(14);
            final double t16 = x.get(15);
            final double t17 = x.get(16);
            final double t18 = x.get(17);
            final double t19 = x.get(18);
            final double t20 = x.get(19);
            return s2 * (t1 - (-0.5033128908128908 * t11 + -0.5325396825396825 * t10 + -0.5657936507936508 * t9 + -0.6039682539682539 * t8 + -0.6482142857142857 * t7 + -0.7 * t6 + -0.7611111111111111 * t5 + -0.8333333333333334 * t4 + -0.9166666666666666 * t3 + -1.0 * t2)) + -0.5033128908128908 * x.get(20) + -0.5325396825396825 * t20 + -0.5657936507936508 * t19 + -0.6039682539682539 * t18 + -0.6482142857142857 * t17 + -0.7 * t16 + -0.7611111111111111 * t15 + -0.8333333333333334 * t14 + -0.9166666666666666 * t13 + -1.0 * t12;
        }, pointAccess.getAllCoordinates(), newDifferences[2], differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), newDifferences[3], newDifferences[4], newDifferences[5], newDifferences[6], newDifferences[7], newDifferences[8], newDifferences[9], newDifferences[10], newDifferences[11], newDifferences[12]);


        // Index 1 is scaled by scale itself rather than by a power. Its eleven corrections have
        // coefficients −1/2, −1/3, …, −1/12, applied to d2…d12 inside and to new[2]…new[12]
        // outside. The offset is 11, so d2 is x.get(1) and new[2] is x.get(12), for twenty-three
        // values in all.
        MutableCoordinates.applyVar((x) -> {
            final double t1 = x.get(0);
            final double t2 = x.get(1);
            final double t3 = x.get(2);
            final double t4 = x.get(3);
            final double t5 = x.get(4);
            final double t6 = x.get(5);
            final double t7 = x.get(6);
            final double t8 = x.get(7);
            final double t9 = x.get(8);
            final double t10 = x.get(9);
            final double t11 = x.get(10);
            final double t12 = x.get(11);
            final double t13 = x.get(12);
            final double t14 = x.get(13);
            final double t15 = x.get(14);
            final double t16 = x.get(15);
            final double t17 = x.get(16);
            final double t18 = x.get(17);
            final double t19 = x.get(18);
            final double t20 = x.get(19);
            final double t21 = x.get(20);
            final double t22 = x.get(21);
            return scale * (t1 - (-0.08333333333333333 * t12 + -0.09090909090909091 * t11 + -0.1 * t10 + -0.1111111111111111 * t9 + -0.125 * t8 + -0.14285714285714285 * t7 + -0.16666666666666666 * t6 + -0.2 * t5 + -0.25 * t4 + -0.3333333333333333 * t3 + -0.5 * t2)) + -0.08333333333333333 * x.get(22) + -0.09090909090909091 * t22 + -0.1 * t21 + -0.1111111111111111 * t20 + -0.125 * t19 + -0.14285714285714285 * t18 + -0.16666666666666666 * t17 + -0.2 * t16 + -0.25 * t15 + -0.3333333333333333 * t14 + -0.5 * t13;
        }, pointAccess.getAllCoordinates(), newDifferences[1], differences.get(1), differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), newDifferences[2], newDifferences[3], newDifferences[4], newDifferences[5], newDifferences[6], newDifferences[7], newDifferences[8], newDifferences[9], newDifferences[10], newDifferences[11], newDifferences[12]);


        // The parameter stays where it was and only the step is multiplied, matching the rescaled
        // differences. The new instance reads its points from newDifferences through
        // Indexable.viewArray.
        return new ForwardDifference12<>(pointAccess, parameter, stepSize * scale, Indexable.viewArray(newDifferences));
    }

    /**
     * Hands both the parameter/step pair and the differences to the matrix, so this class decides
     * nothing about the transformation itself. What NorthEastTriangleMatrix does to the thirteen
     * points defines the result, and the same pointAccess is reused.
     */
    @Override
    @NotNull
    public ForwardDifference12<P, MP> transformed(final @NotNull NorthEastTriangleMatrix matrix) {
        // result.first becomes the new parameter and result.second the new step in the constructor
        // call below.
        final DoublePair result = matrix.transformParameterAndStep(parameter, stepSize);
        return new ForwardDifference12<>(pointAccess, result.first, result.second,
                matrix.transform(pointAccess, differences));
    }

    /**
     * Each of the five getters returns one of the static tables above, so every
     * ForwardDifference12 returns the identical shared object rather than a fresh one.
     */
    @NotNull
    @Override
    public NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix() {
        return THREE_HALVES_BACK_THEN_INVERTED;
    }

    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneHalfBackThenInvertedMatrix() {
        return ONE_HALF_BACK_THEN_INVERTED;
    }

    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneHalfForwardThenInvertedMatrix() {
        return ONE_HALF_FORWARD_THEN_INVERTED;
    }

    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneQuarterBackThenHalfInvertedMatrix() {
        return ONE_QUARTER_BACK_THEN_HALF_INVERTED;
    }

    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneQuarterForwardThenHalfInvertedMatrix() {
        return ONE_QUARTER_FORWARD_THEN_HALF_INVERTED;
    }

    /**
     * Calculate the vector suitable for construction of a {@code ForwardDifference12}.
     * @param knotVector    the {@link KnotVector} of the segment
     * @param controlPoints the {@link ControlPolygon} of the segment
     * @param t             the parameter of the segment, where to start
     * @param h             the step size
     * @param <RMP>         the {@link MutableCoordinates} type
     * @return an {@link Indexable} of points usable to create a {@code ForwardDifference12}.
     * @throws IllegalArgumentException if {@code knotVector.}{@link KnotVector#getDegree() getDegree()}{@code != 12}
     */
    @NotNull
    static <RMP extends MutableCoordinates>
    Indexable<RMP> makeVector(final @NotNull KnotVector knotVector, final @NotNull ControlPolygon<?, RMP, ?, ?, ?> controlPoints, final double t, final double h) {
        // Checked first, so no arrays are allocated and no derivatives are computed for any other
        // degree. The exception propagates out of the first constructor.
        if (knotVector.getDegree() != 12) {
            throw new IllegalArgumentException("Only for knot vectors with degree 12!");
        }
        // The control polygon's point access fixes both the coordinate list iterated by every
        // apply call and the mutable point type RMP of the result.
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = controlPoints.getPointAccess();
        final Indexable<Coordinate> allPoints = pointAccess.getAllCoordinates();
        // Thirteen zeroed points: index 0 for the curve point and 1…12 for the differences.
        final RMP[] result = pointAccess.makeZeroedMutPointArray(13);

        // Requests the point and its derivatives at t up to order result.length − 1 = 12. The
        // formulas below treat getCoordinates(k) as the k-th derivative and getPoint() as the
        // point itself.
        final ControlPolygon.PointAndDerivatives derivatives =
                ControlPolygon.calcPointAndDerivatives(knotVector, controlPoints, t, result.length - 1);

        // Builds h², …, h¹² by repeated multiplication; difference k uses only the powers h^k
        // through h^12.
        final double h2 = h * h;
        final double h3 = h2 * h;
        final double h4 = h3 * h;
        final double h5 = h4 * h;
        final double h6 = h5 * h;
        final double h7 = h6 * h;
        final double h8 = h7 * h;
        final double h9 = h8 * h;
        final double h10 = h9 * h;
        final double h11 = h10 * h;
        final double h12 = h11 * h;

        // Index 1 is the Taylor expansion of f(t) − f(t − h) in derivatives 1…12, with x.get(0)
        // the first derivative. It has no truncation error for a degree-12 curve because higher
        // derivatives vanish. Example f(t) = t², t = 1, h = 0.5: h·2 − 0.5·h²·2 = 1 − 0.25 = 0.75,
        // which equals f(1) − f(0.5). The terms are summed out of order, which affects only
        // rounding.
        result[0].setFrom(derivatives.getPoint());
        // each difference is a weighted sum of the derivatives at t
        MutableCoordinates.applyVar((x) ->
                        -2.755731922398589e-07 * h10 * x.get(9)
                                +2.7557319223985893e-06 * h9 * x.get(8)
                                +-2.48015873015873e-05 * h8 * x.get(7)
                                +0.0001984126984126984 * h7 * x.get(6)
                                +-0.001388888888888889 * h6 * x.get(5)
                                +0.008333333333333333 * h5 * x.get(4)
                                +-0.041666666666666664 * h4 * x.get(3)
                                +0.16666666666666666 * h3 * x.get(2)
                                +-2.08767569878681e-09 * h12 * x.get(11)
                                +2.505210838544172e-08 * h11 * x.get(10)
                                +-0.5 * h2 * x.get(1)
                                +h * x.get(0)
                , allPoints, result[1], derivatives.getCoordinates(1), derivatives.getCoordinates(2),
                derivatives.getCoordinates(3), derivatives.getCoordinates(4), derivatives.getCoordinates(5),
                derivatives.getCoordinates(6), derivatives.getCoordinates(7), derivatives.getCoordinates(8),
                derivatives.getCoordinates(9), derivatives.getCoordinates(10), derivatives.getCoordinates(11),
                derivatives.getCoordinates(12));

        // Index 2 starts at the second derivative because f and f′ cancel in f(t) − 2f(t − h) +
        // f(t − 2h). Its leading terms are h²·f″ − h³·f‴ + (7/12)·h⁴·f⁗, with x.get(0) now the
        // second derivative.
        MutableCoordinates.applyVar((x) ->
                        -5.1256613756613754e-05 * h11 * x.get(9)
                                +0.0002816358024691358 * h10 * x.get(8)
                                +-0.0014054232804232803 * h9 * x.get(7)
                                +0.006299603174603175 * h8 * x.get(6)
                                +-0.025 * h7 * x.get(5)
                                +0.08611111111111111 * h6 * x.get(4)
                                +-0.25 * h5 * x.get(3)
                                +0.5833333333333334 * h4 * x.get(2)
                                +8.5469443108332e-06 * h12 * x.get(10)
                                +-1.0 * h3 * x.get(1)
                                +h2 * x.get(0)
                , allPoints, result[2], derivatives.getCoordinates(2), derivatives.getCoordinates(3),
                derivatives.getCoordinates(4), derivatives.getCoordinates(5), derivatives.getCoordinates(6),
                derivatives.getCoordinates(7), derivatives.getCoordinates(8), derivatives.getCoordinates(9),
                derivatives.getCoordinates(10), derivatives.getCoordinates(11), derivatives.getCoordinates(12));

        // Index 3 uses derivatives 3…12, and the third backward difference begins h³·f‴ −
        // 1.5·h⁴·f⁗. Here x.get(0) is the third derivative.
        MutableCoordinates.applyVar((x) ->
                        -0.001083829365079365 * h12 * x.get(9)
                                +0.004284060846560847 * h11 * x.get(8)
                                +-0.015426587301587302 * h10 * x.get(7)
                                +0.05001653439153439 * h9 * x.get(6)
                                +-0.14375 * h8 * x.get(5)
                                +0.35833333333333334 * h7 * x.get(4)
                                +-0.75 * h6 * x.get(3)
                                +1.25 * h5 * x.get(2)
                                +-1.5 * h4 * x.get(1)
                                +h3 * x.get(0)
                , allPoints, result[3], derivatives.getCoordinates(3), derivatives.getCoordinates(4),
                derivatives.getCoordinates(5), derivatives.getCoordinates(6), derivatives.getCoordinates(7),
                derivatives.getCoordinates(8), derivatives.getCoordinates(9), derivatives.getCoordinates(10),
                derivatives.getCoordinates(11), derivatives.getCoordinates(12));

        // Index 4 has nine terms, from the fourth derivative on. Each higher index k has one term
        // fewer because derivatives below order k do not contribute to a k-th difference.
        MutableCoordinates.applyVar((x) ->
                        0.030638778659611992 * h12 * x.get(8)
                                +-0.08763227513227513 * h11 * x.get(7)
                                +0.22556216931216932 * h10 * x.get(6)
                                +-0.5138888888888888 * h9 * x.get(5)
                                +1.0125 * h8 * x.get(4)
                                +-1.6666666666666667 * h7 * x.get(3)
                                +2.1666666666666665 * h6 * x.get(2)
                                +-2.0 * h5 * x.get(1)
                                +h4 * x.get(0)
                , allPoints, result[4], derivatives.getCoordinates(4), derivatives.getCoordinates(5),
                derivatives.getCoordinates(6), derivatives.getCoordinates(7), derivatives.getCoordinates(8),
                derivatives.getCoordinates(9), derivatives.getCoordinates(10), derivatives.getCoordinates(11),
                derivatives.getCoordinates(12));

        // Index 5 reads derivatives 5…12 as x.get(0…7). The power of h always equals the
        // derivative order, so x.get(i) pairs with h^(5+i).
        MutableCoordinates.applyVar((x) ->
                        -0.3455687830687831 * h12 * x.get(7)
                                +0.7417328042328042 * h11 * x.get(6)
                                +-1.40625 * h10 * x.get(5)
                                +2.298611111111111 * h9 * x.get(4)
                                +-3.125 * h8 * x.get(3)
                                +3.3333333333333335 * h7 * x.get(2)
                                +-2.5 * h6 * x.get(1)
                                +h5 * x.get(0)
                , allPoints, result[5], derivatives.getCoordinates(5), derivatives.getCoordinates(6),
                derivatives.getCoordinates(7), derivatives.getCoordinates(8), derivatives.getCoordinates(9),
                derivatives.getCoordinates(10), derivatives.getCoordinates(11), derivatives.getCoordinates(12));

        // Index 6 reads derivatives 6…12 as x.get(0…6), each with the matching power h⁶…h¹².
        MutableCoordinates.applyVar((x) ->
                        1.9896164021164022 * h12 * x.get(6)
                                +-3.2375 * h11 * x.get(5)
                                +4.529166666666667 * h10 * x.get(4)
                                +-5.25 * h9 * x.get(3)
                                +4.75 * h8 * x.get(2)
                                +-3.0 * h7 * x.get(1)
                                +h6 * x.get(0)
                , allPoints, result[6], derivatives.getCoordinates(6), derivatives.getCoordinates(7),
                derivatives.getCoordinates(8), derivatives.getCoordinates(9), derivatives.getCoordinates(10),
                derivatives.getCoordinates(11), derivatives.getCoordinates(12));

        // Index 7 uses derivatives 7…12. Its h⁸ coefficient is −3.5, that is −k/2 for k = 7, the
        // same pattern that gives −0.5, −1.0, −1.5, … as the second coefficient at the lower
        // indices.
        MutableCoordinates.applyVar((x) ->
                        -6.601388888888889 * h12 * x.get(5)
                                +8.079166666666667 * h11 * x.get(4)
                                +-8.166666666666666 * h10 * x.get(3)
                                +6.416666666666667 * h9 * x.get(2)
                                +-3.5 * h8 * x.get(1)
                                +h7 * x.get(0)
                , allPoints, result[7], derivatives.getCoordinates(7), derivatives.getCoordinates(8),
                derivatives.getCoordinates(9), derivatives.getCoordinates(10), derivatives.getCoordinates(11),
                derivatives.getCoordinates(12));

        // Index 8 uses the five derivatives 8…12, with −4.0 = −8/2 on h⁹.
        MutableCoordinates.applyVar((x) ->
                        13.386111111111111 * h12 * x.get(4)
                                +-12.0 * h11 * x.get(3)
                                +8.333333333333334 * h10 * x.get(2)
                                +-4.0 * h9 * x.get(1)
                                +h8 * x.get(0)
                , allPoints, result[8], derivatives.getCoordinates(8), derivatives.getCoordinates(9),
                derivatives.getCoordinates(10), derivatives.getCoordinates(11), derivatives.getCoordinates(12));

        // Index 9 uses the four derivatives 9…12, with −4.5 = −9/2 on h¹⁰.
        MutableCoordinates.applyVar((x) ->
                        -16.875 * h12 * x.get(3)
                                +10.5 * h11 * x.get(2)
                                +-4.5 * h10 * x.get(1)
                                +h9 * x.get(0)
                , allPoints, result[9], derivatives.getCoordinates(9), derivatives.getCoordinates(10),
                derivatives.getCoordinates(11), derivatives.getCoordinates(12));

        // The lambda's parameters receive the points in the listed order, so r3 is derivative 10,
        // r2 derivative 11 and r1 derivative 12. This gives result[10] = h¹⁰·f⁽¹⁰⁾ − 5·h¹¹·f⁽¹¹⁾ +
        // 12.9166…·h¹²·f⁽¹²⁾.
        MutableCoordinates.applyTernary((r3, r2, r1) ->
                        12.916666666666666 * h12 * r1
                                +-5.0 * h11 * r2
                                +h10 * r3
                , allPoints, result[10], derivatives.getCoordinates(10), derivatives.getCoordinates(11),
                derivatives.getCoordinates(12));

        // Likewise b is derivative 11 and a is derivative 12, giving h¹¹·f⁽¹¹⁾ − 5.5·h¹²·f⁽¹²⁾.
        MutableCoordinates.applyBinary(
                (b, a) ->
                        -5.5 * h12 * a +h11 * b
                , allPoints, result[11], derivatives.getCoordinates(11), derivatives.getCoordinates(12));
        // The twelfth difference of a degree-12 curve is constant: h¹² times the twelfth
        // derivative. With h = 0.5 the factor is 1/4096.
        MutableCoordinates.applyUnary(x -> h12 * x, allPoints, result[12], derivatives.getCoordinates(12));

        // The filled array is returned through Indexable.viewArray and goes straight into the
        // superclass constructor.
        return Indexable.viewArray(result);
    }

    /**
     * Calculate the vector suitable for construction of a {@code ForwardDifference12}.
     *
     * @param <RMP>         the {@link MutableCoordinates} type
     * @param segment       the {@link PowerBasisSegment}
     * @param t             the parameter of the segment, where to start
     * @param h             the step size
     * @return an {@link Indexable} of points usable to create a {@code ForwardDifference12}.
     * @throws IllegalArgumentException if {@code segment.}{@link PowerBasisSegment#getDegree() getDegree()}{@code != 12}
     */
    @NotNull
    static <RMP extends MutableCoordinates> Indexable<RMP>
    makeVector(final @NotNull PowerBasisSegment<?, RMP, ?, ?, ?> segment, final double t, final double h) {
        // Degree check before anything is allocated; the second constructor lets this exception
        // escape.
        if (segment.getDegree() != 12) {
            throw new IllegalArgumentException("Only for power basis segments with degree 12!");
        }

        // Point access and the zeroed thirteen-point array are set up exactly as in the
        // knot-vector overload, so both overloads yield the same layout.
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = segment.getPointAccess();
        final Indexable<Coordinate> allPoints = pointAccess.getAllCoordinates();
        final RMP[] result = pointAccess.makeZeroedMutPointArray(13);

        // Powers of h and t are built alternately by repeated multiplication. Large |t| or |h|
        // push t¹² and h¹² toward double overflow first, and every difference term below is a
        // product of such powers with integer coefficients.
        final double h2 = h * h;
        final double t2 = t * t;
        final double h3 = h2 * h;
        final double t3 = t2 * t;
        final double h4 = h3 * h;
        final double t4 = t3 * t;
        final double h5 = h4 * h;
        final double t5 = t4 * t;
        final double h6 = h5 * h;
        final double t6 = t5 * t;
        final double h7 = h6 * h;
        final double t7 = t6 * t;
        final double h8 = h7 * h;
        final double t8 = t7 * t;
        final double h9 = h8 * h;
        final double t9 = t8 * t;
        final double h10 = h9 * h;
        final double t10 = t9 * t;
        final double h11 = h10 * h;
        final double t11 = t10 * t;
        final double h12 = h11 * h;
        // With all powers ready, result[0] evaluates the polynomial directly as a sum of powers.
        // segment.get(0) is the t¹² coefficient and segment.get(12) the constant, so for t = 0 the
        // result is just segment.get(12).
        final double t12 = t11 * t;

        // t^12 c[0] +t^11 c[1] +t^10 c[2] +t^9 c[3] +t^8 c[4] +t^7 c[5] +t^6 c[6] +t^5 c[7] +t^4 c[8] +t^3 c[9] +t^2 c[10] +t c[11] +c[12]
        MutableCoordinates.applyVar((x) ->
                        x.get(0) * t12 + x.get(1) * t11 + x.get(2) * t10 + x.get(3) * t9 + x.get(4) * t8 + x.get(5) * t7 +
                                x.get(6) * t6 + x.get(7) * t5 + x.get(8) * t4 + x.get(9) * t3 + x.get(10) * t2 + x.get(11) * t + x.get(12)
                , allPoints, result[0], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
                segment.get(5), segment.get(6), segment.get(7), segment.get(8), segment.get(9), segment.get(10), segment.get(11), segment.get(12));

        // the higher differences result from expanding the polynomial at t and at the previous steps
        MutableCoordinates.applyVar((x) -> {
            // result[1] expands p(t) − p(t − h) and leaves out segment.get(12) because the
            // constant cancels. Check with only c[0] = 1, t = 0, h = 1: every term except
            // −1·h¹²·x.get(0) vanishes, giving −1 = 0¹² − (−1)¹².
            return 12 * h * x.get(0) * t11 + 11 * h * x.get(1) * t10 + -66 * h2 * x.get(0) * t10 + 10 * h * x.get(2) * t9
                    + -55 * h2 * x.get(1) * t9 + 220 * h3 * x.get(0) * t9 + 9 * h * x.get(3) * t8
                    + -45 * h2 * x.get(2) * t8 + 165 * h3 * x.get(1) * t8 + -495 * h4 * x.get(0) * t8 + 8 * h * x.get(4) * t7
                    + -36 * h2 * x.get(3) * t7 + 120 * h3 * x.get(2) * t7 + -330 * h4 * x.get(1) * t7 + 792 * h5 * x.get(0) * t7 + 7 * h * x.get(5) * t6
                    + -28 * h2 * x.get(4) * t6 + 84 * h3 * x.get(3) * t6 + -210 * h4 * x.get(2) * t6 + 462 * h5 * x.get(1) * t6 + -924 * h6 * x.get(0) * t6 + 6 * h * x.get(6) * t5
                    + -21 * h2 * x.get(5) * t5 + 56 * h3 * x.get(4) * t5 + -126 * h4 * x.get(3) * t5 + 252 * h5 * x.get(2) * t5 + -462 * h6 * x.get(1) * t5 + 792 * h7 * x.get(0) * t5
                    + 5 * h * x.get(7) * t4
                    + -15 * h2 * x.get(6) * t4 + 35 * h3 * x.get(5) * t4 + -70 * h4 * x.get(4) * t4 + 126 * h5 * x.get(3) * t4 + -210 * h6 * x.get(2) * t4
                    + 330 * h7 * x.get(1) * t4 + -495 * h8 * x.get(0) * t4 + 4 * h * x.get(8) * t3
                    + -10 * h2 * x.get(7) * t3 + 20 * h3 * x.get(6) * t3 + -35 * h4 * x.get(5) * t3 + 56 * h5 * x.get(4) * t3 + -84 * h6 * x.get(3) * t3
                    + 120 * h7 * x.get(2) * t3 + -165 * h8 * x.get(1) * t3 + 220 * h9 * x.get(0) * t3 + 3 * h * x.get(9) * t2
                    + -6 * h2 * x.get(8) * t2 + 10 * h3 * x.get(7) * t2 + -15 * h4 * x.get(6) * t2 + 21 * h5 * x.get(5) * t2 + -28 * h6 * x.get(4) * t2
                    + 36 * h7 * x.get(3) * t2 + -45 * h8 * x.get(2) * t2 + 55 * h9 * x.get(1) * t2 + -66 * h10 * x.get(0) * t2 + -3 * h2 * x.get(9) * t
                    + 4 * h3 * x.get(8) * t + -5 * h4 * x.get(7) * t + 6 * h5 * x.get(6) * t + -7 * h6 * x.get(5) * t + 8 * h7 * x.get(4) * t
                    + -9 * h8 * x.get(3) * t + 10 * h9 * x.get(2) * t + 2 * h * x.get(10) * t + -11 * h10 * x.get(1) * t
                    + 12 * h11 * x.get(0) * t + h3 * x.get(9) + -1 * h4 * x.get(8) + h5 * x.get(7) + -1 * h6 * x.get(6) + h7 * x.get(5)
                    + -1 * h8 * x.get(4) + h9 * x.get(3) + -1 * h10 * x.get(2) + h * x.get(11) + -1 * h2 * x.get(10) + h11 * x.get(1) + -1 * h12 * x.get(0);
        }, allPoints, result[1], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
                segment.get(5), segment.get(6), segment.get(7), segment.get(8), segment.get(9), segment.get(10),
                segment.get(11));

        // result[2] is p(t) − 2p(t − h) + p(t − 2h). The linear coefficient segment.get(11) also
        // cancels, so only 0…10 are passed. Same check with c[0] = 1, t = 0, h = 1: 0 − 2·1 + 4096
        // = 4094, which is the final 4094·h¹²·x.get(0) term.
        MutableCoordinates.applyVar((x) -> {
            return
                    132 * h2 * x.get(0) * t10 + 110 * h2 * x.get(1) * t9 + -1320 * h3 * x.get(0) * t9 + 90 * h2 * x.get(2) * t8
                            + -990 * h3 * x.get(1) * t8 + 6930 * h4 * x.get(0) * t8 + 72 * h2 * x.get(3) * t7
                            + -720 * h3 * x.get(2) * t7 + 4620 * h4 * x.get(1) * t7 + -23760 * h5 * x.get(0) * t7 + 56 * h2 * x.get(4) * t6
                            + -504 * h3 * x.get(3) * t6 + 2940 * h4 * x.get(2) * t6 + -13860 * h5 * x.get(1) * t6 + 57288 * h6 * x.get(0) * t6
                            + 42 * h2 * x.get(5) * t5
                            + -336 * h3 * x.get(4) * t5 + 1764 * h4 * x.get(3) * t5 + -7560 * h5 * x.get(2) * t5 + 28644 * h6 * x.get(1) * t5
                            + -99792 * h7 * x.get(0) * t5 + 30 * h2 * x.get(6) * t4 + -210 * h3 * x.get(5) * t4
                            + 980 * h4 * x.get(4) * t4 + -3780 * h5 * x.get(3) * t4 + 13020 * h6 * x.get(2) * t4
                            + -41580 * h7 * x.get(1) * t4 + 125730 * h8 * x.get(0) * t4 + 20 * h2 * x.get(7) * t3
                            + -120 * h3 * x.get(6) * t3 + 490 * h4 * x.get(5) * t3 + -1680 * h5 * x.get(4) * t3
                            + 5208 * h6 * x.get(3) * t3 + -15120 * h7 * x.get(2) * t3 + 41910 * h8 * x.get(1) * t3
                            + -112200 * h9 * x.get(0) * t3 + 12 * h2 * x.get(8) * t2
                            + -60 * h3 * x.get(7) * t2 + 210 * h4 * x.get(6) * t2 + -630 * h5 * x.get(5) * t2 + 1736 * h6 * x.get(4) * t2
                            + -4536 * h7 * x.get(3) * t2 + 11430 * h8 * x.get(2) * t2 + -28050 * h9 * x.get(1) * t2
                            + 67452 * h10 * x.get(0) * t2 + 6 * h2 * x.get(9) * t
                            + -24 * h3 * x.get(8) * t + 70 * h4 * x.get(7) * t + -180 * h5 * x.get(6) * t + 434 * h6 * x.get(5) * t
                            + -1008 * h7 * x.get(4) * t + 2286 * h8 * x.get(3) * t + -5100 * h9 * x.get(2) * t
                            + 11242 * h10 * x.get(1) * t + -24552 * h11 * x.get(0) * t + -6 * h3 * x.get(9)
                            + 14 * h4 * x.get(8) + -30 * h5 * x.get(7) + 62 * h6 * x.get(6) + -126 * h7 * x.get(5)
                            + 254 * h8 * x.get(4) + -510 * h9 * x.get(3) + 1022 * h10 * x.get(2) + 2 * h2 * x.get(10) + -2046 * h11 * x.get(1) + 4094 * h12 * x.get(0);
        }, allPoints, result[2], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
                segment.get(5), segment.get(6), segment.get(7), segment.get(8), segment.get(9), segment.get(10));

        // result[3], the third backward difference, uses coefficients 0…9. Check with c[0] = 1, t
        // = 0, h = 1: 0 − 3·1 + 3·4096 − 531441 = −519156, which matches the last term.
        MutableCoordinates.applyVar((x) -> {
            return
                    1320 * h3 * x.get(0) * t9 + 990 * h3 * x.get(1) * t8
                            + -17820 * h4 * x.get(0) * t8 + 720 * h3 * x.get(2) * t7
                            + -11880 * h4 * x.get(1) * t7 + 118800 * h5 * x.get(0) * t7
                            + 504 * h3 * x.get(3) * t6 + -7560 * h4 * x.get(2) * t6 + 69300 * h5 * x.get(1) * t6
                            + -498960 * h6 * x.get(0) * t6 + 336 * h3 * x.get(4) * t5
                            + -4536 * h4 * x.get(3) * t5 + 37800 * h5 * x.get(2) * t5 + -249480 * h6 * x.get(1) * t5
                            + 1430352 * h7 * x.get(0) * t5 + 210 * h3 * x.get(5) * t4
                            + -2520 * h4 * x.get(4) * t4 + 18900 * h5 * x.get(3) * t4 + -113400 * h6 * x.get(2) * t4
                            + 595980 * h7 * x.get(1) * t4 + -2869020 * h8 * x.get(0) * t4 + 120 * h3 * x.get(6) * t3
                            + -1260 * h4 * x.get(5) * t3 + 8400 * h5 * x.get(4) * t3 + -45360 * h6 * x.get(3) * t3
                            + 216720 * h7 * x.get(2) * t3 + -956340 * h8 * x.get(1) * t3 + 3993000 * h9 * x.get(0) * t3
                            + 60 * h3 * x.get(7) * t2
                            + -540 * h4 * x.get(6) * t2 + 3150 * h5 * x.get(5) * t2 + -15120 * h6 * x.get(4) * t2 + 65016 * h7 * x.get(3) * t2 + -260820 * h8 * x.get(2) * t2 + 998250 * h9 * x.get(1) * t2 + -3694680 * h10 * x.get(0) * t2 + 24 * h3 * x.get(8) * t + -180 * h4 * x.get(7) * t
                            + 900 * h5 * x.get(6) * t + -3780 * h6 * x.get(5) * t + 14448 * h7 * x.get(4) * t + -52164 * h8 * x.get(3) * t + 181500 * h9 * x.get(2) * t + -615780 * h10 * x.get(1) * t + 2052072 * h11 * x.get(0) * t + 6 * h3 * x.get(9) + -36 * h4 * x.get(8) + 150 * h5 * x.get(7) + -540 * h6 * x.get(6) + 1806 * h7 * x.get(5) + -5796 * h8 * x.get(4) + 18150 * h9 * x.get(3) + -55980 * h10 * x.get(2) + 171006 * h11 * x.get(1) + -519156 * h12 * x.get(0);
        }, allPoints, result[3], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
                segment.get(5), segment.get(6), segment.get(7), segment.get(8), segment.get(9));

        // result[4] uses coefficients 0…8. With only the t⁴ coefficient set, the fourth difference
        // is 24·h⁴ = 4!·h⁴, which is the 24·h4·x.get(8) term.
        MutableCoordinates.applyVar((x) -> {
            return
                    11880 * h4 * x.get(0) * t8 + 7920 * h4 * x.get(1) * t7
                            + -190080 * h5 * x.get(0) * t7 + 5040 * h4 * x.get(2) * t6 + -110880 * h5 * x.get(1) * t6
                            + 1441440 * h6 * x.get(0) * t6 + 3024 * h4 * x.get(3) * t5 + -60480 * h5 * x.get(2) * t5
                            + 720720 * h6 * x.get(1) * t5 + -6652800 * h7 * x.get(0) * t5 + 1680 * h4 * x.get(4) * t4
                            + -30240 * h5 * x.get(3) * t4 + 327600 * h6 * x.get(2) * t4 + -2772000 * h7 * x.get(1) * t4
                            + 20207880 * h8 * x.get(0) * t4 + 840 * h4 * x.get(5) * t3 + -13440 * h5 * x.get(4) * t3
                            + 131040 * h6 * x.get(3) * t3 + -1008000 * h7 * x.get(2) * t3 + 6735960 * h8 * x.get(1) * t3 + -41025600 * h9 * x.get(0) * t3 + 360 * h4 * x.get(6) * t2 + -5040 * h5 * x.get(5) * t2
                            + 43680 * h6 * x.get(4) * t2 + -302400 * h7 * x.get(3) * t2 + 1837080 * h8 * x.get(2) * t2 + -10256400 * h9 * x.get(1) * t2 + 54022320 * h10 * x.get(0) * t2 + 120 * h4 * x.get(7) * t + -1440 * h5 * x.get(6) * t + 10920 * h6 * x.get(5) * t
                            + -67200 * h7 * x.get(4) * t + 367416 * h8 * x.get(3) * t + -1864800 * h9 * x.get(2) * t + 9003720 * h10 * x.get(1) * t + -41976000 * h11 * x.get(0) * t + 24 * h4 * x.get(8)
                            + -240 * h5 * x.get(7) + 1560 * h6 * x.get(6) + -8400 * h7 * x.get(5) + 40824 * h8 * x.get(4) + -186480 * h9 * x.get(3) + 818520 * h10 * x.get(2) + -3498000 * h11 * x.get(1) + 14676024 * h12 * x.get(0);
        }, allPoints, result[4], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
                segment.get(5), segment.get(6), segment.get(7), segment.get(8));

        // result[5] uses coefficients 0…7. In the same way, 120·h⁵·x.get(7) = 5!·h⁵ is the share
        // of the t⁵ coefficient.
        MutableCoordinates.applyVar((x) -> {
            return
                    95040 * h5 * x.get(0) * t7 + 55440 * h5 * x.get(1) * t6
                            + -1663200 * h6 * x.get(0) * t6 + 30240 * h5 * x.get(2) * t5 + -831600 * h6 * x.get(1) * t5
                            + 13305600 * h7 * x.get(0) * t5 + 15120 * h5 * x.get(3) * t4 + -378000 * h6 * x.get(2) * t4
                            + 5544000 * h7 * x.get(1) * t4 + -62370000 * h8 * x.get(0) * t4 + 6720 * h5 * x.get(4) * t3
                            + -151200 * h6 * x.get(3) * t3 + 2016000 * h7 * x.get(2) * t3 + -20790000 * h8 * x.get(1) * t3 + 183506400 * h9 * x.get(0) * t3 + 2520 * h5 * x.get(5) * t2
                            + -50400 * h6 * x.get(4) * t2 + 604800 * h7 * x.get(3) * t2 + -5670000 * h8 * x.get(2) * t2 + 45876600 * h9 * x.get(1) * t2 + -336798000 * h10 * x.get(0) * t2 + 720 * h5 * x.get(6) * t
                            + -12600 * h6 * x.get(5) * t + 134400 * h7 * x.get(4) * t + -1134000 * h8 * x.get(3) * t + 8341200 * h9 * x.get(2) * t + -56133000 * h10 * x.get(1) * t + 355291200 * h11 * x.get(0) * t + 120 * h5 * x.get(7)
                            + -1800 * h6 * x.get(6) + 16800 * h7 * x.get(5) + -126000 * h8 * x.get(4) + 834120 * h9 * x.get(3) + -5103000 * h10 * x.get(2) + 29607600 * h11 * x.get(1) + -165528000 * h12 * x.get(0);
        }, allPoints, result[5], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
                segment.get(5), segment.get(6), segment.get(7));

        // result[6] uses coefficients 0…6; the t⁶ coefficient x.get(6) contributes 720·h⁶ = 6!·h⁶.
        MutableCoordinates.applyVar((x) -> {
            return
                    665280 * h6 * x.get(0) * t6 + 332640 * h6 * x.get(1) * t5
                            + -11975040 * h7 * x.get(0) * t5 + 151200 * h6 * x.get(2) * t4 + -4989600 * h7 * x.get(1) * t4
                            + 94802400 * h8 * x.get(0) * t4 + 60480 * h6 * x.get(3) * t3 + -1814400 * h7 * x.get(2) * t3
                            + 31600800 * h8 * x.get(1) * t3 + -419126400 * h9 * x.get(0) * t3 + 20160 * h6 * x.get(4) * t2
                            + -544320 * h7 * x.get(3) * t2 + 8618400 * h8 * x.get(2) * t2 + -104781600 * h9 * x.get(1) * t2 + 1084739040 * h10 * x.get(0) * t2 + 5040 * h6 * x.get(5) * t
                            + -120960 * h7 * x.get(4) * t + 1723680 * h8 * x.get(3) * t + -19051200 * h9 * x.get(2) * t + 180789840 * h10 * x.get(1) * t + -1550767680 * h11 * x.get(0) * t + 720 * h6 * x.get(6)
                            + -15120 * h7 * x.get(5) + 191520 * h8 * x.get(4) + -1905120 * h9 * x.get(3) + 16435440 * h10 * x.get(2) + -129230640 * h11 * x.get(1) + 953029440 * h12 * x.get(0);
        }, allPoints, result[6], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
                segment.get(5), segment.get(6));

        // result[7] uses coefficients 0…5. Literals above the int range, such as 3869933760.0,
        // must stay written as doubles or the code will not compile. Smaller literals are int, but
        // each product starts with the literal times a double power of h, so no int arithmetic
        // overflows.
        MutableCoordinates.applyVar((x) -> {
            return
                    3991680 * h7 * x.get(0) * t5 + 1663200 * h7 * x.get(1) * t4
                            + -69854400 * h8 * x.get(0) * t4 + 604800 * h7 * x.get(2) * t3
                            + -23284800 * h8 * x.get(1) * t3 + 512265600 * h9 * x.get(0) * t3 + 181440 * h7 * x.get(3) * t2
                            + -6350400 * h8 * x.get(2) * t2 + 128066400 * h9 * x.get(1) * t2 + -1955923200 * h10 * x.get(0) * t2
                            + 40320 * h7 * x.get(4) * t
                            + -1270080 * h8 * x.get(3) * t + 23284800 * h9 * x.get(2) * t + -325987200 * h10 * x.get(1) * t + 3869933760.0 * h11 * x.get(0) * t + 5040 * h7 * x.get(5)
                            + -141120 * h8 * x.get(4) + 2328480 * h9 * x.get(3) + -29635200 * h10 * x.get(2) + 322494480 * h11 * x.get(1) + -3162075840.0 * h12 * x.get(0);
        }, allPoints, result[7], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
                segment.get(5));

        // result[8] uses coefficients 0…4; 40320·h⁸ = 8!·h⁸ is the share of the t⁸ coefficient.
        MutableCoordinates.applyVar((x) -> {
            return
                    19958400 * h8 * x.get(0) * t4 + 6652800 * h8 * x.get(1) * t3
                            + -319334400 * h9 * x.get(0) * t3 + 1814400 * h8 * x.get(2) * t2 + -79833600 * h9 * x.get(1) * t2
                            + 1995840000 * h10 * x.get(0) * t2 + 362880 * h8 * x.get(3) * t + -14515200 * h9 * x.get(2) * t
                            + 332640000 * h10 * x.get(1) * t + -5748019200.0 * h11 * x.get(0) * t + 40320 * h8 * x.get(4)
                            + -1451520 * h9 * x.get(3) + 30240000 * h10 * x.get(2) + -479001600 * h11 * x.get(1) + 6411968640.0 * h12 * x.get(0);
        }, allPoints, result[8], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4));

        // result[9] uses coefficients 0…3; 362880 = 9! multiplies h⁹ and the t⁹ coefficient.
        MutableCoordinates.applyVar((x) -> {
            return
                    79833600 * h9 * x.get(0) * t3 + 19958400 * h9 * x.get(1) * t2
                            + -1077753600 * h10 * x.get(0) * t2 + 3628800 * h9 * x.get(2) * t
                            + -179625600 * h10 * x.get(1) * t + 5029516800.0 * h11 * x.get(0) * t
                            + 362880 * h9 * x.get(3) + -16329600 * h10 * x.get(2)
                            + 419126400 * h11 * x.get(1) + -8083152000.0 * h12 * x.get(0);
        }, allPoints, result[9], segment.get(0), segment.get(1), segment.get(2), segment.get(3));

        // result[10] uses only the three highest coefficients: x = c[0], y = c[1], z = c[2]. z's
        // share is 10!·h¹⁰ = 3628800·h¹⁰, independent of t.
        MutableCoordinates.applyTernary((x, y, z) -> {
            return 239500800 * h10 * x * t2 + 39916800 * h10 * y * t
                    + -2395008000.0 * h11 * x * t + 3628800 * h10 * z + -199584000 * h11 * y + 6187104000.0 * h12 * x;
        }, allPoints, result[10], segment.get(0), segment.get(1), segment.get(2));

        // result[11] combines 11!·h¹¹·c[1] with a t-dependent part and an h¹² part that both come
        // from c[0].
        MutableCoordinates.applyBinary((x, y) -> {
            return 479001600 * h11 * x * t + 39916800 * h11 * y + -2634508800.0 * h12 * x;
        }, allPoints, result[11], segment.get(0), segment.get(1));
        // The twelfth difference is 12!·h¹²·c[0] = 479001600·h¹²·c[0], whatever t is; for h = 1
        // and c[0] = 1 it is 479001600.
        MutableCoordinates.applyUnary(x -> 479001600 * h12 * x, allPoints, result[12], segment.get(0));

        // Returned the same way as in the knot-vector overload, ready for the superclass
        // constructor.
        return Indexable.viewArray(result);

    }
}
