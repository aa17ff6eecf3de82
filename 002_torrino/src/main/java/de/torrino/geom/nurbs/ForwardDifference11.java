/*
 * Builds and holds the twelve differences, orders 0 to 11, that let a degree-11 curve segment be
 * evaluated at equally spaced parameters. The vector is produced either from a knot vector and
 * control polygon, through the point and its first eleven derivatives, or from the twelve
 * power-basis coefficients of the segment. It is then handed with the point access, the parameter
 * and the step to the base class. The coefficients match differences taken backwards from the
 * parameter, d[k] = Σ_i (-1)^i C(k,i) f(t − i·step), so d[1] = f(t) − f(t − step). copy,
 * withStepScaled and transformed each return a new instance built through the plain constructor,
 * and transformed can use any of the five fixed matrices below.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * The "forward difference" algorithm for a b-spline segment of degree 11.
 */
class ForwardDifference11<P extends Coordinates, MP extends MutableCoordinates>
        extends AbstractBasicForwardDifference<P, MP> {

    /**
     * Fixed degree-11 matrix returned by getThreeHalvesBackThenInvertedMatrix. Its entries are
     * listed as one flat sequence in the order the NorthEastTriangleMatrix constructor reads them.
     * Being static final, it is built once when the class loads and the same object is shared by
     * every instance.
     */
    private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
            -1.5, -1.0, 1.0, -1.5, 0.001636505126953125, 0.0012645721435546875, 0.375, 0.0625, 0.0234375, 0.01171875,
            0.0068359375, 0.00439453125, 0.003021240234375, 0.0021820068359375, -1.0, 0.0109100341796875, 0.009273529052734375, 0.5,
            0.125, 0.0625, 0.0390625, 0.02734375, 0.0205078125, 0.01611328125, 0.013092041015625, 0.196380615234375,
            0.1854705810546875, 1.0, 0.5, 0.375, 0.3125, 0.2734375, 0.24609375, 0.2255859375, 0.20947265625, -3.14208984375,
            -3.338470458984375, -1.0, -1.5, -1.875, -2.1875, -2.4609375, -2.70703125, -2.9326171875, 14.6630859375,
            17.80517578125, 1.0, 2.5, 4.375, 6.5625, 9.0234375, 11.73046875, -35.19140625, -49.8544921875, -1.0, -3.5, -7.875,
            -14.4375, -23.4609375, 50.2734375, 85.46484375, 1.0, 4.5, 12.375, 26.8125, -44.6875, -94.9609375, -1.0, -5.5,
            -17.875, 24.375, 69.0625, 1.0, 6.5, -7.5, -31.875, -1.0, 1.0, 8.5, -1.0);

    /**
     * Fixed degree-11 matrix returned by getOneHalfBackThenInvertedMatrix. It is given as one flat
     * entry sequence for the NorthEastTriangleMatrix constructor and is shared by every instance
     * of this class.
     */
    private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
            -0.5, -1.0, 1.0, -0.5, -0.009273529052734375, -0.008008956909179688, -0.125, -0.0625, -0.0390625, -0.02734375,
            -0.0205078125, -0.01611328125, -0.013092041015625, -0.0109100341796875, -1.0, -0.1854705810546875, -0.17619705200195312, -0.5,
            -0.375, -0.3125, -0.2734375, -0.24609375, -0.2255859375, -0.20947265625, -0.196380615234375, 3.338470458984375,
            3.5239410400390625, 1.0, 1.5, 1.875, 2.1875, 2.4609375, 2.70703125, 2.9326171875, 3.14208984375, -17.80517578125,
            -21.143646240234375, -1.0, -2.5, -4.375, -6.5625, -9.0234375, -11.73046875, -14.6630859375, 49.8544921875,
            67.65966796875, 1.0, 3.5, 7.875, 14.4375, 23.4609375, 35.19140625, -85.46484375, -135.3193359375, -1.0, -4.5,
            -12.375, -26.8125, -50.2734375, 94.9609375, 180.42578125, 1.0, 5.5, 17.875, 44.6875, -69.0625, -164.0234375, -1.0,
            -6.5, -24.375, 31.875, 100.9375, 1.0, 7.5, -8.5, -40.375, -1.0, 1.0, 9.5, -1.0);

    /**
     * Fixed degree-11 matrix returned by getOneHalfForwardThenInvertedMatrix. Like the others, it
     * is a single static object created at class load and passed out by reference on every call.
     */
    private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED = new NorthEastTriangleMatrix(
            0.5, -1.0, 1.0, 0.5, 0.17619705200195312, 0.16818809509277344, 0.375, 0.3125, 0.2734375, 0.24609375, 0.2255859375,
            0.20947265625, 0.196380615234375, 0.1854705810546875, -1.0, -3.5239410400390625, -3.7001380920410156, -1.5, -1.875, -2.1875,
            -2.4609375, -2.70703125, -2.9326171875, -3.14208984375, -3.338470458984375, 21.143646240234375, 24.667587280273438, 1.0, 2.5, 4.375,
            6.5625, 9.0234375, 11.73046875, 14.6630859375, 17.80517578125, -67.65966796875, -88.80331420898438, -1.0, -3.5, -7.875, -14.4375,
            -23.4609375, -35.19140625, -49.8544921875, 135.3193359375, 202.97900390625, 1.0, 4.5, 12.375, 26.8125, 50.2734375, 85.46484375,
            -180.42578125, -315.7451171875, -1.0, -5.5, -17.875, -44.6875, -94.9609375, 164.0234375, 344.44921875, 1.0, 6.5, 24.375, 69.0625,
            -100.9375, -264.9609375, -1.0, -7.5, -31.875, 40.375, 141.3125, 1.0, 8.5, -9.5, -49.875, -1.0, 1.0, 10.5, -1.0);

    /**
     * Fixed degree-11 matrix returned by getOneQuarterForwardThenHalfInvertedMatrix. It is one
     * flat entry sequence for the NorthEastTriangleMatrix constructor, shared by all instances.
     */
    private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
            0.25, -0.5, 1.0, 0.25, 0.0485864095389843, 0.045273699797689915, 0.15625, 0.1171875, 0.09521484375, 0.0809326171875,
            0.0708160400390625, 0.06322860717773438, 0.05730092525482178, 0.052525848150253296, -0.5, -0.406066358089447, -0.3990460503846407, -0.5, -0.484375,
            -0.46875, -0.454833984375, -0.442626953125, -0.43187713623046875, -0.422332763671875, -0.4137846827507019, 1.131323665380478,
            1.1939506903290749, 0.25, 0.4375, 0.5859375, 0.708984375, 0.8143310546875, 0.906646728515625, 0.9889640808105469,
            1.0633611679077148, -1.8559331893920898, -2.136745497584343, -0.125, -0.3125, -0.53515625, -0.779296875, -1.03729248046875,
            -1.304534912109375, -1.578073501586914, 2.043858528137207, 2.6135575771331787, 0.0625, 0.203125, 0.423828125, 0.72216796875,
            1.094329833984375, 1.5362167358398438, -1.584136962890625, -2.3006720542907715, -0.03125, -0.125, -0.3076171875, -0.6005859375,
            -1.0213470458984375, 0.8738937377929688, 1.4846820831298828, 0.015625, 0.07421875, 0.21044921875, 0.4632568359375, -0.3380126953125,
            -0.7005729675292969, -0.0078125, -0.04296875, -0.137939453125, 0.0875244140625, 0.236297607421875, 0.00390625, 0.0244140625,
            -0.013671875, -0.05413818359375, -0.001953125, 0.0009765625, 0.007568359375, -0.00048828125);

    /**
     * Fixed degree-11 matrix returned by getOneQuarterBackThenHalfInvertedMatrix. The blank line
     * inside the argument list has no effect; the entries still form one flat sequence for the
     * constructor.
     */
    private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
            -0.25, -0.5, 1.0, -0.25, -0.01165776327252388, -0.010333017446100712, -0.09375, -0.0546875, -0.03759765625, -0.0281982421875,
            -0.0223236083984375, -0.018337249755859375, -0.015472054481506348, -0.013323158025741577, -0.5, -0.060273975133895874, -0.055606717243790627, -0.25,
            -0.171875, -0.1328125, -0.109130859375, -0.0931396484375, -0.08156585693359375, -0.07277297973632812, -0.06584900617599487, 0.34582218527793884,
            0.34343933314085007, 0.25, 0.3125, 0.3359375, 0.345703125, 0.3494873046875, 0.350311279296875, 0.3495597839355469,
            0.34793567657470703,

            -0.7855014801025391, -0.8505113571882248, -0.125, -0.25, -0.36328125, -0.46484375, -0.55633544921875, -0.639404296875,
            -0.7154254913330078, 1.0704317092895508, 1.2862341403961182, 0.0625, 0.171875, 0.314453125, 0.48095703125, 0.665130615234375,
            0.8626480102539062, -0.9734268188476562, -1.3273234367370605, -0.03125, -0.109375, -0.2412109375, -0.42919921875, -0.6735687255859375,
            0.6107101440429688, 0.9733486175537109, 0.015625, 0.06640625, 0.17138671875, 0.3477783203125, -0.26318359375, -0.5113334655761719,
            -0.0078125, -0.0390625, -0.115478515625, 0.0748291015625, 0.189239501953125, 0.00390625, 0.0224609375, -0.0126953125,
            -0.04705810546875, -0.001953125, 0.0009765625, 0.007080078125, -0.00048828125);


    /**
     * Starts stepping at parameter on the B-spline given by knotVector and controlPolygon. The
     * vector is built by the static makeVector, which throws IllegalArgumentException when the
     * knot vector's degree is not 11, so such a call never reaches the base class.
     */
    ForwardDifference11(
            @NotNull KnotVector knotVector,
            @NotNull ControlPolygon<P, MP, ?, ?, ?> controlPolygon,
            double parameter, double step) {
        // The argument list is evaluated before super runs, so the base class receives a complete
        // twelve-entry vector together with the polygon's own point access.
        super(controlPolygon.getPointAccess(), parameter, step, makeVector(knotVector, controlPolygon, parameter, step));
    }

    /**
     * Starts stepping at parameter on a segment given by power-basis coefficients. The matching
     * makeVector overload rejects any segment whose degree is not 11.
     */
    ForwardDifference11(
            @NotNull PowerBasisSegment<P, MP, ?, ?, ?> segment,
            double parameter, double step) {
        // The differences come from the segment's coefficients directly, so no derivative
        // evaluation is needed on this path.
        super(segment.getPointAccess(), parameter, step, makeVector(segment, parameter, step));
    }

    /**
     * Wraps a ready-made difference vector without recomputing it; copy, withStepScaled and
     * transformed all build their results here. withStepScaled later reads indices 0 through 11,
     * so the vector needs twelve entries matching pointAccess.
     */
    ForwardDifference11(
            @NotNull PointAccess<P, MP, ?, ?, ?> pointAccess,
            double parameter, double step,
            @NotNull Indexable<MP> differences) {
        // The parameter and step are stored as given, so the caller must pass the step the
        // differences were actually built with. Otherwise later steps land on the wrong points.
        super(pointAccess, parameter, step, differences);
    }

    @Override
    @NotNull
    public ForwardDifference11<P, MP> copy() {
        // Creates a new instance at the current parameter and step size. Its vector comes from
        // fromImmutable over the present differences, and the point access is shared.
        return new ForwardDifference11<P, MP>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
    }

    @Override
    public int getDegree() {
        // Eleven is the order of the highest difference. It matches the twelve-entry arrays and
        // the degree checks in both makeVector overloads.
        return 11;
    }

    /**
     * Produces a new instance whose step is stepSize·scaleFactor at the same parameter. Each
     * difference d[k] is first turned back into the step-scaled derivative step^k·f^(k), written
     * as d[k] plus a fixed combination of d[k+1..11]. That value is multiplied by scaleFactor^k,
     * and the same combination of the already rescaled higher differences is subtracted. This
     * instance is only read. With scaleFactor 0, every difference above d[0] comes out zero.
     */
    @Override
    @NotNull
    public ForwardDifference11<P, MP> withStepScaled(double scaleFactor) {
        // A separate zeroed array receives the results, so the old differences stay intact while
        // the lower orders still need them.
        final MP[] d = pointAccess.makeZeroedMutPointArray(12);
        // Order k needs scaleFactor^k because step^k·f^(k) grows with the k-th power of the step.
        // For example, scaleFactor 0.5 gives sf11 = 1/2048.
        final double sf2 = scaleFactor * scaleFactor;
        final double sf3 = sf2 * scaleFactor;
        final double sf4 = sf3 * scaleFactor;
        final double sf5 = sf4 * scaleFactor;
        final double sf6 = sf5 * scaleFactor;
        final double sf7 = sf6 * scaleFactor;
        final double sf8 = sf7 * scaleFactor;
        final double sf9 = sf8 * scaleFactor;
        final double sf10 = sf9 * scaleFactor;
        final double sf11 = sf10 * scaleFactor;

        // the differences are rebuilt from the highest order downwards, each using the already rescaled higher ones
        d[0].setFrom(differences.get(0));
        // A degree-11 polynomial has a constant top difference, d[11] = step^11·f^(11), so it only
        // needs scaling by sf11. Halving the step divides it by 2048.
        MutableCoordinates.applyUnary(x1 -> sf11 * x1,
                pointAccess.getAllCoordinates(), d[11], differences.get(11));

        // From d[10] = s^10·f^(10) − 5·s^11·f^(11) and d[11] = s^11·f^(11), it follows that
        // s^10·f^(10) = d[10] + 5·d[11]. That value is scaled by sf10, and 5 times the new d[11]
        // is subtracted. The argument order is old d[10], old d[11], new d[11].
        MutableCoordinates.applyTernary((x1, x2, x3) -> sf10 * (x1 - (-5.) * x2) + (-5.) * x3,
                pointAccess.getAllCoordinates(), d[10], differences.get(10), differences.get(11), d[11]);

        // applyVar passes its sources in order, so x.get(0) is the old d[9], x.get(1) and x.get(2)
        // are the old d[10] and d[11], and x.get(3) and x.get(4) are the new d[10] and d[11].
        MutableCoordinates.applyVar((x) -> {
            final double x1 = x.get(0);
            final double x2 = x.get(1);
            final double x3 = x.get(2);
            final double x4 = x.get(3);
            // s^9·f^(9) = d[9] + 4.5·d[10] + 12·d[11]. Worked: makeVector gives d[9] = s^9·f9 −
            // 4.5·s^10·f10 + 10.5·s^11·f11. Substituting s^10·f10 = d[10] + 5·d[11] leaves 4.5·5 −
            // 10.5 = 12 on d[11].
            return sf9 * (x1 - ((-12.) * x3 + (-4.5) * x2)) + (-12.) * x.get(4) + (-4.5) * x4;
        }, pointAccess.getAllCoordinates(), d[9], differences.get(9), differences.get(10), differences.get(11), d[10], d[11]);

        // x.get(0) is the old d[8], x.get(1..3) are the old d[9], d[10] and d[11], and x.get(4..6)
        // are the same orders already rescaled.
        MutableCoordinates.applyVar((x) -> {
            final double x1 = x.get(0);
            final double x2 = x.get(1);
            final double x3 = x.get(2);
            final double x4 = x.get(3);
            final double x5 = x.get(4);
            final double x6 = x.get(5);
            // The weights 4.0, 9.667 and 18.333 belong to d[9], d[10] and d[11]. The same weights
            // appear inside the bracket on old values and outside it on new ones.
            return sf8 * (x1 - (-18.333333333333332 * x4 + -9.666666666666666 * x3 + -4.0 * x2)) + -18.333333333333332 * x.get(6) + -9.666666666666666 * x6 + -4.0 * x5;
        }, pointAccess.getAllCoordinates(), d[8], differences.get(8), differences.get(9), differences.get(10), differences.get(11), d[9], d[10], d[11]);

        // The layout is the same: x.get(0) is the old d[7], x.get(1..4) are the old d[8] to d[11],
        // and x.get(5..8) are the new d[8] to d[11].
        MutableCoordinates.applyVar((x) -> {
            final double x1 = x.get(0);
            final double x2 = x.get(1);
            final double x3 = x.get(2);
            final double x4 = x.get(3);
            final double x5 = x.get(4);
            final double x6 = x.get(5);
            final double x7 = x.get(6);
            final double x8 = x.get(7);
            // The weights 3.5, 7.583, 13.125 and 19.921 pair with d[8], d[9], d[10] and d[11]. The
            // first weight is always order/2, here 7/2, from the first term of the
            // derivative-to-difference series.
            return sf7 * (x1 - (-19.920833333333334 * x5 + -13.125 * x4 + -7.583333333333333 * x3 + -3.5 * x2)) + -19.920833333333334 * x.get(8) + -13.125 * x8 + -7.583333333333333 * x7 + -3.5 * x6;
        }, pointAccess.getAllCoordinates(), d[7], differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), d[8], d[9], d[10], d[11]);

        // For order 6, x.get(0..5) hold the old d[6] to d[11], and x.get(6..10) hold the new d[7]
        // to d[11].
        MutableCoordinates.applyVar((x) -> {
            final double x1 = x.get(0);
            final double x2 = x.get(1);
            final double x3 = x.get(2);
            final double x4 = x.get(3);
            final double x5 = x.get(4);
            final double x6 = x.get(5);
            final double x7 = x.get(6);
            final double x8 = x.get(7);
            final double x9 = x.get(8);
            final double x10 = x.get(9);
            // The last term reads x.get(10), the new d[11], directly because no local was declared
            // for it. The weights again run from order/2 = 3.0 on d[7] upwards.
            return sf6 * (x1 - (-16.270833333333332 * x6 + -12.554166666666667 * x5 + -9.0 * x4 + -5.75 * x3 + -3.0 * x2)) + -16.270833333333332 * x.get(10) + -12.554166666666667 * x10 + -9.0 * x9 + -5.75 * x8 + -3.0 * x7;
        }, pointAccess.getAllCoordinates(), d[6], differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), d[7], d[8], d[9], d[10], d[11]);

        // For order 5, x.get(0..6) hold the old d[5] to d[11], and x.get(7..12) hold the new d[6]
        // to d[11].
        MutableCoordinates.applyVar((x) -> {
            final double x1 = x.get(0);
            final double x2 = x.get(1);
            final double x3 = x.get(2);
            final double x4 = x.get(3);
            final double x5 = x.get(4);
            final double x6 = x.get(5);
            final double x7 = x.get(6);
            final double x8 = x.get(7);
            final double x9 = x.get(8);
            final double x10 = x.get(9);
            final double x11 = x.get(10);
            final double x12 = x.get(11);
            // x8 through x12 and x.get(12) are the rescaled d[6] to d[11]. They carry the same six
            // weights as the old values inside the bracket, with 2.5 = 5/2 on d[6].
            return sf5 * (x1 - (-10.272156084656086 * x7 + -8.90625 * x6 + -7.423611111111111 * x5 + -5.833333333333333 * x4 + -4.166666666666667 * x3 + -2.5 * x2)) + -10.272156084656086 * x.get(12) + -8.90625 * x12 + -7.423611111111111 * x11 + -5.833333333333333 * x10 + -4.166666666666667 * x9 + -2.5 * x8;
        }, pointAccess.getAllCoordinates(), d[5], differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), d[6], d[7], d[8], d[9], d[10], d[11]);

        // For order 4, x.get(0..7) hold the old d[4] to d[11], and x.get(8..14) hold the new d[5]
        // to d[11].
        MutableCoordinates.applyVar((x) -> {
            final double x1 = x.get(0);
            final double x2 = x.get(1);
            final double x3 = x.get(2);
            final double x4 = x.get(3);
            final double x5 = x.get(4);
            final double x6 = x.get(5);
            final double x7 = x.get(6);
            final double x8 = x.get(7);
            final double x9 = x.get(8);
            final double x10 = x.get(9);
            final double x11 = x.get(10);
            final double x12 = x.get(11);
            final double x13 = x.get(12);
            final double x14 = x.get(13);
            // Seven weights pair with d[5] to d[11], starting at 2.0 = 4/2. Getting an index wrong
            // here would mix old and new values and break the identity with the sf4 scaling.
            return sf4 * (x1 - (-5.056216931216931 * x8 + -4.786243386243386 * x7 + -4.45 * x6 + -4.029166666666667 * x5 + -3.5 * x4 + -2.8333333333333335 * x3 + -2.0 * x2)) + -5.056216931216931 * x.get(14) + -4.786243386243386 * x14 + -4.45 * x13 + -4.029166666666667 * x12 + -3.5 * x11 + -2.8333333333333335 * x10 + -2.0 * x9;
        }, pointAccess.getAllCoordinates(), d[4], differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), d[5], d[6], d[7], d[8], d[9], d[10], d[11]);

        // For order 3, x.get(0..8) hold the old d[3] to d[11], and x.get(9..16) hold the new d[4]
        // to d[11].
        MutableCoordinates.applyVar((x) -> {
            final double x1 = x.get(0);
            final double x2 = x.get(1);
            final double x3 = x.get(2);
            final double x4 = x.get(3);
            final double x5 = x.get(4);
            final double x6 = x.get(5);
            final double x7 = x.get(6);
            final double x8 = x.get(7);
            final double x9 = x.get(8);
            final double x10 = x.get(9);
            final double x11 = x.get(10);
            final double x12 = x.get(11);
            final double x13 = x.get(12);
            final double x14 = x.get(13);
            final double x15 = x.get(14);
            final double x16 = x.get(15);
            // The eight weights start at 1.5 = 3/2 on d[4]. The bracket recovers s^3·f''' from the
            // old differences before it is scaled by sf3.
            return sf3 * (x1 - (-1.9170238095238095 * x9 + -1.9389880952380953 * x8 + -1.9531084656084656 * x7 + -1.9541666666666666 * x6 + -1.9333333333333333 * x5 + -1.875 * x4 + -1.75 * x3 + -1.5 * x2)) + -1.9170238095238095 * x.get(16) + -1.9389880952380953 * x16 + -1.9531084656084656 * x15 + -1.9541666666666666 * x14 + -1.9333333333333333 * x13 + -1.875 * x12 + -1.75 * x11 + -1.5 * x10;
        }, pointAccess.getAllCoordinates(), d[3], differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), d[4], d[5], d[6], d[7], d[8], d[9], d[10], d[11]);

        // For order 2, x.get(0..9) hold the old d[2] to d[11], and x.get(10..18) hold the new d[3]
        // to d[11].
        MutableCoordinates.applyVar((x) -> {
            final double x1 = x.get(0);
            final double x2 = x.get(1);
            final double x3 = x.get(2);
            final double x4 = x.get(3);
            final double x5 = x.get(4);
            final double x6 = x.get(5);
            final double x7 = x.get(6);
            final double x8 = x.get(7);
            final double x9 = x.get(8);
            final double x10 = x.get(9);
            final double x11 = x.get(10);
            final double x12 = x.get(11);
            final double x13 = x.get(12);
            final double x14 = x.get(13);
            final double x15 = x.get(14);
            final double x16 = x.get(15);
            final double x17 = x.get(16);
            final double x18 = x.get(17);
            // The bracket equals s^2·f'' = d[2] + d[3] + (11/12)·d[4] + (5/6)·d[5] + …. This is
            // the square of the series used for d[1], which is why the leading weight is 1.0.
            return sf2 * (x1 - (-0.5325396825396825 * x10 + -0.5657936507936508 * x9 + -0.6039682539682539 * x8 + -0.6482142857142857 * x7 + -0.7 * x6 + -0.7611111111111111 * x5 + -0.8333333333333334 * x4 + -0.9166666666666666 * x3 + -1.0 * x2)) + -0.5325396825396825 * x.get(18) + -0.5657936507936508 * x18 + -0.6039682539682539 * x17 + -0.6482142857142857 * x16 + -0.7 * x15 + -0.7611111111111111 * x14 + -0.8333333333333334 * x13 + -0.9166666666666666 * x12 + -1.0 * x11;
        }, pointAccess.getAllCoordinates(), d[2], differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), d[3], d[4], d[5], d[6], d[7], d[8], d[9], d[10], d[11]);

        // For order 1, x.get(0..10) hold the old d[1] to d[11], and x.get(11..20) hold the new
        // d[2] to d[11]. This is the last step because it depends on every other rescaled
        // difference.
        MutableCoordinates.applyVar((x) -> {
            final double x1 = x.get(0);
            final double x2 = x.get(1);
            final double x3 = x.get(2);
            final double x4 = x.get(3);
            final double x5 = x.get(4);
            final double x6 = x.get(5);
            final double x7 = x.get(6);
            final double x8 = x.get(7);
            final double x9 = x.get(8);
            final double x10 = x.get(9);
            final double x11 = x.get(10);
            final double x12 = x.get(11);
            final double x13 = x.get(12);
            final double x14 = x.get(13);
            final double x15 = x.get(14);
            final double x16 = x.get(15);
            final double x17 = x.get(16);
            final double x18 = x.get(17);
            final double x19 = x.get(18);
            final double x20 = x.get(19);
            // The weights 1/2, 1/3, …, 1/11 give s·f' = d[1] + d[2]/2 + d[3]/3 + … + d[11]/11. A
            // single factor of scaleFactor turns that into the new step times f'.
            return scaleFactor * (x1 - (-0.09090909090909091 * x11 + -0.1 * x10 + -0.1111111111111111 * x9 + -0.125 * x8 + -0.14285714285714285 * x7 + -0.16666666666666666 * x6 + -0.2 * x5 + -0.25 * x4 + -0.3333333333333333 * x3 + -0.5 * x2)) + -0.09090909090909091 * x.get(20) + -0.1 * x20 + -0.1111111111111111 * x19 + -0.125 * x18 + -0.14285714285714285 * x17 + -0.16666666666666666 * x16 + -0.2 * x15 + -0.25 * x14 + -0.3333333333333333 * x13 + -0.5 * x12;
        }, pointAccess.getAllCoordinates(), d[1], differences.get(1), differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), d[2], d[3], d[4], d[5], d[6], d[7], d[8], d[9], d[10], d[11]);

        // The parameter is unchanged and only the step is multiplied; for example, step 0.01 with
        // scaleFactor 0.5 becomes 0.005. d[0] was copied unchanged because the point at the
        // parameter does not depend on the step.
        return new ForwardDifference11<P, MP>(pointAccess, parameter, stepSize * scaleFactor, Indexable.viewArray(d));
    }

    /**
     * Applies matrix to the whole state at once: parameter and step through
     * transformParameterAndStep, and the difference vector through transform. The result is a new
     * instance on the same point access.
     */
    @Override
    @NotNull
    public ForwardDifference11<P, MP> transformed(@NotNull NorthEastTriangleMatrix matrix) {
        // first is taken as the new parameter and second as the new step. Both come from the same
        // matrix, so they stay consistent with the transformed differences.
        final DoublePair doublePair = matrix.transformParameterAndStep(parameter, stepSize);
        // The current differences are only passed to matrix.transform, and its result becomes the
        // vector of the new instance.
        return new ForwardDifference11<P, MP>(pointAccess, doublePair.first, doublePair.second, matrix.transform(pointAccess, differences));
    }

    /**
     * Each of these five getters returns its shared static matrix and creates nothing per call. A
     * caller can pass the result straight to transformed.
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
     * Builds the vector from a B-spline at parameter. The point and its derivatives up to order 11
     * are evaluated once, and each d[k] is formed as a step-power-weighted combination of
     * derivatives k to 11. The result is returned as a view over the filled array.
     */
    @NotNull
    static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(
            @NotNull KnotVector knotVector,
            @NotNull ControlPolygon<?, RMP, ?, ?, ?> controlPolygon,
            double parameter, double stepSize) {
        // The fixed coefficients below hold only for degree 11, so any other degree is rejected
        // before work starts.
        if (knotVector.getDegree() != 11)
            throw new IllegalArgumentException("Only for knot vectors with degree 11!");
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = controlPolygon.getPointAccess();
        // The scalar lambdas below are applied over these coordinates, one coordinate at a time.
        final Indexable<Coordinate> p = pointAccess.getAllCoordinates();
        // Twelve entries, one per order 0 to 11. They are zeroed, and every entry is overwritten
        // below.
        final RMP[] d = pointAccess.makeZeroedMutPointArray(12);
        // d.length − 1 requests derivatives up to order 11. getCoordinates(j) is read as
        // derivative order j and getPoint() as order 0.
        final ControlPolygon.PointAndDerivatives pointAndDerivatives =
                ControlPolygon.calcPointAndDerivatives(knotVector, controlPolygon, parameter, d.length - 1);
        // Order k multiplies derivative j by s^j. For example, with step 0.1, the term on f^(11)
        // in d[11] is scaled by 1e-11.
        final double s1 = stepSize;
        final double s2 = s1 * s1;
        final double s3 = s2 * s1;
        final double s4 = s3 * s1;
        final double s5 = s4 * s1;
        final double s6 = s5 * s1;
        final double s7 = s6 * s1;
        final double s8 = s7 * s1;
        final double s9 = s8 * s1;
        final double s10 = s9 * s1;
        final double s11 = s10 * s1;

        // initial forward differences from the point and its derivatives at the parameter
        d[0].setFrom(pointAndDerivatives.getPoint());
        // d[1] = Σ_{j=1..11} (−1)^(j+1)·s^j/j!·f^(j), with x.get(i) being derivative i+1. The
        // weights are 1, 1/2, 1/6, 1/24, …, and 2.505e-8 = 1/11!. The terms are listed out of
        // order, but all eleven are present.
        MutableCoordinates.applyVar((x) -> -2.755731922398589e-07 * s10 * x.get(9) + 2.7557319223985893e-06 * s9 * x.get(8) + -2.48015873015873e-05 * s8 * x.get(7) + 0.0001984126984126984 * s7 * x.get(6) + -0.001388888888888889 * s6 * x.get(5) + 0.008333333333333333 * s5 * x.get(4) + -0.041666666666666664 * s4 * x.get(3) + 0.16666666666666666 * s3 * x.get(2) + 2.505210838544172e-08 * s11 * x.get(10) + -0.5 * s2 * x.get(1) + s1 * x.get(0), p, d[1], pointAndDerivatives.getCoordinates(1), pointAndDerivatives.getCoordinates(2), pointAndDerivatives.getCoordinates(3), pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8), pointAndDerivatives.getCoordinates(9), pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // d[2] takes derivatives 2 to 11, with x.get(i) being order i+2. Its weights come from
        // squaring the d[1] series. Worked: the s^4 weight is 1/4 + 1/3 = 7/12 ≈ 0.5833, and the
        // s^5 weight is −(1/12 + 1/6) = −0.25.
        MutableCoordinates.applyVar((x) -> -5.1256613756613754e-05 * s11 * x.get(9) + 0.0002816358024691358 * s10 * x.get(8) + -0.0014054232804232803 * s9 * x.get(7) + 0.006299603174603175 * s8 * x.get(6) + -0.025 * s7 * x.get(5) + 0.08611111111111111 * s6 * x.get(4) + -0.25 * s5 * x.get(3) + 0.5833333333333334 * s4 * x.get(2) + -1.0 * s3 * x.get(1) + s2 * x.get(0), p, d[2], pointAndDerivatives.getCoordinates(2), pointAndDerivatives.getCoordinates(3), pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8), pointAndDerivatives.getCoordinates(9), pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // d[3] takes derivatives 3 to 11. The s^4 weight −1.5 is 3 times −1/2, the first-order
        // correction that appears for every order as −k/2.
        MutableCoordinates.applyVar((x) -> 0.004284060846560847 * s11 * x.get(8) + -0.015426587301587302 * s10 * x.get(7) + 0.05001653439153439 * s9 * x.get(6) + -0.14375 * s8 * x.get(5) + 0.35833333333333334 * s7 * x.get(4) + -0.75 * s6 * x.get(3) + 1.25 * s5 * x.get(2) + -1.5 * s4 * x.get(1) + s3 * x.get(0), p, d[3], pointAndDerivatives.getCoordinates(3), pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8), pointAndDerivatives.getCoordinates(9), pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // d[4] takes derivatives 4 to 11; following the −k/2 rule, the s^5 weight is −4/2 = −2.0.
        MutableCoordinates.applyVar((x) -> -0.08763227513227513 * s11 * x.get(7) + 0.22556216931216932 * s10 * x.get(6) + -0.5138888888888888 * s9 * x.get(5) + 1.0125 * s8 * x.get(4) + -1.6666666666666667 * s7 * x.get(3) + 2.1666666666666665 * s6 * x.get(2) + -2.0 * s5 * x.get(1) + s4 * x.get(0), p, d[4], pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8), pointAndDerivatives.getCoordinates(9), pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // d[5] takes derivatives 5 to 11; the s^6 weight is −5/2 = −2.5, and seven terms remain.
        MutableCoordinates.applyVar((x) -> 0.7417328042328042 * s11 * x.get(6) + -1.40625 * s10 * x.get(5) + 2.298611111111111 * s9 * x.get(4) + -3.125 * s8 * x.get(3) + 3.3333333333333335 * s7 * x.get(2) + -2.5 * s6 * x.get(1) + s5 * x.get(0), p, d[5], pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8), pointAndDerivatives.getCoordinates(9), pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // d[6] takes derivatives 6 to 11, with −3.0 = −6/2 on s^7·f^(7).
        MutableCoordinates.applyVar((x) -> -3.2375 * s11 * x.get(5) + 4.529166666666667 * s10 * x.get(4) + -5.25 * s9 * x.get(3) + 4.75 * s8 * x.get(2) + -3.0 * s7 * x.get(1) + s6 * x.get(0), p, d[6], pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8), pointAndDerivatives.getCoordinates(9), pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // d[7] takes derivatives 7 to 11, with −3.5 = −7/2 on s^8·f^(8).
        MutableCoordinates.applyVar((x) -> 8.079166666666667 * s11 * x.get(4) + -8.166666666666666 * s10 * x.get(3) + 6.416666666666667 * s9 * x.get(2) + -3.5 * s8 * x.get(1) + s7 * x.get(0), p, d[7], pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8), pointAndDerivatives.getCoordinates(9), pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // d[8] takes derivatives 8 to 11, with −4.0 = −8/2 on s^9·f^(9).
        MutableCoordinates.applyVar((x) -> -12.0 * s11 * x.get(3) + 8.333333333333334 * s10 * x.get(2) + -4.0 * s9 * x.get(1) + s8 * x.get(0), p, d[8], pointAndDerivatives.getCoordinates(8), pointAndDerivatives.getCoordinates(9), pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // d[9] = s^9·f9 − 4.5·s^10·f10 + 10.5·s^11·f11. Worked: −4.5 = −9/2, and 10.5 = 9·(1/6) +
        // C(9,2)·(1/4) = 1.5 + 9.
        MutableCoordinates.applyTernary((x, y, z) -> s9 * x + 10.5 * s11 * z + -4.5 * s10 * y,
                p, d[9], pointAndDerivatives.getCoordinates(9), pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // d[10] = s^10·f10 − 5·s^11·f11, where −5 = −10/2. withStepScaled inverts exactly this
        // relation for order 10.
        MutableCoordinates.applyBinary((x, y) -> -5.0 * s11 * y + s10 * x, p, d[10], pointAndDerivatives.getCoordinates(10), pointAndDerivatives.getCoordinates(11));

        // Only f^(11) contributes to d[11]. Higher derivatives of a degree-11 curve vanish, so
        // this entry stays the same at every parameter.
        MutableCoordinates.applyUnary((x) -> s11 * x, p, d[11], pointAndDerivatives.getCoordinates(11));

        // The array is returned as an Indexable view; the constructors hand it straight to the
        // base class.
        return Indexable.viewArray(d);
    }

    /**
     * Builds the vector from power-basis coefficients, where coefficient i multiplies
     * parameter^(11−i). Each d[k] is the k-th backward difference of that polynomial expanded in
     * powers of parameter and step. The coefficients of degree below k cancel and are left out of
     * the call.
     */
    @NotNull
    static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(
            @NotNull PowerBasisSegment<?, RMP, ?, ?, ?> powerBasisSegment,
            double parameter, double stepSize) {
        // The expansions below are written out for degree 11 only, so any other degree throws
        // before any array is made.
        if (powerBasisSegment.getDegree() != 11)
            throw new IllegalArgumentException("Only for power basis segments with degree 11!");
        final PointAccess<?, RMP, ?, ?, ?> pointAccess = powerBasisSegment.getPointAccess();
        final Indexable<Coordinate> p = pointAccess.getAllCoordinates();
        // Twelve zeroed entries, one per order 0 to 11, each filled by exactly one apply call
        // below.
        final RMP[] d = pointAccess.makeZeroedMutPointArray(12);
        // Powers of step and parameter are built together by repeated multiplication. s_k = step^k
        // and p_k = parameter^k, up to k = 11.
        final double s1 = stepSize;
        final double s2 = s1 * s1;
        final double p1 = parameter;
        final double p2 = p1 * p1;
        final double s3 = s2 * s1;
        final double p3 = p2 * p1;
        final double s4 = s3 * s1;
        final double p4 = p3 * p1;
        final double s5 = s4 * s1;
        final double p5 = p4 * p1;
        final double s6 = s5 * s1;
        final double p6 = p5 * p1;
        final double s7 = s6 * s1;
        final double p7 = p6 * p1;
        final double s8 = s7 * s1;
        final double p8 = p7 * p1;
        final double s9 = s8 * s1;
        final double p9 = p8 * p1;
        final double s10 = s9 * s1;
        final double p10 = p9 * p1;
        final double s11 = s10 * s1;
        // d[0] evaluates the polynomial term by term: get(0) pairs with p11, and get(11) is the
        // constant. For example, parameter 2 makes the get(0) term 2048 times that coefficient.
        final double p11 = p10 * p1;

        // initial forward differences from the power basis coefficients
        MutableCoordinates.applyVar((x) ->
                        x.get(0) * p11 +
                                x.get(1) * p10 +
                                x.get(2) * p9 +
                                x.get(3) * p8 +
                                x.get(4) * p7 +
                                x.get(5) * p6 +
                                x.get(6) * p5 +
                                x.get(7) * p4 +
                                x.get(8) * p3 +
                                x.get(9) * p2 +
                                x.get(10) * p1 +
                                x.get(11), p, d[0],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2),
                powerBasisSegment.get(3),
                powerBasisSegment.get(4),
                powerBasisSegment.get(5),
                powerBasisSegment.get(6),
                powerBasisSegment.get(7),
                powerBasisSegment.get(8),
                powerBasisSegment.get(9),
                powerBasisSegment.get(10),
                powerBasisSegment.get(11));

        // d[1] = f(t) − f(t−s) with the terms expanded, so the constant get(11) cancels and only
        // get(0..10) are passed. Worked for the t^11 term: 11·s·t^10 − 55·s^2·t^9 + … − 11·s^10·t
        // + s^11. The lower-degree terms follow the same binomial pattern, ending with get(10)·s.
        MutableCoordinates.applyVar((x) ->
                        11. * s1 * x.get(0) * p10 +
                                10. * s1 * x.get(1) * p9 +
                                -55. * s2 * x.get(0) * p9 +
                                9. * s1 * x.get(2) * p8 +
                                -45. * s2 * x.get(1) * p8 +
                                165. * s3 * x.get(0) * p8 +
                                8. * s1 * x.get(3) * p7 +
                                -36. * s2 * x.get(2) * p7 +
                                120. * s3 * x.get(1) * p7 +
                                -330. * s4 * x.get(0) * p7 +
                                7. * s1 * x.get(4) * p6 +
                                -28. * s2 * x.get(3) * p6 +
                                84. * s3 * x.get(2) * p6 +
                                -210. * s4 * x.get(1) * p6 +
                                462. * s5 * x.get(0) * p6 +
                                6. * s1 * x.get(5) * p5 +
                                -21. * s2 * x.get(4) * p5 +
                                56. * s3 * x.get(3) * p5 +
                                -126. * s4 * x.get(2) * p5 +
                                252. * s5 * x.get(1) * p5 +
                                -462. * s6 * x.get(0) * p5 +
                                5. * s1 * x.get(6) * p4 +
                                -15. * s2 * x.get(5) * p4 +
                                35. * s3 * x.get(4) * p4 +
                                -70. * s4 * x.get(3) * p4 +
                                126. * s5 * x.get(2) * p4 +
                                -210. * s6 * x.get(1) * p4 +
                                330. * s7 * x.get(0) * p4 +
                                4. * s1 * x.get(7) * p3 +
                                -10. * s2 * x.get(6) * p3 +
                                20. * s3 * x.get(5) * p3 +
                                -35. * s4 * x.get(4) * p3 +
                                56. * s5 * x.get(3) * p3 +
                                -84. * s6 * x.get(2) * p3 +
                                120. * s7 * x.get(1) * p3 +
                                -165. * s8 * x.get(0) * p3 +
                                3. * s1 * x.get(8) * p2 +
                                -6. * s2 * x.get(7) * p2 +
                                10. * s3 * x.get(6) * p2 +
                                -15. * s4 * x.get(5) * p2 +
                                21. * s5 * x.get(4) * p2 +
                                -28. * s6 * x.get(3) * p2 +
                                36. * s7 * x.get(2) * p2 +
                                -45. * s8 * x.get(1) * p2 +
                                55. * s9 * x.get(0) * p2 +
                                2. * s1 * x.get(9) * p1 +
                                -3. * s2 * x.get(8) * p1 +
                                4. * s3 * x.get(7) * p1 +
                                -5. * s4 * x.get(6) * p1 +
                                6. * s5 * x.get(5) * p1 +
                                -7. * s6 * x.get(4) * p1 +
                                8. * s7 * x.get(3) * p1 +
                                -9. * s8 * x.get(2) * p1 +
                                10. * s9 * x.get(1) * p1 +
                                -11. * s10 * x.get(0) * p1 +
                                -1. * x.get(9) * s2 +
                                x.get(8) * s3 +
                                -1. * x.get(7) * s4 +
                                x.get(6) * s5 +
                                -1. * x.get(5) * s6 +
                                x.get(4) * s7 +
                                -1. * x.get(3) * s8 +
                                x.get(2) * s9 +
                                x.get(10) * s1 +
                                -1. * x.get(1) * s10 +
                                x.get(0) * s11, p, d[1],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2),
                powerBasisSegment.get(3),
                powerBasisSegment.get(4),
                powerBasisSegment.get(5),
                powerBasisSegment.get(6),
                powerBasisSegment.get(7),
                powerBasisSegment.get(8),
                powerBasisSegment.get(9),
                powerBasisSegment.get(10));

        // d[2] drops the constant and linear coefficients, so get(0..9) are passed. Worked at t =
        // 0: t^2 gives 2·s^2, and t^11 gives 0 − 2(−s)^11 + (−2s)^11 = 2s^11 − 2048s^11 =
        // −2046·s^11.
        MutableCoordinates.applyVar((x) ->
                        110. * s2 * x.get(0) * p9 +
                                90. * s2 * x.get(1) * p8 +
                                -990. * s3 * x.get(0) * p8 +
                                72. * s2 * x.get(2) * p7 +
                                -720. * s3 * x.get(1) * p7 +
                                4620. * s4 * x.get(0) * p7 +
                                56. * s2 * x.get(3) * p6 +
                                -504. * s3 * x.get(2) * p6 +
                                2940. * s4 * x.get(1) * p6 +
                                -13860. * s5 * x.get(0) * p6 +
                                42. * s2 * x.get(4) * p5 +
                                -336. * s3 * x.get(3) * p5 +
                                1764. * s4 * x.get(2) * p5 +
                                -7560. * s5 * x.get(1) * p5 +
                                28644. * s6 * x.get(0) * p5 +
                                30. * s2 * x.get(5) * p4 +
                                -210. * s3 * x.get(4) * p4 +
                                980. * s4 * x.get(3) * p4 +
                                -3780. * s5 * x.get(2) * p4 +
                                13020. * s6 * x.get(1) * p4 +
                                -41580. * s7 * x.get(0) * p4 +
                                20. * s2 * x.get(6) * p3 +
                                -120. * s3 * x.get(5) * p3 +
                                490. * s4 * x.get(4) * p3 +
                                -1680. * s5 * x.get(3) * p3 +
                                5208. * s6 * x.get(2) * p3 +
                                -15120. * s7 * x.get(1) * p3 +
                                41910. * s8 * x.get(0) * p3 +
                                12. * s2 * x.get(7) * p2 +
                                -60. * s3 * x.get(6) * p2 +
                                210. * s4 * x.get(5) * p2 +
                                -630. * s5 * x.get(4) * p2 +
                                1736. * s6 * x.get(3) * p2 +
                                -4536. * s7 * x.get(2) * p2 +
                                11430. * s8 * x.get(1) * p2 +
                                -28050. * s9 * x.get(0) * p2 +
                                6. * s2 * x.get(8) * p1 +
                                -24. * s3 * x.get(7) * p1 +
                                70. * s4 * x.get(6) * p1 +
                                -180. * s5 * x.get(5) * p1 +
                                434. * s6 * x.get(4) * p1 +
                                -1008. * s7 * x.get(3) * p1 +
                                2286. * s8 * x.get(2) * p1 +
                                -5100. * s9 * x.get(1) * p1 +
                                11242. * s10 * x.get(0) * p1 +
                                2. * s2 * x.get(9) +
                                -6. * s3 * x.get(8) +
                                14. * s4 * x.get(7) +
                                -30. * s5 * x.get(6) +
                                62. * s6 * x.get(5) +
                                -126. * s7 * x.get(4) +
                                254. * s8 * x.get(3) +
                                -510. * s9 * x.get(2) +
                                1022. * s10 * x.get(1) +
                                -2046. * s11 * x.get(0), p, d[2],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2),
                powerBasisSegment.get(3),
                powerBasisSegment.get(4),
                powerBasisSegment.get(5),
                powerBasisSegment.get(6),
                powerBasisSegment.get(7),
                powerBasisSegment.get(8),
                powerBasisSegment.get(9));

        // d[3] uses get(0..8). Worked at t = 0: t^3 gives 6·s^3 = 3!·s^3, and t^11 gives 0 + 3s^11
        // − 3·2048·s^11 + 177147·s^11 = 171006·s^11.
        MutableCoordinates.applyVar((x) ->
                        990. * s3 * x.get(0) * p8 +
                                720. * s3 * x.get(1) * p7 +
                                -11880. * s4 * x.get(0) * p7 +
                                504. * s3 * x.get(2) * p6 +
                                -7560. * s4 * x.get(1) * p6 +
                                69300. * s5 * x.get(0) * p6 +
                                336. * s3 * x.get(3) * p5 +
                                -4536. * s4 * x.get(2) * p5 +
                                37800. * s5 * x.get(1) * p5 +
                                -249480. * s6 * x.get(0) * p5 +
                                210. * s3 * x.get(4) * p4 +
                                -2520. * s4 * x.get(3) * p4 +
                                18900. * s5 * x.get(2) * p4 +
                                -113400. * s6 * x.get(1) * p4 +
                                595980. * s7 * x.get(0) * p4 +
                                120. * s3 * x.get(5) * p3 +
                                -1260. * s4 * x.get(4) * p3 +
                                8400. * s5 * x.get(3) * p3 +
                                -45360. * s6 * x.get(2) * p3 +
                                216720. * s7 * x.get(1) * p3 +
                                -956340. * s8 * x.get(0) * p3 +
                                60. * s3 * x.get(6) * p2 +
                                -540. * s4 * x.get(5) * p2 +
                                3150. * s5 * x.get(4) * p2 +
                                -15120. * s6 * x.get(3) * p2 +
                                65016. * s7 * x.get(2) * p2 +
                                -260820. * s8 * x.get(1) * p2 +
                                998250. * s9 * x.get(0) * p2 +
                                24. * s3 * x.get(7) * p1 +
                                -180. * s4 * x.get(6) * p1 +
                                900. * s5 * x.get(5) * p1 +
                                -3780. * s6 * x.get(4) * p1 +
                                14448. * s7 * x.get(3) * p1 +
                                -52164. * s8 * x.get(2) * p1 +
                                181500. * s9 * x.get(1) * p1 +
                                -615780. * s10 * x.get(0) * p1 +
                                6. * s3 * x.get(8) +
                                -36. * s4 * x.get(7) +
                                150. * s5 * x.get(6) +
                                -540. * s6 * x.get(5) +
                                1806. * s7 * x.get(4) +
                                -5796. * s8 * x.get(3) +
                                18150. * s9 * x.get(2) +
                                -55980. * s10 * x.get(1) +
                                171006. * s11 * x.get(0), p, d[3],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2),
                powerBasisSegment.get(3),
                powerBasisSegment.get(4),
                powerBasisSegment.get(5),
                powerBasisSegment.get(6),
                powerBasisSegment.get(7),
                powerBasisSegment.get(8));

        // d[4] uses get(0..7), with 24 = 4! on the t^4 coefficient. Worked: t^11 at t = 0 gives
        // −(−4 + 6·2048 − 4·177147 + 4194304)·s^11 = −3498000·s^11.
        MutableCoordinates.applyVar((x) ->
                        7920. * s4 * x.get(0) * p7 +
                                5040. * s4 * x.get(1) * p6 +
                                -110880. * s5 * x.get(0) * p6 +
                                3024. * s4 * x.get(2) * p5 +
                                -60480. * s5 * x.get(1) * p5 +
                                720720. * s6 * x.get(0) * p5 +
                                1680. * s4 * x.get(3) * p4 +
                                -30240. * s5 * x.get(2) * p4 +
                                327600. * s6 * x.get(1) * p4 +
                                -2772000. * s7 * x.get(0) * p4 +
                                840. * s4 * x.get(4) * p3 +
                                -13440. * s5 * x.get(3) * p3 +
                                131040. * s6 * x.get(2) * p3 +
                                -1008000. * s7 * x.get(1) * p3 +
                                6735960. * s8 * x.get(0) * p3 +
                                360. * s4 * x.get(5) * p2 +
                                -5040. * s5 * x.get(4) * p2 +
                                43680. * s6 * x.get(3) * p2 +
                                -302400. * s7 * x.get(2) * p2 +
                                1837080. * s8 * x.get(1) * p2 +
                                -10256400. * s9 * x.get(0) * p2 +
                                120. * s4 * x.get(6) * p1 +
                                -1440. * s5 * x.get(5) * p1 +
                                10920. * s6 * x.get(4) * p1 +
                                -67200. * s7 * x.get(3) * p1 +
                                367416. * s8 * x.get(2) * p1 +
                                -1864800. * s9 * x.get(1) * p1 +
                                9003720. * s10 * x.get(0) * p1 +
                                24. * s4 * x.get(7) +
                                -240. * s5 * x.get(6) +
                                1560. * s6 * x.get(5) +
                                -8400. * s7 * x.get(4) +
                                40824. * s8 * x.get(3) +
                                -186480. * s9 * x.get(2) +
                                818520. * s10 * x.get(1) +
                                -3498000. * s11 * x.get(0), p, d[4],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2),
                powerBasisSegment.get(3),
                powerBasisSegment.get(4),
                powerBasisSegment.get(5),
                powerBasisSegment.get(6),
                powerBasisSegment.get(7));

        // d[5] uses get(0..6). The t^5 coefficient contributes 5!·s^5 = 120·s^5, and the weights
        // of the higher terms grow toward 29607600.
        MutableCoordinates.applyVar((x) ->
                        55440. * s5 * x.get(0) * p6 +
                                30240. * s5 * x.get(1) * p5 +
                                -831600. * s6 * x.get(0) * p5 +
                                15120. * s5 * x.get(2) * p4 +
                                -378000. * s6 * x.get(1) * p4 +
                                5544000. * s7 * x.get(0) * p4 +
                                6720. * s5 * x.get(3) * p3 +
                                -151200. * s6 * x.get(2) * p3 +
                                2016000. * s7 * x.get(1) * p3 +
                                -20790000. * s8 * x.get(0) * p3 +
                                2520. * s5 * x.get(4) * p2 +
                                -50400. * s6 * x.get(3) * p2 +
                                604800. * s7 * x.get(2) * p2 +
                                -5670000. * s8 * x.get(1) * p2 +
                                45876600. * s9 * x.get(0) * p2 +
                                720. * s5 * x.get(5) * p1 +
                                -12600. * s6 * x.get(4) * p1 +
                                134400. * s7 * x.get(3) * p1 +
                                -1134000. * s8 * x.get(2) * p1 +
                                8341200. * s9 * x.get(1) * p1 +
                                -56133000. * s10 * x.get(0) * p1 +
                                120. * s5 * x.get(6) +
                                -1800. * s6 * x.get(5) +
                                16800. * s7 * x.get(4) +
                                -126000. * s8 * x.get(3) +
                                834120. * s9 * x.get(2) +
                                -5103000. * s10 * x.get(1) +
                                29607600. * s11 * x.get(0), p, d[5],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2),
                powerBasisSegment.get(3),
                powerBasisSegment.get(4),
                powerBasisSegment.get(5),
                powerBasisSegment.get(6));

        // d[6] uses get(0..5). The t^6 coefficient contributes 6!·s^6 = 720·s^6, and parameter
        // powers reach only p5.
        MutableCoordinates.applyVar((x) ->
                        332640. * s6 * x.get(0) * p5 +
                                151200. * s6 * x.get(1) * p4 +
                                -4989600. * s7 * x.get(0) * p4 +
                                60480. * s6 * x.get(2) * p3 +
                                -1814400. * s7 * x.get(1) * p3 +
                                31600800. * s8 * x.get(0) * p3 +
                                20160. * s6 * x.get(3) * p2 +
                                -544320. * s7 * x.get(2) * p2 +
                                8618400. * s8 * x.get(1) * p2 +
                                -104781600. * s9 * x.get(0) * p2 +
                                5040. * s6 * x.get(4) * p1 +
                                -120960. * s7 * x.get(3) * p1 +
                                1723680. * s8 * x.get(2) * p1 +
                                -19051200. * s9 * x.get(1) * p1 +
                                180789840. * s10 * x.get(0) * p1 +
                                720. * s6 * x.get(5) +
                                -15120. * s7 * x.get(4) +
                                191520. * s8 * x.get(3) +
                                -1905120. * s9 * x.get(2) +
                                16435440. * s10 * x.get(1) +
                                -129230640. * s11 * x.get(0), p, d[6],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2),
                powerBasisSegment.get(3),
                powerBasisSegment.get(4),
                powerBasisSegment.get(5));

        // d[7] uses get(0..4). The t^7 coefficient contributes 7!·s^7 = 5040·s^7, and the highest
        // parameter power is p4.
        MutableCoordinates.applyVar((x) ->
                        1663200. * s7 * x.get(0) * p4 +
                                604800. * s7 * x.get(1) * p3 +
                                -23284800. * s8 * x.get(0) * p3 +
                                181440. * s7 * x.get(2) * p2 +
                                -6350400. * s8 * x.get(1) * p2 +
                                128066400. * s9 * x.get(0) * p2 +
                                40320. * s7 * x.get(3) * p1 +
                                -1270080. * s8 * x.get(2) * p1 +
                                23284800. * s9 * x.get(1) * p1 +
                                -325987200. * s10 * x.get(0) * p1 +
                                5040. * s7 * x.get(4) +
                                -141120. * s8 * x.get(3) +
                                2328480. * s9 * x.get(2) +
                                -29635200. * s10 * x.get(1) +
                                322494480. * s11 * x.get(0), p, d[7],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2),
                powerBasisSegment.get(3),
                powerBasisSegment.get(4));

        // d[8] uses get(0..3). The t^8 coefficient contributes 8!·s^8 = 40320·s^8, and the highest
        // parameter power is p3.
        MutableCoordinates.applyVar((x) ->
                        6652800. * s8 * x.get(0) * p3 +
                                1814400. * s8 * x.get(1) * p2 +
                                -79833600. * s9 * x.get(0) * p2 +
                                362880. * s8 * x.get(2) * p1 +
                                -14515200. * s9 * x.get(1) * p1 +
                                332640000. * s10 * x.get(0) * p1 +
                                40320. * s8 * x.get(3) +
                                -1451520. * s9 * x.get(2) +
                                30240000. * s10 * x.get(1) +
                                -479001600. * s11 * x.get(0), p, d[8],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2),
                powerBasisSegment.get(3));

        // d[9] uses get(0..2) as x, y and z. z gives 9!·s^9 = 362880·s^9, and x·p2 carries
        // C(11,9)·9! = 55·362880 = 19958400.
        MutableCoordinates.applyTernary((x, y, z) ->
                        19958400. * s9 * x * p2 +
                                3628800. * s9 * y * p1 +
                                -179625600. * s10 * x * p1 +
                                362880. * s9 * z +
                                -16329600. * s10 * y +
                                419126400. * s11 * x,
                p, d[9],
                powerBasisSegment.get(0),
                powerBasisSegment.get(1),
                powerBasisSegment.get(2));

        // d[10] uses get(0..1). Here 39916800 = 11! on x·p1, 3628800 = 10! on y, and −199584000 =
        // −5·11!, which matches the −5 in the derivative-based d[10].
        MutableCoordinates.applyBinary((x, y) ->
                        39916800. * s10 * x * p1 +
                                3628800. * s10 * y +
                                -199584000. * s11 * x,
                p, d[10], powerBasisSegment.get(0), powerBasisSegment.get(1));

        // d[11] = 11!·s^11·get(0) and does not involve the parameter, so stepping leaves it
        // unchanged.
        MutableCoordinates.applyUnary((x) -> 39916800. * s11 * x, p, d[11], powerBasisSegment.get(0));

        // The filled array goes back as an Indexable view for the constructor's super call.
        return Indexable.viewArray(d);
    }
}
