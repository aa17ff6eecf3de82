/*
 * Builds and reworks the 15-point difference vector that a degree-14 forward-difference evaluator
 * passes to AbstractBasicForwardDifference, along with the point access, current parameter and
 * step size. Entry 0 is the curve point at the parameter. Entries 1 to 14 are combinations
 * weighted by powers of the step size. One makeVector overload takes them from the point and
 * derivative data that ControlPolygon.calcPointAndDerivatives returns; the other takes them from
 * the 15 coefficients of a power-basis segment. withStepScaled recomputes the vector for a scaled
 * step, from entry 14 down to entry 1, because each entry reads the new entries above it.
 * transformed lets a NorthEastTriangleMatrix remap parameter, step and vector, and five fixed
 * matrices are exposed through getters.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * An evaluator using the forward difference concept to optimize NURBS evaluation.
 */
class ForwardDifference14<P extends Coordinates, MP extends MutableCoordinates>
extends AbstractBasicForwardDifference<P, MP> {

    /**
     * Static matrix handed out unchanged by getThreeHalvesBackThenInvertedMatrix; being static
     * final, one instance serves every ForwardDifference14 object. The values reach the
     * NorthEastTriangleMatrix constructor as one flat argument list, so their order is the layout
     * that constructor reads and cannot be rearranged without changing the matrix. A
     * NorthEastTriangleMatrix is also the argument type that transformed accepts.
     */
    private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED =
        new NorthEastTriangleMatrix(
            -1.5,
            -1.0, 1.0,
            -1.5, 1.636505126953125E-3, 1.2645721435546875E-3, 1.001119613647461E-3, 8.085966110229492E-4, 6.642043590545654E-4,
            0.375, 0.0625, 0.0234375, 0.01171875, 0.0068359375, 0.00439453125, 0.003021240234375, 0.0021820068359375,
            -1.0, 0.0109100341796875, 0.009273529052734375, 0.008008956909179688, 0.0070078372955322266, 0.006199240684509277,
            0.5, 0.125, 0.0625, 0.0390625, 0.02734375, 0.0205078125, 0.01611328125, 0.013092041015625,
            0.196380615234375, 0.1854705810546875, 0.17619705200195312, 0.16818809509277344, 0.1611802577972412,
            1.0, 0.5, 0.375, 0.3125, 0.2734375, 0.24609375, 0.2255859375, 0.20947265625,
            -3.14208984375, -3.338470458984375, -3.5239410400390625, -3.7001380920410156, -3.868326187133789,
            -1.0, -1.5, -1.875, -2.1875, -2.4609375, -2.70703125, -2.9326171875,
            14.6630859375, 17.80517578125, 21.143646240234375, 24.667587280273438, 28.367725372314453,
            1.0, 2.5, 4.375, 6.5625, 9.0234375, 11.73046875,
            -35.19140625, -49.8544921875, -67.65966796875, -88.80331420898438, -113.47090148925781,
            -1.0, -3.5, -7.875, -14.4375, -23.4609375,
            50.2734375, 85.46484375, 135.3193359375, 202.97900390625, 291.7823181152344,
            1.0, 4.5, 12.375, 26.8125,
            -44.6875, -94.9609375, -180.42578125, -315.7451171875, -518.72412109375,
            -1.0, -5.5, -17.875,
            24.375, 69.0625, 164.0234375, 344.44921875, 660.1943359375,
            1.0, 6.5,
            -7.5, -31.875, -100.9375, -264.9609375, -609.41015625,
            -1.0,
            1.0, 8.5, 40.375, 141.3125, 406.2734375,
            -1.0, -9.5, -49.875, -191.1875,
            1.0, 10.5, 60.375,
            -1.0, -11.5,
            1.0
        );

    /**
     * Second of the five shared constant matrices, returned by getOneHalfBackThenInvertedMatrix.
     * Like the others it is built once when the class is initialised. Its entries are a single
     * positional list for the NorthEastTriangleMatrix constructor, so inserting, dropping or
     * swapping a value shifts every later entry.
     */
    private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED =
        new NorthEastTriangleMatrix(
            -0.5,
            -1.0, 1.0,
            -0.5, -9.273529052734375E-3, -8.008956909179688E-3, -7.0078372955322266E-3, -6.199240684509277E-3, -5.535036325454712E-3,
            -0.125, -0.0625, -0.0390625, -0.02734375, -0.0205078125, -0.01611328125, -0.013092041015625, -0.0109100341796875,
            -1.0, -0.1854705810546875, -0.17619705200195312, -0.16818809509277344, -0.1611802577972412, -0.15498101711273193,
            -0.5, -0.375, -0.3125, -0.2734375, -0.24609375, -0.2255859375, -0.20947265625, -0.196380615234375,
            3.338470458984375, 3.5239410400390625, 3.7001380920410156, 3.868326187133789, 4.02950644493103,
            1.0, 1.5, 1.875, 2.1875, 2.4609375, 2.70703125, 2.9326171875, 3.14208984375,
            -17.80517578125, -21.143646240234375, -24.667587280273438, -28.367725372314453, -32.23605155944824,
            -1.0, -2.5, -4.375, -6.5625, -9.0234375, -11.73046875, -14.6630859375,
            49.8544921875, 67.65966796875, 88.80331420898438, 113.47090148925781, 141.83862686157227,
            1.0, 3.5, 7.875, 14.4375, 23.4609375, 35.19140625,
            -85.46484375, -135.3193359375, -202.97900390625, -291.7823181152344, -405.2532196044922,
            -1.0, -4.5, -12.375, -26.8125, -50.2734375,
            94.9609375, 180.42578125, 315.7451171875, 518.72412109375, 810.5064392089844,
            1.0, 5.5, 17.875, 44.6875,
            -69.0625, -164.0234375, -344.44921875, -660.1943359375, -1178.91845703125,
            -1.0, -6.5, -24.375,
            31.875, 100.9375, 264.9609375, 609.41015625, 1269.6044921875,
            1.0, 7.5,
            -8.5, -40.375, -141.3125, -406.2734375, -1015.68359375,
            -1.0,
            1.0, 9.5, 49.875, 191.1875, 597.4609375,
            -1.0, -10.5, -60.375, -251.5625,
            1.0, 11.5, 71.875,
            -1.0, -12.5,
            1.0
        );

    /**
     * Constant returned by getOneHalfForwardThenInvertedMatrix, built once at class initialisation
     * and shared by all instances. As with the neighbouring constants, the flat list is read by
     * position by the NorthEastTriangleMatrix constructor. Nothing in this class writes to it, but
     * the getter returns the object itself, so any change made through that reference would be
     * seen by every evaluator of this degree.
     */
    private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED =
        new NorthEastTriangleMatrix(
            0.5,
            -1.0, 1.0,
            0.5, 0.17619705200195312, 0.16818809509277344, 0.1611802577972412, 0.15498101711273193, 0.14944598078727722,
            0.375, 0.3125, 0.2734375, 0.24609375, 0.2255859375, 0.20947265625, 0.196380615234375, 0.1854705810546875,
            -1.0, -3.5239410400390625, -3.7001380920410156, -3.868326187133789, -4.02950644493103, -4.184487462043762,
            -1.5, -1.875, -2.1875, -2.4609375, -2.70703125, -2.9326171875, -3.14208984375, -3.338470458984375,
            21.143646240234375, 24.667587280273438, 28.367725372314453, 32.23605155944824, 36.26555800437927,
            1.0, 2.5, 4.375, 6.5625, 9.0234375, 11.73046875, 14.6630859375, 17.80517578125,
            -67.65966796875, -88.80331420898438, -113.47090148925781, -141.83862686157227, -174.0746784210205,
            -1.0, -3.5, -7.875, -14.4375, -23.4609375, -35.19140625, -49.8544921875,
            135.3193359375, 202.97900390625, 291.7823181152344, 405.2532196044922, 547.0918464660645,
            1.0, 4.5, 12.375, 26.8125, 50.2734375, 85.46484375,
            -180.42578125, -315.7451171875, -518.72412109375, -810.5064392089844, -1215.7596588134766,
            -1.0, -5.5, -17.875, -44.6875, -94.9609375,
            164.0234375, 344.44921875, 660.1943359375, 1178.91845703125, 1989.4248962402344,
            1.0, 6.5, 24.375, 69.0625,
            -100.9375, -264.9609375, -609.41015625, -1269.6044921875, -2448.52294921875,
            -1.0, -7.5, -31.875,
            40.375, 141.3125, 406.2734375, 1015.68359375, 2285.2880859375,
            1.0, 8.5,
            -9.5, -49.875, -191.1875, -597.4609375, -1613.14453125,
            -1.0,
            1.0, 10.5, 60.375, 251.5625, 849.0234375,
            -1.0, -11.5, -71.875, -323.4375,
            1.0, 12.5, 84.375,
            -1.0, -13.5,
            1.0
        );

    /**
     * Constant returned by getOneQuarterForwardThenHalfInvertedMatrix. It is one shared object
     * created during class initialisation, and it is filled positionally from the list below
     * through the NorthEastTriangleMatrix constructor. The list ends with a single value, as every
     * constant here does, so each list is the same length and shape as the others.
     */
    private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED =
        new NorthEastTriangleMatrix(
            0.25,
            -0.5, 1.0,
            0.25, 4.85864095389843E-2, 4.5273699797689915E-2, 4.2444093560334295E-2, 3.999539585493039E-2, 3.785278536270198E-2,
            0.15625, 0.1171875, 0.09521484375, 0.0809326171875, 0.0708160400390625, 0.06322860717773438, 0.05730092525482178, 0.052525848150253296,
            -0.5, -0.406066358089447, -0.3990460503846407, -0.3926189951598644, -0.3867010950052645, -0.38122412530356087,
            -0.5, -0.484375, -0.46875, -0.454833984375, -0.442626953125, -0.43187713623046875, -0.422332763671875, -0.4137846827507019,
            1.131323665380478, 1.1939506903290749, 1.2520785005763173, 1.3063583944458514, 1.3573077297041891,
            0.25, 0.4375, 0.5859375, 0.708984375, 0.8143310546875, 0.906646728515625, 0.9889640808105469, 1.0633611679077148,
            -1.8559331893920898, -2.136745497584343, -2.4195359274744987, -2.703595134895295, -2.988397559383884,
            -0.125, -0.3125, -0.53515625, -0.779296875, -1.03729248046875, -1.304534912109375, -1.578073501586914,
            2.043858528137207, 2.6135575771331787, 3.241927407681942, 3.925887493416667, 4.66264103888534,
            0.0625, 0.203125, 0.423828125, 0.72216796875, 1.094329833984375, 1.5362167358398438,
            -1.584136962890625, -2.3006720542907715, -3.180677890777588, -4.232293646782637, -5.462381690740585,
            -0.03125, -0.125, -0.3076171875, -0.6005859375, -1.0213470458984375,
            0.8738937377929688, 1.4846820831298828, 2.3382279872894287, 3.476923882961273, 4.942635288462043,
            0.015625, 0.07421875, 0.21044921875, 0.4632568359375,
            -0.3380126953125, -0.7005729675292969, -1.2941532135009766, -2.1974393129348755, -3.498310148715973,
            -0.0078125, -0.04296875, -0.137939453125,
            0.0875244140625, 0.236297607421875, 0.5338191986083984, 1.0654749870300293, 1.9406571984291077,
            0.00390625, 0.0244140625,
            -0.013671875, -0.05413818359375, -0.15966796875, -0.39050960540771484, -0.8375844955444336,
            -0.001953125,
            0.0009765625, 0.007568359375, 0.032806396484375, 0.10494232177734375, 0.27626752853393555,
            -0.00048828125, -0.004150390625,
            -0.0195465087890625, -0.06740570068359375,
            0.000244140625, 0.00225830078125, 0.01148223876953125,
            -0.0001220703125, -0.001220703125,
            6.103515625E-5
        );

    /**
     * Constant returned by getOneQuarterBackThenHalfInvertedMatrix, the last of the five static
     * matrices. It follows the same positional layout as the other four and is shared by all
     * instances. Its entries, like those of the other constants, are used only by being handed
     * out; no method of this class reads them directly.
     */
    private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED =
        new NorthEastTriangleMatrix(
            -0.25,
            -0.5, 1.0,
            -0.25, -1.165776327252388E-2, -1.0333017446100712E-2, -9.256661462131888E-3, -8.366597860003822E-3, -7.619580193932052E-3,
            -0.09375, -0.0546875, -0.03759765625, -0.0281982421875, -0.0223236083984375, -0.018337249755859375, -0.015472054481506348, -0.013323158025741577,
            -0.5, -6.0273975133895874E-2, -5.5606717243790627E-2, -5.170075502246618E-2, -4.8361993714934215E-2, -4.547236555663403E-2,
            -0.25, -0.171875, -0.1328125, -0.109130859375, -0.0931396484375, -8.156585693359375E-2, -7.277297973632812E-2, -6.584900617599487E-2,
            0.34582218527793884, 0.34343933314085007, 0.34091824013739824, 0.3383391012903303, 0.33575175974692684,
            0.25, 0.3125, 0.3359375, 0.345703125, 0.3494873046875, 0.350311279296875, 0.3495597839355469, 0.34793567657470703,
            -0.7855014801025391, -0.8505113571882248, -0.9111602604389191, -0.9680192931555212, -1.0215559699572623,
            -0.125, -0.25, -0.36328125, -0.46484375, -0.55633544921875, -0.639404296875, -0.7154254913330078,
            1.0704317092895508, 1.2862341403961182, 1.5083756670355797, 1.7355758417397738, 1.9668415894266218,
            0.0625, 0.171875, 0.314453125, 0.48095703125, 0.665130615234375, 0.8626480102539062,
            -0.9734268188476562, -1.3273234367370605, -1.7335517406463623, -2.1903116516768932, -2.6957994494587183,
            -0.03125, -0.109375, -0.2412109375, -0.42919921875, -0.6735687255859375,
            0.6107101440429688, 0.9733486175537109, 1.4471261501312256, 2.0419819951057434, 2.766582241281867,
            0.015625, 0.06640625, 0.17138671875, 0.3477783203125,
            -0.26318359375, -0.5113334655761719, -0.8911018371582031, -1.4349418878555298, -2.176053047180176,
            -0.0078125, -0.0390625, -0.115478515625,
            0.0748291015625, 0.189239501953125, 0.40305137634277344, 0.7624974250793457, 1.3222571015357971,
            0.00390625, 0.0224609375,
            -0.0126953125, -0.04705810546875, -0.130767822265625, -0.3029775619506836, -0.6184000968933105,
            -0.001953125,
            0.0009765625, 0.007080078125, 0.028900146484375, 0.08753204345703125, 0.21918439865112305,
            -0.00048828125, -0.00390625,
            -0.0174102783203125, -0.0570831298828125,
            0.000244140625, 0.00213623046875, 0.01032257080078125,
            -0.0001220703125, -0.00115966796875,
            6.103515625E-5
        );

    /**
     * Creates a forward difference evaluator object for evaluating the given parameter value using the given
     * step size.
     * @param knotVector The knot vector
     * @param polygon The polygon
     * @param par The initial parameter
     * @param step_size Initial stepping width
     */
    ForwardDifference14(@NotNull final KnotVector knotVector,
                        @NotNull final ControlPolygon<P,MP,?,?,?> polygon,
                        final double par, final double step_size)
    {
        // Java evaluates makeVector before the superclass constructor runs. A knot vector whose
        // degree is not 14 therefore throws IllegalArgumentException here, before
        // AbstractBasicForwardDifference sees any argument. The polygon's point access is passed
        // on, and makeVector also takes it from the polygon to allocate the difference points, so
        // the points and the access object belong together.
        super(polygon.getPointAccess(), par, step_size,
            makeVector(knotVector, polygon, par, step_size));
    }

    /**
     * Creates a forward difference evaluator object for evaluating the given parameter value using the given
     * step size.
     * @param segment The power basis segment
     * @param par The initial parameter
     * @param step_size Initial stepping width
     */
    ForwardDifference14(@NotNull final PowerBasisSegment<P,MP,?,?,?> segment,
                        final double par, final double step_size)
    {
        // Same pattern for a power-basis segment: makeVector checks that the segment has degree 14
        // and builds all 15 entries from its coefficients at par. It runs before the superclass
        // constructor, and the segment's point access is both passed to the superclass and used
        // inside makeVector to allocate the points.
        super(segment.getPointAccess(), par, step_size,
            makeVector(segment, par, step_size));
    }

    /**
     * Takes a ready difference vector unchanged; copy, withStepScaled and transformed build theirs
     * and enter through here. withStepScaled later reads this.differences at indices 0 to 14, so a
     * vector given here needs 15 entries for that method to work.
     */
    ForwardDifference14(@NotNull final PointAccess<P,MP,?,?,?> pointAccess,
                        final double par, final double step_size,
                        @NotNull final Indexable<MP> differences)
    {
        super(pointAccess, par, step_size, differences);
    }

    @Override
    @NotNull
    public ForwardDifference14<P,MP> copy() {
        // The new evaluator has the same point access, current parameter and step size. The
        // current differences go through fromImmutable(pointAccess, differences) instead of
        // handing over the same Indexable object.
        return new ForwardDifference14<>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
    }

    /**
     * Fixed at 14, in step with the 15-slot arrays (degree plus one) allocated in withStepScaled
     * and both makeVector overloads, and with the degree checks those overloads make.
     */
    @Override
    public int getDegree() { return 14; }

    /**
     * Returns an evaluator at the same parameter with step stepSize × scaleFactor. New entry k is
     * scaleFactor^k times (old k minus a fixed combination of old entries above k), plus the same
     * combination of the new entries above k. With scaleFactor 1 the two combinations cancel and
     * the vector comes back equal. With scaleFactor 0 the new entry 14 is 0, so each lower entry
     * is 0 in turn; only entry 0 remains, and the new evaluator never leaves its point.
     */
    @Override
    @NotNull
    public ForwardDifference14<P, MP> withStepScaled(final double scaleFactor) {
        // A fresh array receives the new entries, so this.differences keeps the old values
        // throughout. Each lambda below reads old entries from this.differences and already
        // computed new entries from this array. Writing in place would mix the two and break every
        // formula after the first.
        final MP[] differences = pointAccess.makeZeroedMutPointArray(15);
        // Powers 2 to 14 of the factor, each one multiplication from the previous. They are
        // computed once here, outside the per-coordinate lambdas. Example scaleFactor 2: the 12th
        // power is 4096, the 13th 8192 and the 14th 16384; a negative factor makes the odd powers
        // negative.
        final double scaleFactorToThe2nd = scaleFactor * scaleFactor;
        final double scaleFactorToThe3rd = scaleFactorToThe2nd * scaleFactor;
        final double scaleFactorToThe4th = scaleFactorToThe3rd * scaleFactor;
        final double scaleFactorToThe5th = scaleFactorToThe4th * scaleFactor;
        final double scaleFactorToThe6th = scaleFactorToThe5th * scaleFactor;
        final double scaleFactorToThe7th = scaleFactorToThe6th * scaleFactor;
        final double scaleFactorToThe8th = scaleFactorToThe7th * scaleFactor;
        final double scaleFactorToThe9th = scaleFactorToThe8th * scaleFactor;
        final double scaleFactorToTheTenth = scaleFactorToThe9th * scaleFactor;
        final double scaleFactorToThe11th = scaleFactorToTheTenth * scaleFactor;
        final double scaleFactorToThe12th = scaleFactorToThe11th * scaleFactor;
        final double scaleFactorToThe13th = scaleFactorToThe12th * scaleFactor;
        final double scaleFactorToThe14th = scaleFactorToThe13th * scaleFactor;
        // Entry 0 is copied without scaling. It is the point at the current parameter, and the
        // returned evaluator keeps that parameter, so a change of step leaves this point where it
        // is.
        differences[0].setFrom(this.differences.get(0));
        // Entry 14 has no entries above it, so it is only scaled, by scaleFactor^14. It must be
        // computed first, because every later lambda reads differences[14]. With scaleFactor 2 the
        // new entry 14 is 16384 × old entry 14.
        MutableCoordinates.applyUnary(
            arg1 -> scaleFactorToThe14th * arg1,
            pointAccess.getAllCoordinates(), differences[14], this.differences.get(14));
        // Entry 13 is scaleFactor^13 × (old13 + 6.5·old14) − 6.5·new14. Here arg1 is old entry 13,
        // arg2 is old entry 14, and result is the new entry 14 from the step above. Trace with
        // scaleFactor 2: 8192·old13 + 53248·old14 − 106496·old14 = 8192·old13 − 53248·old14.
        MutableCoordinates.applyTernary(
            (arg1, arg2, result) -> scaleFactorToThe13th * (arg1 - arg2 * (-6.5)) + result * (-6.5),
            pointAccess.getAllCoordinates(), differences[13], this.differences.get(13),
            this.differences.get(14), differences[14]);
        // Entry 12 has two corrections: −6.0 on entry 13 and −20.5 on entry 14. Each coefficient
        // appears once inside the scaled bracket, on old entries, and once outside it, on new
        // entries. That pairing is what lets scaleFactor 1 return old entry 12 unchanged, so a
        // change to one copy of a coefficient needs the same change to the other.
        MutableCoordinates.applyVar(
            coordinates -> {
                // The values arrive in argument order after the target point. get(0) to get(2) are
                // old entries 12, 13 and 14; get(3) and get(4) are the new entries 13 and 14
                // written by the two steps above.
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double result1 = coordinates.get(3);
                // Trace with scaleFactor 2, using the new entries 13 and 14 from above:
                // 4096·(old12 + 6·old13 + 20.5·old14) − 6·(8192·old13 − 53248·old14) −
                // 20.5·16384·old14 = 4096·old12 − 24576·old13 + 67584·old14.
                return scaleFactorToThe12th * (arg1 - (
                    (-20.5) * arg3 + (-6.0) * arg2) ) + 
                (-20.5) * coordinates.get(4) + (-6.0) * result1;
            },
            pointAccess.getAllCoordinates(), differences[12], this.differences.get(12),
            this.differences.get(13), this.differences.get(14), differences[13], differences[14]);
        // Entry 11 adds a third correction. From here down, the coefficient on entry k+1 is −k/2:
        // −5.5 here, as −6.0 was for entry 12 and −6.5 for entry 13. Each step passes one more old
        // and one more new entry than the step before, so the argument lists grow by two each
        // time.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double result1 = coordinates.get(5);
                final double result2 = coordinates.get(6);
                // get(0) is old entry 11 and get(1) to get(3) are old entries 12 to 14. get(4) to
                // get(6) are the new entries 12 to 14, so arg5 holds new entry 12 and result1 and
                // result2 hold new entries 13 and 14.
                return scaleFactorToThe11th * (arg1 - (
                    (-41.708333333333336) * arg4 + (-17.416666666666668) * arg3 +
                    (-5.5) * arg2) ) + 
                (-41.708333333333336) * result2 + (-17.416666666666668) * result1 +
                (-5.5) * arg5;
            },
            pointAccess.getAllCoordinates(), differences[11], this.differences.get(11),
            this.differences.get(12), this.differences.get(13), this.differences.get(14),
            differences[12], differences[13], differences[14]);
        // Entry 10 has four corrections: −5.0, −14.583…, −32.5 and −61.375 on entries 11 to 14. It
        // needs new entries 11 to 14, all written by the earlier steps of this method.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double result1 = coordinates.get(6);
                final double result2 = coordinates.get(7);
                // With scaleFactor 1 the bracket is old10 + 5·old11 + 14.583…·old12 + 32.5·old13 +
                // 61.375·old14. The trailing terms subtract the same multiples of new entries 11
                // to 14, which equal the old ones at factor 1, leaving old10. Here get(8) is new
                // entry 14, read inline, result1 and result2 are new entries 12 and 13, and arg6
                // is new entry 11.
                return scaleFactorToTheTenth * (arg1 - (
                    (-61.375) * arg5 + (-32.5) * arg4 + (-14.583333333333334) * arg3 +
                    (-5.0) * arg2) ) + 
                (-61.375) * coordinates.get(8) + (-32.5) * result2 + (-14.583333333333334) * result1 +
                (-5.0) * arg6;
            },
            pointAccess.getAllCoordinates(), differences[10], this.differences.get(10),
            this.differences.get(11), this.differences.get(12), this.differences.get(13),
            this.differences.get(14), differences[11], differences[12], differences[13],
            differences[14]);
        // Entry 9 has five corrections, on entries 10 to 14, with coefficients from −4.5 to
        // −69.3875. Only the power of the factor changes between steps; each correction is added
        // back on the new entries without scaling, because those already carry their own powers of
        // the factor.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double arg7 = coordinates.get(6);
                final double result1 = coordinates.get(7);
                final double result2 = coordinates.get(8);
                final double result3 = coordinates.get(9);
                // −4.5 on arg2 (old entry 10) is the −k/2 coefficient for k = 9. get(10), read
                // inline, is new entry 14; result1 to result3 are new entries 11 to 13, and arg7
                // is new entry 10.
                return scaleFactorToThe9th * (arg1 - (
                    (-69.3875) * arg6 + (-43.675) * arg5 + (-24.75) * arg4 + (-12.0) * arg3 +
                    (-4.5) * arg2) ) + 
                (-69.3875) * coordinates.get(10) + (-43.675) * result3 +
                (-24.75) * result2 + (-12.0) * result1 + (-4.5) * arg7;
            },
            pointAccess.getAllCoordinates(), differences[9], this.differences.get(9),
            this.differences.get(10), this.differences.get(11), this.differences.get(12),
            this.differences.get(13), this.differences.get(14), differences[10], differences[11],
            differences[12], differences[13], differences[14]);
        // Entry 8 has six corrections, −4.0 on entry 9 up to −62.454… on entry 14. Its arguments
        // are old entries 8 to 14 followed by new entries 9 to 14, thirteen values in all.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double arg7 = coordinates.get(6);
                final double arg8 = coordinates.get(7);
                final double result1 = coordinates.get(8);
                final double result2 = coordinates.get(9);
                final double result3 = coordinates.get(10);
                final double result4 = coordinates.get(11);
                // Inside the bracket the old entries are paired as arg2–arg7 with entries 9 to 14.
                // Outside, arg8 is new entry 9, result1 to result4 are new entries 10 to 13, and
                // get(12) is new entry 14, each with the same coefficient as its old counterpart.
                return scaleFactorToThe8th * (arg1 - (
                    (-62.45443121693122) * arg7 + (-44.85) * arg6 + (-30.086111111111112) * arg5 +
                    (-18.333333333333332) * arg4 + (-9.666666666666666) * arg3 +
                    (-4.0) * arg2) ) + 
                (-62.45443121693122) * coordinates.get(12) + (-44.85) * result4 +
                (-30.086111111111112) * result3 + (-18.333333333333332) * result2 +
                (-9.666666666666666) * result1 + (-4.0) * arg8;
            },
            pointAccess.getAllCoordinates(), differences[8], this.differences.get(8),
            this.differences.get(9), this.differences.get(10), this.differences.get(11),
            this.differences.get(12), this.differences.get(13), this.differences.get(14),
            differences[9], differences[10], differences[11], differences[12],
            differences[13], differences[14]);
        // Entry 7 has seven corrections, from −3.5 on entry 8 to −45.726… on entry 14. Scaling
        // uses scaleFactor^7, so with factor 2 the leading part is 128·old7 before the
        // corrections.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double arg7 = coordinates.get(6);
                final double arg8 = coordinates.get(7);
                final double arg9 = coordinates.get(8);
                final double result1 = coordinates.get(9);
                final double result2 = coordinates.get(10);
                final double result3 = coordinates.get(11);
                final double result4 = coordinates.get(12);
                final double result5 = coordinates.get(13);
                // Old entries 7 to 14 are get(0) to get(7). New entries 8 to 14 follow as arg9,
                // result1 to result5 and the inline get(14). The coefficient on each new entry
                // matches the one on the old entry with the same index.
                return scaleFactorToThe7th * (arg1 - (
                    (-45.72644675925926) * arg8 + (-36.41400462962963) * arg7 +
                    (-27.752083333333335) * arg6 + (-19.920833333333334) * arg5 +
                    (-13.125) * arg4 + (-7.583333333333333) * arg3 +
                    (-3.5) * arg2) ) + 
                (-45.72644675925926) * coordinates.get(14) + (-36.41400462962963) * result5 +
                (-27.752083333333335) * result4 + (-19.920833333333334) * result3 +
                (-13.125) * result2 + (-7.583333333333333) * result1 + (-3.5) * arg9;
            },
            pointAccess.getAllCoordinates(), differences[7], this.differences.get(7),
            this.differences.get(8), this.differences.get(9), this.differences.get(10),
            this.differences.get(11), this.differences.get(12), this.differences.get(13),
            this.differences.get(14), differences[8], differences[9], differences[10],
            differences[11], differences[12], differences[13], differences[14]);
        // Entry 6 has eight corrections, −3.0 on entry 7 up to −27.552… on entry 14. The
        // correction coefficients here grow toward the higher entries, unlike in entry 3 below,
        // where they peak in the middle.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double arg7 = coordinates.get(6);
                final double arg8 = coordinates.get(7);
                final double arg9 = coordinates.get(8);
                final double arg10 = coordinates.get(9);
                final double result1 = coordinates.get(10);
                final double result2 = coordinates.get(11);
                final double result3 = coordinates.get(12);
                final double result4 = coordinates.get(13);
                final double result5 = coordinates.get(14);
                final double result6 = coordinates.get(15);
                // get(0) to get(8) are old entries 6 to 14. arg10 is new entry 7, result1 to
                // result6 are new entries 8 to 13, and get(16) is new entry 14. For instance,
                // −5.75 multiplies old entry 8 (arg3) inside and new entry 8 (result1) outside.
                return scaleFactorToThe6th * (arg1 - (
                    (-27.55279431216931) * arg9 + (-23.82688492063492) * arg8 +
                    (-20.051008597883598) * arg7 + (-16.270833333333332) * arg6 +
                    (-12.554166666666667) * arg5 + (-9.0) * arg4 + (-5.75) * arg3 +
                    (-3.0) * arg2) ) + 
                (-27.55279431216931) * coordinates.get(16) + (-23.82688492063492) * result6 +
                (-20.051008597883598) * result5 + (-16.270833333333332) * result4 +
                (-12.554166666666667) * result3 + (-9.0) * result2 + (-5.75) * result1 +
                (-3.0) * arg10;
            },
            pointAccess.getAllCoordinates(), differences[6], this.differences.get(6),
            this.differences.get(7), this.differences.get(8), this.differences.get(9),
            this.differences.get(10), this.differences.get(11), this.differences.get(12),
            this.differences.get(13), this.differences.get(14), differences[7], differences[8],
            differences[9], differences[10], differences[11], differences[12],
            differences[13], differences[14]);
        // Entry 5 has nine corrections on entries 6 to 14, from −2.5 to −13.706…. It scales by the
        // 5th power, so with factor 0.5 the old entry 5 is multiplied by 0.03125 before the
        // corrections.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double arg7 = coordinates.get(6);
                final double arg8 = coordinates.get(7);
                final double arg9 = coordinates.get(8);
                final double arg10 = coordinates.get(9);
                final double arg11 = coordinates.get(10);
                final double arg12 = coordinates.get(11);
                final double arg13 = coordinates.get(12);
                final double result1 = coordinates.get(13);
                final double result2 = coordinates.get(14);
                final double result3 = coordinates.get(15);
                final double result4 = coordinates.get(16);
                final double result5 = coordinates.get(17);
                // Old entries 5 to 14 fill get(0) to get(9). New entries 6 to 8 arrive as arg11 to
                // arg13, new entries 9 to 13 as result1 to result5, and new entry 14 as the inline
                // get(18). For instance, −7.423… multiplies old entry 9 (arg5) inside and new
                // entry 9 (result1) outside.
                return scaleFactorToThe5th * (arg1 - (
                    (-13.706674382716049) * arg10 + (-12.6649360670194) * arg9 +
                    (-11.522900132275133) * arg8 + (-10.272156084656086) * arg7 +
                    (-8.90625) * arg6 + (-7.423611111111111) * arg5 +
                    (-5.833333333333333) * arg4 + (-4.166666666666667) * arg3 +
                    (-2.5) * arg2) ) + 
                (-13.706674382716049) * coordinates.get(18) + (-12.6649360670194) * result5 +
                (-11.522900132275133) * result4 + (-10.272156084656086) * result3 +
                (-8.90625) * result2 + (-7.423611111111111) * result1 +
                (-5.833333333333333) * arg13 + (-4.166666666666667) * arg12 +
                (-2.5) * arg11;
            },
            pointAccess.getAllCoordinates(), differences[5], this.differences.get(5),
            this.differences.get(6), this.differences.get(7), this.differences.get(8),
            this.differences.get(9), this.differences.get(10), this.differences.get(11),
            this.differences.get(12), this.differences.get(13), this.differences.get(14),
            differences[6], differences[7], differences[8], differences[9],
            differences[10], differences[11], differences[12], differences[13],
            differences[14]);
        // Entry 4 has ten corrections: −2.0 on entry 5, then −2.833…, −3.5, −4.029… and on up to
        // −5.592… on entry 14. As in every step, all new entries above 4 must already be final
        // when this runs.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double arg7 = coordinates.get(6);
                final double arg8 = coordinates.get(7);
                final double arg9 = coordinates.get(8);
                final double arg10 = coordinates.get(9);
                final double arg11 = coordinates.get(10);
                final double arg12 = coordinates.get(11);
                final double arg13 = coordinates.get(12);
                final double arg14 = coordinates.get(13);
                final double result1 = coordinates.get(14);
                final double result2 = coordinates.get(15);
                final double result3 = coordinates.get(16);
                final double result4 = coordinates.get(17);
                final double result5 = coordinates.get(18);
                final double result6 = coordinates.get(19);
                // get(0) to get(10) are old entries 4 to 14. arg12 to arg14 are new entries 5 to
                // 7, result1 to result6 are new entries 8 to 13, and get(20) is new entry 14.
                return scaleFactorToThe4th * (arg1 - (
                    (-5.5923334535834535) * arg11 + (-5.449854497354497) * arg10 +
                    (-5.273873456790123) * arg9 + (-5.056216931216931) * arg8 +
                    (-4.786243386243386) * arg7 + (-4.45) * arg6 +
                    (-4.029166666666667) * arg5 + (-3.5) * arg4 +
                    (-2.8333333333333335) * arg3 + (-2.0) * arg2) ) + 
                (-5.5923334535834535) * coordinates.get(20) + (-5.449854497354497) * result6 +
                (-5.273873456790123) * result5 + (-5.056216931216931) * result4 +
                (-4.786243386243386) * result3 + (-4.45) * result2 +
                (-4.029166666666667) * result1 + (-3.5) * arg14 +
                (-2.8333333333333335) * arg13 + (-2.0) * arg12;
            },
            pointAccess.getAllCoordinates(), differences[4], this.differences.get(4),
            this.differences.get(5), this.differences.get(6), this.differences.get(7),
            this.differences.get(8), this.differences.get(9), this.differences.get(10),
            this.differences.get(11), this.differences.get(12), this.differences.get(13),
            this.differences.get(14), differences[5], differences[6], differences[7],
            differences[8], differences[9], differences[10], differences[11],
            differences[12], differences[13], differences[14]);
        // Entry 3 has eleven corrections, starting at −1.5 on entry 4. Their size does not rise
        // steadily: it peaks at −1.954… on entry 9 and falls to −1.830… on entry 14, so each
        // coefficient has to be matched by position, not by trend.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double arg7 = coordinates.get(6);
                final double arg8 = coordinates.get(7);
                final double arg9 = coordinates.get(8);
                final double arg10 = coordinates.get(9);
                final double arg11 = coordinates.get(10);
                final double arg12 = coordinates.get(11);
                final double arg13 = coordinates.get(12);
                final double arg14 = coordinates.get(13);
                final double arg15 = coordinates.get(14);
                final double result1 = coordinates.get(15);
                final double result2 = coordinates.get(16);
                final double result3 = coordinates.get(17);
                final double result4 = coordinates.get(18);
                final double result5 = coordinates.get(19);
                final double result6 = coordinates.get(20);
                final double result7 = coordinates.get(21);
                // Old entries 3 to 14 are get(0) to get(11). arg13 to arg15 are new entries 4 to
                // 6, result1 to result7 are new entries 7 to 13, and get(22) is new entry 14. arg2
                // (old 4) and arg13 (new 4) both carry −1.5.
                return scaleFactorToThe3rd * (arg1 - (
                    (-1.8305050505050504) * arg12 + (-1.8611399711399712) * arg11 +
                    (-1.890406746031746) * arg10 + (-1.9170238095238095) * arg9 +
                    (-1.9389880952380953) * arg8 + (-1.9531084656084656) * arg7 +
                    (-1.9541666666666666) * arg6 + (-1.9333333333333333) * arg5 +
                    (-1.875) * arg4 + (-1.75) * arg3 + (-1.5) * arg2) ) + 
                (-1.8305050505050504) * coordinates.get(22) + (-1.8611399711399712) * result7 +
                (-1.890406746031746) * result6 + (-1.9170238095238095) * result5 +
                (-1.9389880952380953) * result4 + (-1.9531084656084656) * result3 +
                (-1.9541666666666666) * result2 + (-1.9333333333333333) * result1 +
                (-1.875) * arg15 + (-1.75) * arg14 + (-1.5) * arg13;
            },
            pointAccess.getAllCoordinates(), differences[3], this.differences.get(3),
            this.differences.get(4), this.differences.get(5), this.differences.get(6),
            this.differences.get(7), this.differences.get(8), this.differences.get(9),
            this.differences.get(10), this.differences.get(11), this.differences.get(12),
            this.differences.get(13), this.differences.get(14), differences[4], differences[5],
            differences[6], differences[7], differences[8], differences[9],
            differences[10], differences[11], differences[12], differences[13],
            differences[14]);
        // Entry 2 has twelve corrections: −1.0 on entry 3, falling in size to −0.454… on entry 14.
        // It is scaled by the factor squared, so with factor 2 the bracket is multiplied by 4.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double arg7 = coordinates.get(6);
                final double arg8 = coordinates.get(7);
                final double arg9 = coordinates.get(8);
                final double arg10 = coordinates.get(9);
                final double arg11 = coordinates.get(10);
                final double arg12 = coordinates.get(11);
                final double arg13 = coordinates.get(12);
                final double arg14 = coordinates.get(13);
                final double arg15 = coordinates.get(14);
                final double arg16 = coordinates.get(15);
                final double result1 = coordinates.get(16);
                final double result2 = coordinates.get(17);
                final double result3 = coordinates.get(18);
                final double result4 = coordinates.get(19);
                final double result5 = coordinates.get(20);
                final double result6 = coordinates.get(21);
                final double result7 = coordinates.get(22);
                final double result8 = coordinates.get(23);
                // get(0) to get(12) are old entries 2 to 14. arg14 to arg16 are new entries 3 to
                // 5, result1 to result8 are new entries 6 to 13, and get(24) is new entry 14, the
                // largest argument list before entry 1.
                return scaleFactorToThe2nd * (arg1 - (
                    (-0.454304822161965) * arg13 + (-0.4774170274170274) * arg12 +
                    (-0.5033128908128908) * arg11 + (-0.5325396825396825) * arg10 +
                    (-0.5657936507936508) * arg9 + (-0.6039682539682539) * arg8 +
                    (-0.6482142857142857) * arg7 + (-0.7) * arg6 +
                    (-0.7611111111111111) * arg5 + (-0.8333333333333334) * arg4 +
                    (-0.9166666666666666) * arg3 + (-1.0) * arg2) ) + 
                (-0.454304822161965) * coordinates.get(24) + (-0.4774170274170274) * result8 +
                (-0.5033128908128908) * result7 + (-0.5325396825396825) * result6 +
                (-0.5657936507936508) * result5 + (-0.6039682539682539) * result4 +
                (-0.6482142857142857) * result3 + (-0.7) * result2 +
                (-0.7611111111111111) * result1 + (-0.8333333333333334) * arg16 +
                (-0.9166666666666666) * arg15 + (-1.0) * arg14;
            },
            pointAccess.getAllCoordinates(), differences[2], this.differences.get(2),
            this.differences.get(3), this.differences.get(4), this.differences.get(5),
            this.differences.get(6), this.differences.get(7), this.differences.get(8),
            this.differences.get(9), this.differences.get(10), this.differences.get(11),
            this.differences.get(12), this.differences.get(13), this.differences.get(14),
            differences[3], differences[4], differences[5], differences[6],
            differences[7], differences[8], differences[9], differences[10],
            differences[11], differences[12], differences[13], differences[14]);
        // Entry 1 comes last and reads all of new entries 2 to 14. Its coefficients are −1/2,
        // −1/3, …, −1/14 on entries 2 to 14, and it is scaled by scaleFactor itself. Trace: if
        // only entries 0 and 1 are nonzero, every new entry above 1 is 0, so new entry 1 =
        // scaleFactor × old entry 1 and a straight-line step grows in proportion.
        MutableCoordinates.applyVar(
            coordinates -> {
                final double arg1 = coordinates.get(0);
                final double arg2 = coordinates.get(1);
                final double arg3 = coordinates.get(2);
                final double arg4 = coordinates.get(3);
                final double arg5 = coordinates.get(4);
                final double arg6 = coordinates.get(5);
                final double arg7 = coordinates.get(6);
                final double arg8 = coordinates.get(7);
                final double arg9 = coordinates.get(8);
                final double arg10 = coordinates.get(9);
                final double arg11 = coordinates.get(10);
                final double arg12 = coordinates.get(11);
                final double arg13 = coordinates.get(12);
                final double arg14 = coordinates.get(13);
                final double arg15 = coordinates.get(14);
                final double arg16 = coordinates.get(15);
                final double arg17 = coordinates.get(16);
                final double result1 = coordinates.get(17);
                final double result2 = coordinates.get(18);
                final double result3 = coordinates.get(19);
                final double result4 = coordinates.get(20);
                final double result5 = coordinates.get(21);
                final double result6 = coordinates.get(22);
                final double result7 = coordinates.get(23);
                final double result8 = coordinates.get(24);
                final double result9 = coordinates.get(25);
                // Old entries 1 to 14 are get(0) to get(13). arg15 to arg17 are new entries 2 to
                // 4, result1 to result9 are new entries 5 to 13, and get(26) is new entry 14. arg2
                // (old 2) and arg15 (new 2) both carry −0.5.
                return scaleFactor * (arg1 - (
                    (-0.07142857142857142) * arg14 + (-0.07692307692307693) * arg13 +
                    (-0.08333333333333333) * arg12 + (-0.09090909090909091) * arg11 +
                    (-0.1) * arg10 + (-0.1111111111111111) * arg9 +
                    (-0.125) * arg8 + (-0.14285714285714285) * arg7 +
                    (-0.16666666666666666) * arg6 + (-0.2) * arg5 + (-0.25) * arg4 +
                    (-0.3333333333333333) * arg3 + (-0.5) * arg2) ) + 
                (-0.07142857142857142) * coordinates.get(26) + (-0.07692307692307693) * result9 +
                (-0.08333333333333333) * result8 + (-0.09090909090909091) * result7 +
                (-0.1) * result6 + (-0.1111111111111111) * result5 +
                (-0.125) * result4 + (-0.14285714285714285) * result3 +
                (-0.16666666666666666) * result2 + (-0.2) * result1 + (-0.25) * arg17 +
                (-0.3333333333333333) * arg16 + (-0.5) * arg15;
            },
            pointAccess.getAllCoordinates(), differences[1], this.differences.get(1),
            this.differences.get(2), this.differences.get(3), this.differences.get(4),
            this.differences.get(5), this.differences.get(6), this.differences.get(7),
            this.differences.get(8), this.differences.get(9), this.differences.get(10),
            this.differences.get(11), this.differences.get(12), this.differences.get(13),
            this.differences.get(14), differences[2], differences[3], differences[4],
            differences[5], differences[6], differences[7], differences[8],
            differences[9], differences[10], differences[11], differences[12],
            differences[13], differences[14]);
        // The parameter field is passed on unchanged and the step is multiplied by the same factor
        // used for the powers, so step and vector stay consistent. Indexable.viewArray wraps the
        // new array as the vector of the returned evaluator.
        return new ForwardDifference14<>(pointAccess, parameter,
            stepSize * scaleFactor, Indexable.viewArray(differences));
    }

    @NotNull
    @Override
    public ForwardDifference14<P,MP> transformed(@NotNull final NorthEastTriangleMatrix pascalTransformationMatrix) {
        // The matrix computes the new parameter and step from this evaluator's parameter and
        // stepSize, and it separately transforms the difference vector through the point access.
        // The pair's first element becomes the parameter and its second the step size, matching
        // the constructor's (par, step_size) order.
        final DoublePair paramAndStep = pascalTransformationMatrix.transformParameterAndStep(parameter, stepSize);
        return new ForwardDifference14<>(
            pointAccess, paramAndStep.first, paramAndStep.second,
            pascalTransformationMatrix.transform(pointAccess, differences));
    }

    /**
     * Returns the static constant itself, not a copy, so every call and every instance gets the
     * same NorthEastTriangleMatrix object.
     */
    @NotNull
    @Override
    public NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix() {
        return THREE_HALVES_BACK_THEN_INVERTED;
    }

    /**
     * Like the other four getters, this one hands out a shared field and allocates nothing; the
     * matrix exists from class initialisation on.
     */
    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneHalfBackThenInvertedMatrix() {
        return ONE_HALF_BACK_THEN_INVERTED;
    }

    /**
     * Returns the ONE_HALF_FORWARD_THEN_INVERTED constant. The same reference comes back on every
     * call.
     */
    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneHalfForwardThenInvertedMatrix() {
        return ONE_HALF_FORWARD_THEN_INVERTED;
    }

    /**
     * Returns the shared ONE_QUARTER_BACK_THEN_HALF_INVERTED matrix; no per-instance state is
     * involved.
     */
    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneQuarterBackThenHalfInvertedMatrix() {
        return ONE_QUARTER_BACK_THEN_HALF_INVERTED;
    }

    /**
     * Returns the last of the five constants. Together the getters are the only way these static
     * matrices leave this class.
     */
    @NotNull
    @Override
    public NorthEastTriangleMatrix getOneQuarterForwardThenHalfInvertedMatrix() {
        return ONE_QUARTER_FORWARD_THEN_HALF_INVERTED;
    }

    //<editor-fold desc="Helper methods">
    /**
     * Creates the initial vector.
     * @param knotVector The knot vector needed for deriving the initial polygon
     * @param polygon The polygon to derive
     * @param par The initial parameter
     * @param step_size The initial step size
     * @param <RMP> The type of the points to return (mutable)
     * @return The initial points/vectors
     */
    @NotNull
    static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(
        @NotNull final KnotVector knotVector,
        @NotNull final ControlPolygon<?, RMP, ?, ?, ?> polygon,
        final double par, final double step_size)
    {
        // Checked before anything is allocated. The formulas below are fixed to exactly 14 values
        // plus the point and to 15 entries, so a knot vector of any other degree is rejected with
        // IllegalArgumentException, not evaluated with the wrong number of terms.
        if (knotVector.getDegree() != 14) { throw new IllegalArgumentException("Only for knot vectors with degree 14!"); }

        // get initial point and compute derivatives at par
        final PointAccess<?,RMP,?,?,?> pointAccess = polygon.getPointAccess();
        // One coordinate list serves every apply call below, so each entry is formed over the same
        // coordinates that the point access reports.
        final Indexable<Coordinate> allCoordinates = pointAccess.getAllCoordinates();
        // 15 points, indices 0 to 14. differences.length − 1, which is 14, is also the order
        // requested from calcPointAndDerivatives, so the array size and the number of values
        // fetched stay tied.
        final RMP[] differences = pointAccess.makeZeroedMutPointArray(15);
        // A single call evaluates at par. getPoint supplies entry 0, and getCoordinates(1) to
        // getCoordinates(14) supply the values that the formulas below weight with step^1 to
        // step^14.
        final ControlPolygon.PointAndDerivatives<?, ?> point_and_derivatives =
            ControlPolygon.calcPointAndDerivatives(knotVector, polygon, par, differences.length - 1);
        // Step powers 2 to 14, each one multiplication from the previous. Entry k uses step^k
        // through step^14. Example step_size 0.5: step^13 = 1/8192 and step^14 = 1/16384; with
        // step_size 0 every power is 0, so entries 1 to 14 all come out 0.
        final double step_powerToThe2nd = step_size * step_size;
        final double step_powerToThe3rd = step_powerToThe2nd * step_size;
        final double step_powerToThe4th = step_powerToThe3rd * step_size;
        final double step_powerToThe5th = step_powerToThe4th * step_size;
        final double step_powerToThe6th = step_powerToThe5th * step_size;
        final double step_powerToThe7th = step_powerToThe6th * step_size;
        final double step_powerToThe8th = step_powerToThe7th * step_size;
        final double step_powerToThe9th = step_powerToThe8th * step_size;
        final double step_powerToTheTenth = step_powerToThe9th * step_size;
        final double step_powerToThe11th = step_powerToTheTenth * step_size;
        final double step_powerToThe12th = step_powerToThe11th * step_size;
        final double step_powerToThe13th = step_powerToThe12th * step_size;
        final double step_powerToThe14th = step_powerToThe13th * step_size;
        // Entry 0 is the point at par itself, with no step factor. It is the only entry that does
        // not depend on step_size.
        differences[0].setFrom(point_and_derivatives.getPoint());
        // Entry 1 combines all 14 values getCoordinates(1) to getCoordinates(14), pairing get(j−1)
        // with step^j. The coefficients alternate in sign: +1 for step, −0.5 for step², +0.1666…
        // for step³. The step^11 to step^14 terms are written after the step^3 term, out of power
        // order; the sum is the same apart from floating-point rounding.
        MutableCoordinates.applyVar(
            coordinates ->
                -2.755731922398589E-7 * step_powerToTheTenth * coordinates.get(9) +
                2.7557319223985893E-6 * step_powerToThe9th * coordinates.get(8) +
                -2.48015873015873E-5 * step_powerToThe8th * coordinates.get(7) +
                0.0001984126984126984 * step_powerToThe7th * coordinates.get(6) +
                -0.001388888888888889 * step_powerToThe6th * coordinates.get(5) +
                0.008333333333333333 * step_powerToThe5th * coordinates.get(4) +
                -0.041666666666666664 * step_powerToThe4th * coordinates.get(3) +
                0.16666666666666666 * step_powerToThe3rd * coordinates.get(2) +
                -1.1470745597729725E-11 * step_powerToThe14th * coordinates.get(13) +
                1.6059043836821613E-10 * step_powerToThe13th * coordinates.get(12) +
                -2.08767569878681E-9 * step_powerToThe12th * coordinates.get(11) +
                2.505210838544172E-8 * step_powerToThe11th * coordinates.get(10) +
                -0.5 * step_powerToThe2nd * coordinates.get(1) +
                step_size * coordinates.get(0),
            allCoordinates, differences[1],
            point_and_derivatives.getCoordinates(1),
            point_and_derivatives.getCoordinates(2),
            point_and_derivatives.getCoordinates(3),
            point_and_derivatives.getCoordinates(4),
            point_and_derivatives.getCoordinates(5),
            point_and_derivatives.getCoordinates(6),
            point_and_derivatives.getCoordinates(7),
            point_and_derivatives.getCoordinates(8),
            point_and_derivatives.getCoordinates(9),
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 2 starts at getCoordinates(2), so it has no step^1 term. Every term pairs get(i)
        // with step^(2+i), leading with coefficient 1 on step² and −1.0 on step³. For small steps
        // the entry therefore shrinks like step².
        MutableCoordinates.applyVar(
            coordinates ->
                -5.1256613756613754E-5 * step_powerToThe11th * coordinates.get(9) +
                0.0002816358024691358 * step_powerToTheTenth * coordinates.get(8) +
                -0.0014054232804232803 * step_powerToThe9th * coordinates.get(7) +
                0.006299603174603175 * step_powerToThe8th * coordinates.get(6) +
                -0.025 * step_powerToThe7th * coordinates.get(5) +
                0.08611111111111111 * step_powerToThe6th * coordinates.get(4) +
                -0.25 * step_powerToThe5th * coordinates.get(3) +
                0.5833333333333334 * step_powerToThe4th * coordinates.get(2) +
                1.8791375438200834E-7 * step_powerToThe14th * coordinates.get(12) +
                -1.3152356902356903E-6 * step_powerToThe13th * coordinates.get(11) +
                8.5469443108332E-6 * step_powerToThe12th * coordinates.get(10) +
                -1.0 * step_powerToThe3rd * coordinates.get(1) +
                step_powerToThe2nd * coordinates.get(0),
            allCoordinates, differences[2],
            point_and_derivatives.getCoordinates(2),
            point_and_derivatives.getCoordinates(3),
            point_and_derivatives.getCoordinates(4),
            point_and_derivatives.getCoordinates(5),
            point_and_derivatives.getCoordinates(6),
            point_and_derivatives.getCoordinates(7),
            point_and_derivatives.getCoordinates(8),
            point_and_derivatives.getCoordinates(9),
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 3 uses getCoordinates(3) to getCoordinates(14): 1 on step³, then −1.5 on step⁴ and
        // 1.25 on step⁵. From here on, the coefficient of the second term is −k/2 for entry k, as
        // in withStepScaled.
        MutableCoordinates.applyVar(
            coordinates ->
                -0.001083829365079365 * step_powerToThe12th * coordinates.get(9) +
                0.004284060846560847 * step_powerToThe11th * coordinates.get(8) +
                -0.015426587301587302 * step_powerToTheTenth * coordinates.get(7) +
                0.05001653439153439 * step_powerToThe9th * coordinates.get(6) +
                -0.14375 * step_powerToThe8th * coordinates.get(5) +
                0.35833333333333334 * step_powerToThe7th * coordinates.get(4) +
                -0.75 * step_powerToThe6th * coordinates.get(3) +
                1.25 * step_powerToThe5th * coordinates.get(2) +
                -5.430044492544493E-5 * step_powerToThe14th * coordinates.get(11) +
                0.0002520868406285073 * step_powerToThe13th * coordinates.get(10) +
                -1.5 * step_powerToThe4th * coordinates.get(1) +
                step_powerToThe3rd * coordinates.get(0),
            allCoordinates, differences[3],
            point_and_derivatives.getCoordinates(3),
            point_and_derivatives.getCoordinates(4),
            point_and_derivatives.getCoordinates(5),
            point_and_derivatives.getCoordinates(6),
            point_and_derivatives.getCoordinates(7),
            point_and_derivatives.getCoordinates(8),
            point_and_derivatives.getCoordinates(9),
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 4 uses getCoordinates(4) to getCoordinates(14), eleven values: 1 on step⁴, −2.0 on
        // step⁵ and 2.1666… on step⁶. The single step^14 term again sits out of order, before the
        // step^5 term.
        MutableCoordinates.applyVar(
            coordinates ->
                -0.009760802469135802 * step_powerToThe13th * coordinates.get(9) +
                0.030638778659611992 * step_powerToThe12th * coordinates.get(8) +
                -0.08763227513227513 * step_powerToThe11th * coordinates.get(7) +
                0.22556216931216932 * step_powerToTheTenth * coordinates.get(6) +
                -0.5138888888888888 * step_powerToThe9th * coordinates.get(5) +
                1.0125 * step_powerToThe8th * coordinates.get(4) +
                -1.6666666666666667 * step_powerToThe7th * coordinates.get(3) +
                2.1666666666666665 * step_powerToThe6th * coordinates.get(2) +
                0.002860825517075517 * step_powerToThe14th * coordinates.get(10) +
                -2.0 * step_powerToThe5th * coordinates.get(1) +
                step_powerToThe4th * coordinates.get(0),
            allCoordinates, differences[4],
            point_and_derivatives.getCoordinates(4),
            point_and_derivatives.getCoordinates(5),
            point_and_derivatives.getCoordinates(6),
            point_and_derivatives.getCoordinates(7),
            point_and_derivatives.getCoordinates(8),
            point_and_derivatives.getCoordinates(9),
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 5 uses ten values, getCoordinates(5) to getCoordinates(14). It is the first entry
        // written in strictly descending powers, step^14 down to step^5, with −2.5 on step⁶.
        MutableCoordinates.applyVar(
            coordinates ->
                -0.05516286375661376 * step_powerToThe14th * coordinates.get(9) +
                0.1446952160493827 * step_powerToThe13th * coordinates.get(8) +
                -0.3455687830687831 * step_powerToThe12th * coordinates.get(7) +
                0.7417328042328042 * step_powerToThe11th * coordinates.get(6) +
                -1.40625 * step_powerToTheTenth * coordinates.get(5) +
                2.298611111111111 * step_powerToThe9th * coordinates.get(4) +
                -3.125 * step_powerToThe8th * coordinates.get(3) +
                3.3333333333333335 * step_powerToThe7th * coordinates.get(2) +
                -2.5 * step_powerToThe6th * coordinates.get(1) +
                step_powerToThe5th * coordinates.get(0),
            allCoordinates, differences[5],
            point_and_derivatives.getCoordinates(5),
            point_and_derivatives.getCoordinates(6),
            point_and_derivatives.getCoordinates(7),
            point_and_derivatives.getCoordinates(8),
            point_and_derivatives.getCoordinates(9),
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 6 uses nine values. Its highest term, step^14 with get(8), has coefficient
        // 0.5239…, and the second term is −3.0·step⁷·get(1).
        MutableCoordinates.applyVar(
            coordinates ->
                0.5239169973544974 * step_powerToThe14th * coordinates.get(8) +
                -1.0777777777777777 * step_powerToThe13th * coordinates.get(7) +
                1.9896164021164022 * step_powerToThe12th * coordinates.get(6) +
                -3.2375 * step_powerToThe11th * coordinates.get(5) +
                4.529166666666667 * step_powerToTheTenth * coordinates.get(4) +
                -5.25 * step_powerToThe9th * coordinates.get(3) +
                4.75 * step_powerToThe8th * coordinates.get(2) +
                -3.0 * step_powerToThe7th * coordinates.get(1) +
                step_powerToThe6th * coordinates.get(0),
            allCoordinates, differences[6],
            point_and_derivatives.getCoordinates(6),
            point_and_derivatives.getCoordinates(7),
            point_and_derivatives.getCoordinates(8),
            point_and_derivatives.getCoordinates(9),
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 7 uses eight values, getCoordinates(7) to getCoordinates(14). The coefficients
        // grow in size toward the middle (−8.166… on step^10) before turning down at step^14.
        MutableCoordinates.applyVar(
            coordinates ->
                -2.8518518518518516 * step_powerToThe14th * coordinates.get(7) +
                4.625925925925926 * step_powerToThe13th * coordinates.get(6) +
                -6.601388888888889 * step_powerToThe12th * coordinates.get(5) +
                8.079166666666667 * step_powerToThe11th * coordinates.get(4) +
                -8.166666666666666 * step_powerToTheTenth * coordinates.get(3) +
                6.416666666666667 * step_powerToThe9th * coordinates.get(2) +
                -3.5 * step_powerToThe8th * coordinates.get(1) +
                step_powerToThe7th * coordinates.get(0),
            allCoordinates, differences[7],
            point_and_derivatives.getCoordinates(7),
            point_and_derivatives.getCoordinates(8),
            point_and_derivatives.getCoordinates(9),
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 8 uses seven values. Trace with step_size 1: get(0) − 4·get(1) + 8.333…·get(2) −
        // 12·get(3) + 13.386…·get(4) − 12.3·get(5) + 9.671…·get(6).
        MutableCoordinates.applyVar(
            coordinates ->
                9.671957671957673 * step_powerToThe14th * coordinates.get(6) +
                -12.3 * step_powerToThe13th * coordinates.get(5) +
                13.386111111111111 * step_powerToThe12th * coordinates.get(4) +
                -12.0 * step_powerToThe11th * coordinates.get(3) +
                8.333333333333334 * step_powerToTheTenth * coordinates.get(2) +
                -4.0 * step_powerToThe9th * coordinates.get(1) +
                step_powerToThe8th * coordinates.get(0),
            allCoordinates, differences[8],
            point_and_derivatives.getCoordinates(8),
            point_and_derivatives.getCoordinates(9),
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 9 uses six values, getCoordinates(9) to getCoordinates(14), with −4.5 on step^10
        // and −21.375 on step^14.
        MutableCoordinates.applyVar(
            coordinates ->
                -21.375 * step_powerToThe14th * coordinates.get(5) +
                20.95 * step_powerToThe13th * coordinates.get(4) +
                -16.875 * step_powerToThe12th * coordinates.get(3) +
                10.5 * step_powerToThe11th * coordinates.get(2) +
                -4.5 * step_powerToTheTenth * coordinates.get(1) +
                step_powerToThe9th * coordinates.get(0),
            allCoordinates, differences[9],
            point_and_derivatives.getCoordinates(9),
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 10 uses five values. With step_size 0.5 the leading term is get(0)/1024 and the
        // step^14 term is 31.333…·get(4)/16384.
        MutableCoordinates.applyVar(
            coordinates ->
                31.333333333333332 * step_powerToThe14th * coordinates.get(4) +
                -22.916666666666668 * step_powerToThe13th * coordinates.get(3) +
                12.916666666666666 * step_powerToThe12th * coordinates.get(2) +
                -5.0 * step_powerToThe11th * coordinates.get(1) +
                step_powerToTheTenth * coordinates.get(0),
            allCoordinates, differences[10],
            point_and_derivatives.getCoordinates(10),
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 11 uses getCoordinates(11) to getCoordinates(14), four values: step^11·get(0) −
        // 5.5·step^12·get(1) + 15.583…·step^13·get(2) − 30.25·step^14·get(3).
        MutableCoordinates.applyVar(
            coordinates ->
                -30.25 * step_powerToThe14th * coordinates.get(3) +
                15.583333333333334 * step_powerToThe13th * coordinates.get(2) +
                -5.5 * step_powerToThe12th * coordinates.get(1) +
                step_powerToThe11th * coordinates.get(0),
            allCoordinates, differences[11],
            point_and_derivatives.getCoordinates(11),
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 12 from three values: step^12·arg1 − 6·step^13·arg2 + 18.5·step^14·arg3. Trace
        // with step_size 1: getCoordinates(12) − 6·getCoordinates(13) + 18.5·getCoordinates(14).
        MutableCoordinates.applyTernary(
            (arg1, arg2, arg3) ->
                18.5 * step_powerToThe14th * arg3 +
                -6.0 * step_powerToThe13th * arg2 +
                step_powerToThe12th * arg1,
            allCoordinates, differences[12],
            point_and_derivatives.getCoordinates(12),
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 13 from two values. Trace with step_size 0.5: getCoordinates(13)/8192 −
        // 6.5·getCoordinates(14)/16384 = (getCoordinates(13) − 3.25·getCoordinates(14))/8192.
        MutableCoordinates.applyBinary(
            (arg1, arg2) ->
                -6.5 * step_powerToThe14th * arg2 +
                step_powerToThe13th * arg1,
            allCoordinates, differences[13],
            point_and_derivatives.getCoordinates(13),
            point_and_derivatives.getCoordinates(14)
        );
        // Entry 14 is only step^14 times getCoordinates(14). With step_size 0.5 that is
        // getCoordinates(14)/16384.
        MutableCoordinates.applyUnary(
            arg -> step_powerToThe14th * arg,
            allCoordinates, differences[14],
            point_and_derivatives.getCoordinates(14)
        );
        // Each entry above was computed only from the fetched values and the step powers, never
        // from another entry. Their order does not matter here, unlike in withStepScaled. The
        // array is wrapped as the returned Indexable.
        return Indexable.viewArray(differences);
    }

    /**
     * Creates the initial vector.
     * @param segment The power basis segment from which to take the points
     * @param parameter The initial parameter
     * @param step_size The initial step size
     * @param <RMP> The type of the points to return (mutable)
     * @return The initial points/vectors
     */
    @NotNull
    static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(
        @NotNull final PowerBasisSegment<?, RMP, ?, ?, ?> segment,
        final double parameter, final double step_size)
    {
        // The fifteen formulas below read segment.get(0) to segment.get(14) by fixed position. The
        // degree check keeps a segment of another degree from being read with the wrong number of
        // coefficients.
        if (segment.getDegree() != 14) { throw new IllegalArgumentException("Only for power basis segments with degree 14!"); }

        // The point access comes from the segment, so the new points have the same mutable type
        // and coordinate set as the segment's own points.
        final PointAccess<?,RMP,?,?,?> pointAccess = segment.getPointAccess();
        final Indexable<Coordinate> allCoordinates = pointAccess.getAllCoordinates();
        // The 15 slots for entries 0 to 14 are each written exactly once below, as the target of
        // one apply call.
        final RMP[] differences = pointAccess.makeZeroedMutPointArray(15);
        // Powers 2 to 14 of step_size and of parameter, built alternately, each one multiplication
        // from the previous. With parameter 0, every parameter power is 0, and only terms without
        // a parameter factor survive in each formula.
        final double step_powerToThe2nd = step_size * step_size;
        final double parameter_powerToThe2nd = parameter * parameter;
        final double step_powerToThe3rd = step_powerToThe2nd * step_size;
        final double parameter_powerToThe3rd = parameter_powerToThe2nd * parameter;
        final double step_powerToThe4th = step_powerToThe3rd * step_size;
        final double parameter_powerToThe4th = parameter_powerToThe3rd * parameter;
        final double step_powerToThe5th = step_powerToThe4th * step_size;
        final double parameter_powerToThe5th = parameter_powerToThe4th * parameter;
        final double step_powerToThe6th = step_powerToThe5th * step_size;
        final double parameter_powerToThe6th = parameter_powerToThe5th * parameter;
        final double step_powerToThe7th = step_powerToThe6th * step_size;
        final double parameter_powerToThe7th = parameter_powerToThe6th * parameter;
        final double step_powerToThe8th = step_powerToThe7th * step_size;
        final double parameter_powerToThe8th = parameter_powerToThe7th * parameter;
        final double step_powerToThe9th = step_powerToThe8th * step_size;
        final double parameter_powerToThe9th = parameter_powerToThe8th * parameter;
        final double step_powerToTheTenth = step_powerToThe9th * step_size;
        final double parameter_powerToTheTenth = parameter_powerToThe9th * parameter;
        final double step_powerToThe11th = step_powerToTheTenth * step_size;
        final double parameter_powerToThe11th = parameter_powerToTheTenth * parameter;
        final double step_powerToThe12th = step_powerToThe11th * step_size;
        final double parameter_powerToThe12th = parameter_powerToThe11th * parameter;
        final double step_powerToThe13th = step_powerToThe12th * step_size;
        final double parameter_powerToThe13th = parameter_powerToThe12th * parameter;
        final double step_powerToThe14th = step_powerToThe13th * step_size;
        final double parameter_powerToThe14th = parameter_powerToThe13th * parameter;
        // The polynomial at parameter: get(i) is multiplied by parameter^(14−i), so segment.get(0)
        // is the coefficient of the highest power and segment.get(14) the constant term. Trace:
        // parameter 0 gives segment.get(14); parameter 1 gives the sum of all 15 coefficients.
        MutableCoordinates.applyVar(
            coordinates -> // Formula [0]
                coordinates.get(0) * parameter_powerToThe14th +
                coordinates.get(1) * parameter_powerToThe13th +
                coordinates.get(2) * parameter_powerToThe12th +
                coordinates.get(3) * parameter_powerToThe11th +
                coordinates.get(4) * parameter_powerToTheTenth +
                coordinates.get(5) * parameter_powerToThe9th +
                coordinates.get(6) * parameter_powerToThe8th +
                coordinates.get(7) * parameter_powerToThe7th +
                coordinates.get(8) * parameter_powerToThe6th +
                coordinates.get(9) * parameter_powerToThe5th +
                coordinates.get(10) * parameter_powerToThe4th +
                coordinates.get(11) * parameter_powerToThe3rd +
                coordinates.get(12) * parameter_powerToThe2nd +
                coordinates.get(13) * parameter +
                coordinates.get(14),
            allCoordinates, differences[0],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5), segment.get(6), segment.get(7),
            segment.get(8), segment.get(9), segment.get(10), segment.get(11),
            segment.get(12), segment.get(13), segment.get(14)
        );
        // segment.get(14) is not passed: a constant term adds nothing to any difference. Every
        // term carries at least step^1. At parameter 0 this reduces to h·get(13) − h²·get(12) +
        // h³·get(11) − … − h^14·get(0), which is Formula [0] at 0 minus Formula [0] at −step_size.
        // With only get(12) nonzero it gives 2h·t·get(12) − h²·get(12) = get(12)·(t² − (t−h)²).
        MutableCoordinates.applyVar(
            coordinates -> // Formula [1]
                14.0 * step_size * coordinates.get(0) * parameter_powerToThe13th +
                13.0 * step_size * coordinates.get(1) * parameter_powerToThe12th +
                -91.0 * step_powerToThe2nd * coordinates.get(0) * parameter_powerToThe12th +
                12.0 * step_size * coordinates.get(2) * parameter_powerToThe11th +
                -78.0 * step_powerToThe2nd * coordinates.get(1) * parameter_powerToThe11th +
                364.0 * step_powerToThe3rd * coordinates.get(0) * parameter_powerToThe11th +
                11.0 * step_size * coordinates.get(3) * parameter_powerToTheTenth +
                -66.0 * step_powerToThe2nd * coordinates.get(2) * parameter_powerToTheTenth +
                286.0 * step_powerToThe3rd * coordinates.get(1) * parameter_powerToTheTenth +
                -1001.0 * step_powerToThe4th * coordinates.get(0) * parameter_powerToTheTenth +
                10.0 * step_size * coordinates.get(4) * parameter_powerToThe9th +
                -55.0 * step_powerToThe2nd * coordinates.get(3) * parameter_powerToThe9th +
                220.0 * step_powerToThe3rd * coordinates.get(2) * parameter_powerToThe9th +
                -715.0 * step_powerToThe4th * coordinates.get(1) * parameter_powerToThe9th +
                2002.0 * step_powerToThe5th * coordinates.get(0) * parameter_powerToThe9th +
                9.0 * step_size * coordinates.get(5) * parameter_powerToThe8th +
                -45.0 * step_powerToThe2nd * coordinates.get(4) * parameter_powerToThe8th +
                165.0 * step_powerToThe3rd * coordinates.get(3) * parameter_powerToThe8th +
                -495.0 * step_powerToThe4th * coordinates.get(2) * parameter_powerToThe8th +
                1287.0 * step_powerToThe5th * coordinates.get(1) * parameter_powerToThe8th +
                -3003.0 * step_powerToThe6th * coordinates.get(0) * parameter_powerToThe8th +
                8.0 * step_size * coordinates.get(6) * parameter_powerToThe7th +
                -36.0 * step_powerToThe2nd * coordinates.get(5) * parameter_powerToThe7th +
                120.0 * step_powerToThe3rd * coordinates.get(4) * parameter_powerToThe7th +
                -330.0 * step_powerToThe4th * coordinates.get(3) * parameter_powerToThe7th +
                792.0 * step_powerToThe5th * coordinates.get(2) * parameter_powerToThe7th +
                -1716.0 * step_powerToThe6th * coordinates.get(1) * parameter_powerToThe7th +
                3432.0 * step_powerToThe7th * coordinates.get(0) * parameter_powerToThe7th +
                7.0 * step_size * coordinates.get(7) * parameter_powerToThe6th +
                -28.0 * step_powerToThe2nd * coordinates.get(6) * parameter_powerToThe6th +
                84.0 * step_powerToThe3rd * coordinates.get(5) * parameter_powerToThe6th +
                -210.0 * step_powerToThe4th * coordinates.get(4) * parameter_powerToThe6th +
                462.0 * step_powerToThe5th * coordinates.get(3) * parameter_powerToThe6th +
                -924.0 * step_powerToThe6th * coordinates.get(2) * parameter_powerToThe6th +
                1716.0 * step_powerToThe7th * coordinates.get(1) * parameter_powerToThe6th +
                -3003.0 * step_powerToThe8th * coordinates.get(0) * parameter_powerToThe6th +
                6.0 * step_size * coordinates.get(8) * parameter_powerToThe5th +
                -21.0 * step_powerToThe2nd * coordinates.get(7) * parameter_powerToThe5th +
                56.0 * step_powerToThe3rd * coordinates.get(6) * parameter_powerToThe5th +
                -126.0 * step_powerToThe4th * coordinates.get(5) * parameter_powerToThe5th +
                252.0 * step_powerToThe5th * coordinates.get(4) * parameter_powerToThe5th +
                -462.0 * step_powerToThe6th * coordinates.get(3) * parameter_powerToThe5th +
                792.0 * step_powerToThe7th * coordinates.get(2) * parameter_powerToThe5th +
                -1287.0 * step_powerToThe8th * coordinates.get(1) * parameter_powerToThe5th +
                2002.0 * step_powerToThe9th * coordinates.get(0) * parameter_powerToThe5th +
                5.0 * step_size * coordinates.get(9) * parameter_powerToThe4th +
                -15.0 * step_powerToThe2nd * coordinates.get(8) * parameter_powerToThe4th +
                35.0 * step_powerToThe3rd * coordinates.get(7) * parameter_powerToThe4th +
                -70.0 * step_powerToThe4th * coordinates.get(6) * parameter_powerToThe4th +
                126.0 * step_powerToThe5th * coordinates.get(5) * parameter_powerToThe4th +
                -210.0 * step_powerToThe6th * coordinates.get(4) * parameter_powerToThe4th +
                330.0 * step_powerToThe7th * coordinates.get(3) * parameter_powerToThe4th +
                -495.0 * step_powerToThe8th * coordinates.get(2) * parameter_powerToThe4th +
                715.0 * step_powerToThe9th * coordinates.get(1) * parameter_powerToThe4th +
                -1001.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                -10.0 * step_powerToThe2nd * coordinates.get(9) * parameter_powerToThe3rd +
                20.0 * step_powerToThe3rd * coordinates.get(8) * parameter_powerToThe3rd +
                -35.0 * step_powerToThe4th * coordinates.get(7) * parameter_powerToThe3rd +
                56.0 * step_powerToThe5th * coordinates.get(6) * parameter_powerToThe3rd +
                -84.0 * step_powerToThe6th * coordinates.get(5) * parameter_powerToThe3rd +
                120.0 * step_powerToThe7th * coordinates.get(4) * parameter_powerToThe3rd +
                -165.0 * step_powerToThe8th * coordinates.get(3) * parameter_powerToThe3rd +
                220.0 * step_powerToThe9th * coordinates.get(2) * parameter_powerToThe3rd +
                4.0 * step_size * coordinates.get(10) * parameter_powerToThe3rd +
                -286.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                364.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                10.0 * step_powerToThe3rd * coordinates.get(9) * parameter_powerToThe2nd +
                -15.0 * step_powerToThe4th * coordinates.get(8) * parameter_powerToThe2nd +
                21.0 * step_powerToThe5th * coordinates.get(7) * parameter_powerToThe2nd +
                -28.0 * step_powerToThe6th * coordinates.get(6) * parameter_powerToThe2nd +
                36.0 * step_powerToThe7th * coordinates.get(5) * parameter_powerToThe2nd +
                -45.0 * step_powerToThe8th * coordinates.get(4) * parameter_powerToThe2nd +
                55.0 * step_powerToThe9th * coordinates.get(3) * parameter_powerToThe2nd +
                -66.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                3.0 * step_size * coordinates.get(11) * parameter_powerToThe2nd +
                -6.0 * step_powerToThe2nd * coordinates.get(10) * parameter_powerToThe2nd +
                78.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                -91.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                -5.0 * step_powerToThe4th * coordinates.get(9) * parameter +
                6.0 * step_powerToThe5th * coordinates.get(8) * parameter +
                -7.0 * step_powerToThe6th * coordinates.get(7) * parameter +
                8.0 * step_powerToThe7th * coordinates.get(6) * parameter +
                -9.0 * step_powerToThe8th * coordinates.get(5) * parameter +
                10.0 * step_powerToThe9th * coordinates.get(4) * parameter +
                -11.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                12.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                2.0 * step_size * coordinates.get(12) * parameter +
                -3.0 * step_powerToThe2nd * coordinates.get(11) * parameter +
                4.0 * step_powerToThe3rd * coordinates.get(10) * parameter +
                -13.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                14.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                step_powerToThe5th * coordinates.get(9) +
                -1.0 * step_powerToThe6th * coordinates.get(8) +
                step_powerToThe7th * coordinates.get(7) +
                -1.0 * step_powerToThe8th * coordinates.get(6) +
                step_powerToThe9th * coordinates.get(5) +
                -1.0 * step_powerToTheTenth * coordinates.get(4) +
                step_powerToThe11th * coordinates.get(3) +
                -1.0 * step_powerToThe12th * coordinates.get(2) +
                step_size * coordinates.get(13) +
                -1.0 * step_powerToThe2nd * coordinates.get(12) +
                step_powerToThe3rd * coordinates.get(11) +
                -1.0 * step_powerToThe4th * coordinates.get(10) +
                step_powerToThe13th * coordinates.get(1) +
                -1.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[1],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5), segment.get(6), segment.get(7),
            segment.get(8), segment.get(9), segment.get(10), segment.get(11),
            segment.get(12), segment.get(13)
        );
        // Uses segment.get(0) to segment.get(12) and carries at least step². get(12) appears only
        // in the term 2·step²·get(12), so for a polynomial whose only nonzero coefficient is
        // get(12) this entry is 2h²·get(12) at every parameter. The parameter-free terms have
        // coefficients 2, −6, 14, −30, 62, … on get(12), get(11), get(10), ….
        MutableCoordinates.applyVar(
            coordinates -> // Formula [2]
                182.0 * step_powerToThe2nd * coordinates.get(0) * parameter_powerToThe12th +
                156.0 * step_powerToThe2nd * coordinates.get(1) * parameter_powerToThe11th +
                -2184.0 * step_powerToThe3rd * coordinates.get(0) * parameter_powerToThe11th +
                132.0 * step_powerToThe2nd * coordinates.get(2) * parameter_powerToTheTenth +
                -1716.0 * step_powerToThe3rd * coordinates.get(1) * parameter_powerToTheTenth +
                14014.0 * step_powerToThe4th * coordinates.get(0) * parameter_powerToTheTenth +
                110.0 * step_powerToThe2nd * coordinates.get(3) * parameter_powerToThe9th +
                -1320.0 * step_powerToThe3rd * coordinates.get(2) * parameter_powerToThe9th +
                10010.0 * step_powerToThe4th * coordinates.get(1) * parameter_powerToThe9th +
                -60060.0 * step_powerToThe5th * coordinates.get(0) * parameter_powerToThe9th +
                90.0 * step_powerToThe2nd * coordinates.get(4) * parameter_powerToThe8th +
                -990.0 * step_powerToThe3rd * coordinates.get(3) * parameter_powerToThe8th +
                6930.0 * step_powerToThe4th * coordinates.get(2) * parameter_powerToThe8th +
                -38610.0 * step_powerToThe5th * coordinates.get(1) * parameter_powerToThe8th +
                186186.0 * step_powerToThe6th * coordinates.get(0) * parameter_powerToThe8th +
                72.0 * step_powerToThe2nd * coordinates.get(5) * parameter_powerToThe7th +
                -720.0 * step_powerToThe3rd * coordinates.get(4) * parameter_powerToThe7th +
                4620.0 * step_powerToThe4th * coordinates.get(3) * parameter_powerToThe7th +
                -23760.0 * step_powerToThe5th * coordinates.get(2) * parameter_powerToThe7th +
                106392.0 * step_powerToThe6th * coordinates.get(1) * parameter_powerToThe7th +
                -432432.0 * step_powerToThe7th * coordinates.get(0) * parameter_powerToThe7th +
                56.0 * step_powerToThe2nd * coordinates.get(6) * parameter_powerToThe6th +
                -504.0 * step_powerToThe3rd * coordinates.get(5) * parameter_powerToThe6th +
                2940.0 * step_powerToThe4th * coordinates.get(4) * parameter_powerToThe6th +
                -13860.0 * step_powerToThe5th * coordinates.get(3) * parameter_powerToThe6th +
                57288.0 * step_powerToThe6th * coordinates.get(2) * parameter_powerToThe6th +
                -216216.0 * step_powerToThe7th * coordinates.get(1) * parameter_powerToThe6th +
                762762.0 * step_powerToThe8th * coordinates.get(0) * parameter_powerToThe6th +
                42.0 * step_powerToThe2nd * coordinates.get(7) * parameter_powerToThe5th +
                -336.0 * step_powerToThe3rd * coordinates.get(6) * parameter_powerToThe5th +
                1764.0 * step_powerToThe4th * coordinates.get(5) * parameter_powerToThe5th +
                -7560.0 * step_powerToThe5th * coordinates.get(4) * parameter_powerToThe5th +
                28644.0 * step_powerToThe6th * coordinates.get(3) * parameter_powerToThe5th +
                -99792.0 * step_powerToThe7th * coordinates.get(2) * parameter_powerToThe5th +
                326898.0 * step_powerToThe8th * coordinates.get(1) * parameter_powerToThe5th +
                -1021020.0 * step_powerToThe9th * coordinates.get(0) * parameter_powerToThe5th +
                30.0 * step_powerToThe2nd * coordinates.get(8) * parameter_powerToThe4th +
                -210.0 * step_powerToThe3rd * coordinates.get(7) * parameter_powerToThe4th +
                980.0 * step_powerToThe4th * coordinates.get(6) * parameter_powerToThe4th +
                -3780.0 * step_powerToThe5th * coordinates.get(5) * parameter_powerToThe4th +
                13020.0 * step_powerToThe6th * coordinates.get(4) * parameter_powerToThe4th +
                -41580.0 * step_powerToThe7th * coordinates.get(3) * parameter_powerToThe4th +
                125730.0 * step_powerToThe8th * coordinates.get(2) * parameter_powerToThe4th +
                -364650.0 * step_powerToThe9th * coordinates.get(1) * parameter_powerToThe4th +
                1023022.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                20.0 * step_powerToThe2nd * coordinates.get(9) * parameter_powerToThe3rd +
                -120.0 * step_powerToThe3rd * coordinates.get(8) * parameter_powerToThe3rd +
                490.0 * step_powerToThe4th * coordinates.get(7) * parameter_powerToThe3rd +
                -1680.0 * step_powerToThe5th * coordinates.get(6) * parameter_powerToThe3rd +
                5208.0 * step_powerToThe6th * coordinates.get(5) * parameter_powerToThe3rd +
                -15120.0 * step_powerToThe7th * coordinates.get(4) * parameter_powerToThe3rd +
                41910.0 * step_powerToThe8th * coordinates.get(3) * parameter_powerToThe3rd +
                -112200.0 * step_powerToThe9th * coordinates.get(2) * parameter_powerToThe3rd +
                292292.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                -744744.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                -60.0 * step_powerToThe3rd * coordinates.get(9) * parameter_powerToThe2nd +
                210.0 * step_powerToThe4th * coordinates.get(8) * parameter_powerToThe2nd +
                -630.0 * step_powerToThe5th * coordinates.get(7) * parameter_powerToThe2nd +
                1736.0 * step_powerToThe6th * coordinates.get(6) * parameter_powerToThe2nd +
                -4536.0 * step_powerToThe7th * coordinates.get(5) * parameter_powerToThe2nd +
                11430.0 * step_powerToThe8th * coordinates.get(4) * parameter_powerToThe2nd +
                -28050.0 * step_powerToThe9th * coordinates.get(3) * parameter_powerToThe2nd +
                67452.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                12.0 * step_powerToThe2nd * coordinates.get(10) * parameter_powerToThe2nd +
                -159588.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                372554.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                70.0 * step_powerToThe4th * coordinates.get(9) * parameter +
                -180.0 * step_powerToThe5th * coordinates.get(8) * parameter +
                434.0 * step_powerToThe6th * coordinates.get(7) * parameter +
                -1008.0 * step_powerToThe7th * coordinates.get(6) * parameter +
                2286.0 * step_powerToThe8th * coordinates.get(5) * parameter +
                -5100.0 * step_powerToThe9th * coordinates.get(4) * parameter +
                11242.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                -24552.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                6.0 * step_powerToThe2nd * coordinates.get(11) * parameter +
                -24.0 * step_powerToThe3rd * coordinates.get(10) * parameter +
                53222.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                -114660.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                -30.0 * step_powerToThe5th * coordinates.get(9) +
                62.0 * step_powerToThe6th * coordinates.get(8) +
                -126.0 * step_powerToThe7th * coordinates.get(7) +
                254.0 * step_powerToThe8th * coordinates.get(6) +
                -510.0 * step_powerToThe9th * coordinates.get(5) +
                1022.0 * step_powerToTheTenth * coordinates.get(4) +
                -2046.0 * step_powerToThe11th * coordinates.get(3) +
                4094.0 * step_powerToThe12th * coordinates.get(2) +
                2.0 * step_powerToThe2nd * coordinates.get(12) +
                -6.0 * step_powerToThe3rd * coordinates.get(11) +
                14.0 * step_powerToThe4th * coordinates.get(10) +
                -8190.0 * step_powerToThe13th * coordinates.get(1) +
                16382.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[2],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5), segment.get(6), segment.get(7),
            segment.get(8), segment.get(9), segment.get(10), segment.get(11),
            segment.get(12)
        );
        // Uses segment.get(0) to segment.get(11), at least step³. get(11) appears only as
        // 6·step³·get(11), so it contributes the same amount at every parameter. Example step_size
        // 0.1: get(11) alone gives 0.006·get(11).
        MutableCoordinates.applyVar(
            coordinates -> // Formula [3]
                2184.0 * step_powerToThe3rd * coordinates.get(0) * parameter_powerToThe11th +
                1716.0 * step_powerToThe3rd * coordinates.get(1) * parameter_powerToTheTenth +
                -36036.0 * step_powerToThe4th * coordinates.get(0) * parameter_powerToTheTenth +
                1320.0 * step_powerToThe3rd * coordinates.get(2) * parameter_powerToThe9th +
                -25740.0 * step_powerToThe4th * coordinates.get(1) * parameter_powerToThe9th +
                300300.0 * step_powerToThe5th * coordinates.get(0) * parameter_powerToThe9th +
                990.0 * step_powerToThe3rd * coordinates.get(3) * parameter_powerToThe8th +
                -17820.0 * step_powerToThe4th * coordinates.get(2) * parameter_powerToThe8th +
                193050.0 * step_powerToThe5th * coordinates.get(1) * parameter_powerToThe8th +
                -1621620.0 * step_powerToThe6th * coordinates.get(0) * parameter_powerToThe8th +
                720.0 * step_powerToThe3rd * coordinates.get(4) * parameter_powerToThe7th +
                -11880.0 * step_powerToThe4th * coordinates.get(3) * parameter_powerToThe7th +
                118800.0 * step_powerToThe5th * coordinates.get(2) * parameter_powerToThe7th +
                -926640.0 * step_powerToThe6th * coordinates.get(1) * parameter_powerToThe7th +
                6198192.0 * step_powerToThe7th * coordinates.get(0) * parameter_powerToThe7th +
                504.0 * step_powerToThe3rd * coordinates.get(5) * parameter_powerToThe6th +
                -7560.0 * step_powerToThe4th * coordinates.get(4) * parameter_powerToThe6th +
                69300.0 * step_powerToThe5th * coordinates.get(3) * parameter_powerToThe6th +
                -498960.0 * step_powerToThe6th * coordinates.get(2) * parameter_powerToThe6th +
                3099096.0 * step_powerToThe7th * coordinates.get(1) * parameter_powerToThe6th +
                -17405388.0 * step_powerToThe8th * coordinates.get(0) * parameter_powerToThe6th +
                336.0 * step_powerToThe3rd * coordinates.get(6) * parameter_powerToThe5th +
                -4536.0 * step_powerToThe4th * coordinates.get(5) * parameter_powerToThe5th +
                37800.0 * step_powerToThe5th * coordinates.get(4) * parameter_powerToThe5th +
                -249480.0 * step_powerToThe6th * coordinates.get(3) * parameter_powerToThe5th +
                1430352.0 * step_powerToThe7th * coordinates.get(2) * parameter_powerToThe5th +
                -7459452.0 * step_powerToThe8th * coordinates.get(1) * parameter_powerToThe5th +
                36336300.0 * step_powerToThe9th * coordinates.get(0) * parameter_powerToThe5th +
                210.0 * step_powerToThe3rd * coordinates.get(7) * parameter_powerToThe4th +
                -2520.0 * step_powerToThe4th * coordinates.get(6) * parameter_powerToThe4th +
                18900.0 * step_powerToThe5th * coordinates.get(5) * parameter_powerToThe4th +
                -113400.0 * step_powerToThe6th * coordinates.get(4) * parameter_powerToThe4th +
                595980.0 * step_powerToThe7th * coordinates.get(3) * parameter_powerToThe4th +
                -2869020.0 * step_powerToThe8th * coordinates.get(2) * parameter_powerToThe4th +
                12977250.0 * step_powerToThe9th * coordinates.get(1) * parameter_powerToThe4th +
                -56035980.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                120.0 * step_powerToThe3rd * coordinates.get(8) * parameter_powerToThe3rd +
                -1260.0 * step_powerToThe4th * coordinates.get(7) * parameter_powerToThe3rd +
                8400.0 * step_powerToThe5th * coordinates.get(6) * parameter_powerToThe3rd +
                -45360.0 * step_powerToThe6th * coordinates.get(5) * parameter_powerToThe3rd +
                216720.0 * step_powerToThe7th * coordinates.get(4) * parameter_powerToThe3rd +
                -956340.0 * step_powerToThe8th * coordinates.get(3) * parameter_powerToThe3rd +
                3993000.0 * step_powerToThe9th * coordinates.get(2) * parameter_powerToThe3rd +
                -16010280.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                62246184.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                60.0 * step_powerToThe3rd * coordinates.get(9) * parameter_powerToThe2nd +
                -540.0 * step_powerToThe4th * coordinates.get(8) * parameter_powerToThe2nd +
                3150.0 * step_powerToThe5th * coordinates.get(7) * parameter_powerToThe2nd +
                -15120.0 * step_powerToThe6th * coordinates.get(6) * parameter_powerToThe2nd +
                65016.0 * step_powerToThe7th * coordinates.get(5) * parameter_powerToThe2nd +
                -260820.0 * step_powerToThe8th * coordinates.get(4) * parameter_powerToThe2nd +
                998250.0 * step_powerToThe9th * coordinates.get(3) * parameter_powerToThe2nd +
                -3694680.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                13338468.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                -47243196.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                -180.0 * step_powerToThe4th * coordinates.get(9) * parameter +
                900.0 * step_powerToThe5th * coordinates.get(8) * parameter +
                -3780.0 * step_powerToThe6th * coordinates.get(7) * parameter +
                14448.0 * step_powerToThe7th * coordinates.get(6) * parameter +
                -52164.0 * step_powerToThe8th * coordinates.get(5) * parameter +
                181500.0 * step_powerToThe9th * coordinates.get(4) * parameter +
                -615780.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                2052072.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                24.0 * step_powerToThe3rd * coordinates.get(10) * parameter +
                -6749028.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                21976500.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                150.0 * step_powerToThe5th * coordinates.get(9) +
                -540.0 * step_powerToThe6th * coordinates.get(8) +
                1806.0 * step_powerToThe7th * coordinates.get(7) +
                -5796.0 * step_powerToThe8th * coordinates.get(6) +
                18150.0 * step_powerToThe9th * coordinates.get(5) +
                -55980.0 * step_powerToTheTenth * coordinates.get(4) +
                171006.0 * step_powerToThe11th * coordinates.get(3) +
                -519156.0 * step_powerToThe12th * coordinates.get(2) +
                6.0 * step_powerToThe3rd * coordinates.get(11) +
                -36.0 * step_powerToThe4th * coordinates.get(10) +
                1569750.0 * step_powerToThe13th * coordinates.get(1) +
                -4733820.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[3],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5), segment.get(6), segment.get(7),
            segment.get(8), segment.get(9), segment.get(10), segment.get(11)
        );
        // Uses segment.get(0) to segment.get(10), at least step⁴. get(10) appears only in
        // 24·step⁴·get(10). Its terms for get(0) reach 1335518184·step^12·parameter², so values
        // far from 1 produce very large intermediate sums before they cancel.
        MutableCoordinates.applyVar(
            coordinates -> // Formula [4]
                24024.0 * step_powerToThe4th * coordinates.get(0) * parameter_powerToTheTenth +
                17160.0 * step_powerToThe4th * coordinates.get(1) * parameter_powerToThe9th +
                -480480.0 * step_powerToThe5th * coordinates.get(0) * parameter_powerToThe9th +
                11880.0 * step_powerToThe4th * coordinates.get(2) * parameter_powerToThe8th +
                -308880.0 * step_powerToThe5th * coordinates.get(1) * parameter_powerToThe8th +
                4684680.0 * step_powerToThe6th * coordinates.get(0) * parameter_powerToThe8th +
                7920.0 * step_powerToThe4th * coordinates.get(3) * parameter_powerToThe7th +
                -190080.0 * step_powerToThe5th * coordinates.get(2) * parameter_powerToThe7th +
                2676960.0 * step_powerToThe6th * coordinates.get(1) * parameter_powerToThe7th +
                -28828800.0 * step_powerToThe7th * coordinates.get(0) * parameter_powerToThe7th +
                5040.0 * step_powerToThe4th * coordinates.get(4) * parameter_powerToThe6th +
                -110880.0 * step_powerToThe5th * coordinates.get(3) * parameter_powerToThe6th +
                1441440.0 * step_powerToThe6th * coordinates.get(2) * parameter_powerToThe6th +
                -14414400.0 * step_powerToThe7th * coordinates.get(1) * parameter_powerToThe6th +
                122594472.0 * step_powerToThe8th * coordinates.get(0) * parameter_powerToThe6th +
                3024.0 * step_powerToThe4th * coordinates.get(5) * parameter_powerToThe5th +
                -60480.0 * step_powerToThe5th * coordinates.get(4) * parameter_powerToThe5th +
                720720.0 * step_powerToThe6th * coordinates.get(3) * parameter_powerToThe5th +
                -6652800.0 * step_powerToThe7th * coordinates.get(2) * parameter_powerToThe5th +
                52540488.0 * step_powerToThe8th * coordinates.get(1) * parameter_powerToThe5th +
                -373332960.0 * step_powerToThe9th * coordinates.get(0) * parameter_powerToThe5th +
                1680.0 * step_powerToThe4th * coordinates.get(6) * parameter_powerToThe4th +
                -30240.0 * step_powerToThe5th * coordinates.get(5) * parameter_powerToThe4th +
                327600.0 * step_powerToThe6th * coordinates.get(4) * parameter_powerToThe4th +
                -2772000.0 * step_powerToThe7th * coordinates.get(3) * parameter_powerToThe4th +
                20207880.0 * step_powerToThe8th * coordinates.get(2) * parameter_powerToThe4th +
                -133333200.0 * step_powerToThe9th * coordinates.get(1) * parameter_powerToThe4th +
                819338520.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                840.0 * step_powerToThe4th * coordinates.get(7) * parameter_powerToThe3rd +
                -13440.0 * step_powerToThe5th * coordinates.get(6) * parameter_powerToThe3rd +
                131040.0 * step_powerToThe6th * coordinates.get(5) * parameter_powerToThe3rd +
                -1008000.0 * step_powerToThe7th * coordinates.get(4) * parameter_powerToThe3rd +
                6735960.0 * step_powerToThe8th * coordinates.get(3) * parameter_powerToThe3rd +
                -41025600.0 * step_powerToThe9th * coordinates.get(2) * parameter_powerToThe3rd +
                234096720.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                -1273272000.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                360.0 * step_powerToThe4th * coordinates.get(8) * parameter_powerToThe2nd +
                -5040.0 * step_powerToThe5th * coordinates.get(7) * parameter_powerToThe2nd +
                43680.0 * step_powerToThe6th * coordinates.get(6) * parameter_powerToThe2nd +
                -302400.0 * step_powerToThe7th * coordinates.get(5) * parameter_powerToThe2nd +
                1837080.0 * step_powerToThe8th * coordinates.get(4) * parameter_powerToThe2nd +
                -10256400.0 * step_powerToThe9th * coordinates.get(3) * parameter_powerToThe2nd +
                54022320.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                -272844000.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                1335518184.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                120.0 * step_powerToThe4th * coordinates.get(9) * parameter +
                -1440.0 * step_powerToThe5th * coordinates.get(8) * parameter +
                10920.0 * step_powerToThe6th * coordinates.get(7) * parameter +
                -67200.0 * step_powerToThe7th * coordinates.get(6) * parameter +
                367416.0 * step_powerToThe8th * coordinates.get(5) * parameter +
                -1864800.0 * step_powerToThe9th * coordinates.get(4) * parameter +
                9003720.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                -41976000.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                190788312.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                -850930080.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                -240.0 * step_powerToThe5th * coordinates.get(9) +
                1560.0 * step_powerToThe6th * coordinates.get(8) +
                -8400.0 * step_powerToThe7th * coordinates.get(7) +
                40824.0 * step_powerToThe8th * coordinates.get(6) +
                -186480.0 * step_powerToThe9th * coordinates.get(5) +
                818520.0 * step_powerToTheTenth * coordinates.get(4) +
                -3498000.0 * step_powerToThe11th * coordinates.get(3) +
                14676024.0 * step_powerToThe12th * coordinates.get(2) +
                24.0 * step_powerToThe4th * coordinates.get(10) +
                -60780720.0 * step_powerToThe13th * coordinates.get(1) +
                249401880.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[4],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5), segment.get(6), segment.get(7),
            segment.get(8), segment.get(9), segment.get(10)
        );
        // Uses segment.get(0) to segment.get(9), at least step⁵. get(9) appears only in
        // 120·step⁵·get(9), the single term of this entry with no parameter power and step⁵ alone.
        MutableCoordinates.applyVar(
            coordinates -> // Formula [5]
                240240.0 * step_powerToThe5th * coordinates.get(0) * parameter_powerToThe9th +
                154440.0 * step_powerToThe5th * coordinates.get(1) * parameter_powerToThe8th +
                -5405400.0 * step_powerToThe6th * coordinates.get(0) * parameter_powerToThe8th +
                95040.0 * step_powerToThe5th * coordinates.get(2) * parameter_powerToThe7th +
                -3088800.0 * step_powerToThe6th * coordinates.get(1) * parameter_powerToThe7th +
                57657600.0 * step_powerToThe7th * coordinates.get(0) * parameter_powerToThe7th +
                55440.0 * step_powerToThe5th * coordinates.get(3) * parameter_powerToThe6th +
                -1663200.0 * step_powerToThe6th * coordinates.get(2) * parameter_powerToThe6th +
                28828800.0 * step_powerToThe7th * coordinates.get(1) * parameter_powerToThe6th +
                -378378000.0 * step_powerToThe8th * coordinates.get(0) * parameter_powerToThe6th +
                30240.0 * step_powerToThe5th * coordinates.get(4) * parameter_powerToThe5th +
                -831600.0 * step_powerToThe6th * coordinates.get(3) * parameter_powerToThe5th +
                13305600.0 * step_powerToThe7th * coordinates.get(2) * parameter_powerToThe5th +
                -162162000.0 * step_powerToThe8th * coordinates.get(1) * parameter_powerToThe5th +
                1669908240.0 * step_powerToThe9th * coordinates.get(0) * parameter_powerToThe5th +
                15120.0 * step_powerToThe5th * coordinates.get(5) * parameter_powerToThe4th +
                -378000.0 * step_powerToThe6th * coordinates.get(4) * parameter_powerToThe4th +
                5544000.0 * step_powerToThe7th * coordinates.get(3) * parameter_powerToThe4th +
                -62370000.0 * step_powerToThe8th * coordinates.get(2) * parameter_powerToThe4th +
                596395800.0 * step_powerToThe9th * coordinates.get(1) * parameter_powerToThe4th +
                -5108103000.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                6720.0 * step_powerToThe5th * coordinates.get(6) * parameter_powerToThe3rd +
                -151200.0 * step_powerToThe6th * coordinates.get(5) * parameter_powerToThe3rd +
                2016000.0 * step_powerToThe7th * coordinates.get(4) * parameter_powerToThe3rd +
                -20790000.0 * step_powerToThe8th * coordinates.get(3) * parameter_powerToThe3rd +
                183506400.0 * step_powerToThe9th * coordinates.get(2) * parameter_powerToThe3rd +
                -1459458000.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                10777166400.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                2520.0 * step_powerToThe5th * coordinates.get(7) * parameter_powerToThe2nd +
                -50400.0 * step_powerToThe6th * coordinates.get(6) * parameter_powerToThe2nd +
                604800.0 * step_powerToThe7th * coordinates.get(5) * parameter_powerToThe2nd +
                -5670000.0 * step_powerToThe8th * coordinates.get(4) * parameter_powerToThe2nd +
                45876600.0 * step_powerToThe9th * coordinates.get(3) * parameter_powerToThe2nd +
                -336798000.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                2309392800.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                -15063048000.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                720.0 * step_powerToThe5th * coordinates.get(8) * parameter +
                -12600.0 * step_powerToThe6th * coordinates.get(7) * parameter +
                134400.0 * step_powerToThe7th * coordinates.get(6) * parameter +
                -1134000.0 * step_powerToThe8th * coordinates.get(5) * parameter +
                8341200.0 * step_powerToThe9th * coordinates.get(4) * parameter +
                -56133000.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                355291200.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                -2151864000.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                12614281680.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                120.0 * step_powerToThe5th * coordinates.get(9) +
                -1800.0 * step_powerToThe6th * coordinates.get(8) +
                16800.0 * step_powerToThe7th * coordinates.get(7) +
                -126000.0 * step_powerToThe8th * coordinates.get(6) +
                834120.0 * step_powerToThe9th * coordinates.get(5) +
                -5103000.0 * step_powerToTheTenth * coordinates.get(4) +
                29607600.0 * step_powerToThe11th * coordinates.get(3) +
                -165528000.0 * step_powerToThe12th * coordinates.get(2) +
                901020120.0 * step_powerToThe13th * coordinates.get(1) +
                -4809004200.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[5],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5), segment.get(6), segment.get(7),
            segment.get(8), segment.get(9)
        );
        // Uses segment.get(0) to segment.get(8), at least step⁶. get(8) appears only as
        // 720·step⁶·get(8). Trace at parameter 0, step 1: 720·get(8) − 15120·get(7) +
        // 191520·get(6) − … + 45674188560·get(0).
        MutableCoordinates.applyVar(
            coordinates -> // Formula [6]
                2162160.0 * step_powerToThe6th * coordinates.get(0) * parameter_powerToThe8th +
                1235520.0 * step_powerToThe6th * coordinates.get(1) * parameter_powerToThe7th +
                -51891840.0 * step_powerToThe7th * coordinates.get(0) * parameter_powerToThe7th +
                665280.0 * step_powerToThe6th * coordinates.get(2) * parameter_powerToThe6th +
                -25945920.0 * step_powerToThe7th * coordinates.get(1) * parameter_powerToThe6th +
                575134560.0 * step_powerToThe8th * coordinates.get(0) * parameter_powerToThe6th +
                332640.0 * step_powerToThe6th * coordinates.get(3) * parameter_powerToThe5th +
                -11975040.0 * step_powerToThe7th * coordinates.get(2) * parameter_powerToThe5th +
                246486240.0 * step_powerToThe8th * coordinates.get(1) * parameter_powerToThe5th +
                -3814050240.0 * step_powerToThe9th * coordinates.get(0) * parameter_powerToThe5th +
                151200.0 * step_powerToThe6th * coordinates.get(4) * parameter_powerToThe4th +
                -4989600.0 * step_powerToThe7th * coordinates.get(3) * parameter_powerToThe4th +
                94802400.0 * step_powerToThe8th * coordinates.get(2) * parameter_powerToThe4th +
                -1362160800.0 * step_powerToThe9th * coordinates.get(1) * parameter_powerToThe4th +
                16451875440.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                60480.0 * step_powerToThe6th * coordinates.get(5) * parameter_powerToThe3rd +
                -1814400.0 * step_powerToThe7th * coordinates.get(4) * parameter_powerToThe3rd +
                31600800.0 * step_powerToThe8th * coordinates.get(3) * parameter_powerToThe3rd +
                -419126400.0 * step_powerToThe9th * coordinates.get(2) * parameter_powerToThe3rd +
                4700535840.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                -47039952960.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                20160.0 * step_powerToThe6th * coordinates.get(6) * parameter_powerToThe2nd +
                -544320.0 * step_powerToThe7th * coordinates.get(5) * parameter_powerToThe2nd +
                8618400.0 * step_powerToThe8th * coordinates.get(4) * parameter_powerToThe2nd +
                -104781600.0 * step_powerToThe9th * coordinates.get(3) * parameter_powerToThe2nd +
                1084739040.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                -10079989920.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                86725679040.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                5040.0 * step_powerToThe6th * coordinates.get(7) * parameter +
                -120960.0 * step_powerToThe7th * coordinates.get(6) * parameter +
                1723680.0 * step_powerToThe8th * coordinates.get(5) * parameter +
                -19051200.0 * step_powerToThe9th * coordinates.get(4) * parameter +
                180789840.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                -1550767680.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                12389382720.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                -93958824960.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                720.0 * step_powerToThe6th * coordinates.get(8) +
                -15120.0 * step_powerToThe7th * coordinates.get(7) +
                191520.0 * step_powerToThe8th * coordinates.get(6) +
                -1905120.0 * step_powerToThe9th * coordinates.get(5) +
                16435440.0 * step_powerToTheTenth * coordinates.get(4) +
                -129230640.0 * step_powerToThe11th * coordinates.get(3) +
                953029440.0 * step_powerToThe12th * coordinates.get(2) +
                -6711344640.0 * step_powerToThe13th * coordinates.get(1) +
                45674188560.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[6],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5), segment.get(6), segment.get(7),
            segment.get(8)
        );
        // Uses segment.get(0) to segment.get(7), at least step⁷. get(7) appears only as
        // 5040·step⁷·get(7). The leading term for get(0) is 17297280·step⁷·parameter⁷.
        MutableCoordinates.applyVar(
            coordinates -> // Formula [7]
                17297280.0 * step_powerToThe7th * coordinates.get(0) * parameter_powerToThe7th +
                8648640.0 * step_powerToThe7th * coordinates.get(1) * parameter_powerToThe6th +
                -423783360.0 * step_powerToThe8th * coordinates.get(0) * parameter_powerToThe6th +
                3991680.0 * step_powerToThe7th * coordinates.get(2) * parameter_powerToThe5th +
                -181621440.0 * step_powerToThe8th * coordinates.get(1) * parameter_powerToThe5th +
                4661616960.0 * step_powerToThe9th * coordinates.get(0) * parameter_powerToThe5th +
                1663200.0 * step_powerToThe7th * coordinates.get(3) * parameter_powerToThe4th +
                -69854400.0 * step_powerToThe8th * coordinates.get(2) * parameter_powerToThe4th +
                1664863200.0 * step_powerToThe9th * coordinates.get(1) * parameter_powerToThe4th +
                -29664835200.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                604800.0 * step_powerToThe7th * coordinates.get(4) * parameter_powerToThe3rd +
                -23284800.0 * step_powerToThe8th * coordinates.get(3) * parameter_powerToThe3rd +
                512265600.0 * step_powerToThe9th * coordinates.get(2) * parameter_powerToThe3rd +
                -8475667200.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                117387990720.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                181440.0 * step_powerToThe7th * coordinates.get(5) * parameter_powerToThe2nd +
                -6350400.0 * step_powerToThe8th * coordinates.get(4) * parameter_powerToThe2nd +
                128066400.0 * step_powerToThe9th * coordinates.get(3) * parameter_powerToThe2nd +
                -1955923200.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                25154569440.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                -287748901440.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                40320.0 * step_powerToThe7th * coordinates.get(6) * parameter +
                -1270080.0 * step_powerToThe8th * coordinates.get(5) * parameter +
                23284800.0 * step_powerToThe9th * coordinates.get(4) * parameter +
                -325987200.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                3869933760.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                -41106985920.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                403280317440.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                5040.0 * step_powerToThe7th * coordinates.get(7) +
                -141120.0 * step_powerToThe8th * coordinates.get(6) +
                2328480.0 * step_powerToThe9th * coordinates.get(5) +
                -29635200.0 * step_powerToTheTenth * coordinates.get(4) +
                322494480.0 * step_powerToThe11th * coordinates.get(3) +
                -3162075840.0 * step_powerToThe12th * coordinates.get(2) +
                28805736960.0 * step_powerToThe13th * coordinates.get(1) +
                -248619571200.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[7],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5), segment.get(6), segment.get(7)
        );
        // Uses segment.get(0) to segment.get(6), at least step⁸. get(6) appears only in
        // 40320·step⁸·get(6); the highest parameter power left is parameter⁶, on get(0).
        MutableCoordinates.applyVar(
            coordinates -> // Formula [8]
                121080960.0 * step_powerToThe8th * coordinates.get(0) * parameter_powerToThe6th +
                51891840.0 * step_powerToThe8th * coordinates.get(1) * parameter_powerToThe5th +
                -2905943040.0 * step_powerToThe9th * coordinates.get(0) * parameter_powerToThe5th +
                19958400.0 * step_powerToThe8th * coordinates.get(2) * parameter_powerToThe4th +
                -1037836800.0 * step_powerToThe9th * coordinates.get(1) * parameter_powerToThe4th +
                30270240000.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                6652800.0 * step_powerToThe8th * coordinates.get(3) * parameter_powerToThe3rd +
                -319334400.0 * step_powerToThe9th * coordinates.get(2) * parameter_powerToThe3rd +
                8648640000.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                -174356582400.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                1814400.0 * step_powerToThe8th * coordinates.get(4) * parameter_powerToThe2nd +
                -79833600.0 * step_powerToThe9th * coordinates.get(3) * parameter_powerToThe2nd +
                1995840000.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                -37362124800.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                583489146240.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                362880.0 * step_powerToThe8th * coordinates.get(5) * parameter +
                -14515200.0 * step_powerToThe9th * coordinates.get(4) * parameter +
                332640000.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                -5748019200.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                83355592320.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                -1072292981760.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                40320.0 * step_powerToThe8th * coordinates.get(6) +
                -1451520.0 * step_powerToThe9th * coordinates.get(5) +
                30240000.0 * step_powerToTheTenth * coordinates.get(4) +
                -479001600.0 * step_powerToThe11th * coordinates.get(3) +
                6411968640.0 * step_powerToThe12th * coordinates.get(2) +
                -76592355840.0 * step_powerToThe13th * coordinates.get(1) +
                843184742400.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[8],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5), segment.get(6)
        );
        // Uses segment.get(0) to segment.get(5), at least step⁹. get(5) appears only as
        // 362880·step⁹·get(5). Coefficients reach 1863435974400 on step^14·get(0).
        MutableCoordinates.applyVar(
            coordinates -> // Formula [9]
                726485760.0 * step_powerToThe9th * coordinates.get(0) * parameter_powerToThe5th +
                259459200.0 * step_powerToThe9th * coordinates.get(1) * parameter_powerToThe4th +
                -16345929600.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                79833600.0 * step_powerToThe9th * coordinates.get(2) * parameter_powerToThe3rd +
                -4670265600.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                152562009600.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                19958400.0 * step_powerToThe9th * coordinates.get(3) * parameter_powerToThe2nd +
                -1077753600.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                32691859200.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                -735566832000.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                3628800.0 * step_powerToThe9th * coordinates.get(4) * parameter +
                -179625600.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                5029516800.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                -105080976000.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                1826385200640.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                362880.0 * step_powerToThe9th * coordinates.get(5) +
                -16329600.0 * step_powerToTheTenth * coordinates.get(4) +
                419126400.0 * step_powerToThe11th * coordinates.get(3) +
                -8083152000.0 * step_powerToThe12th * coordinates.get(2) +
                130456085760.0 * step_powerToThe13th * coordinates.get(1) +
                -1863435974400.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[9],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4), segment.get(5)
        );
        // Uses segment.get(0) to segment.get(4), at least step^10. get(4) appears only as
        // 3628800·step^10·get(4). The step^14 coefficient is 2731586457600; with step_size 0.01
        // that term is about 2.7e12 · 1e-28 ≈ 2.7e-16 times get(0).
        MutableCoordinates.applyVar(
            coordinates -> // Formula [10]
                3632428800.0 * step_powerToTheTenth * coordinates.get(0) * parameter_powerToThe4th +
                1037836800.0 * step_powerToTheTenth * coordinates.get(1) * parameter_powerToThe3rd +
                -72648576000.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                239500800.0 * step_powerToTheTenth * coordinates.get(2) * parameter_powerToThe2nd +
                -15567552000.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                563026464000.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                39916800.0 * step_powerToTheTenth * coordinates.get(3) * parameter +
                -2395008000.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                80432352000.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                -1997835840000.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                3628800.0 * step_powerToTheTenth * coordinates.get(4) +
                -199584000.0 * step_powerToThe11th * coordinates.get(3) +
                6187104000.0 * step_powerToThe12th * coordinates.get(2) +
                -142702560000.0 * step_powerToThe13th * coordinates.get(1) +
                2731586457600.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[10],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3),
            segment.get(4)
        );
        // Uses segment.get(0) to segment.get(3), at least step^11. get(3) appears only in
        // 39916800·step^11·get(3); the highest parameter power left is parameter³, on get(0).
        MutableCoordinates.applyVar(
            coordinates -> // Formula [11]
                14529715200.0 * step_powerToThe11th * coordinates.get(0) * parameter_powerToThe3rd +
                3113510400.0 * step_powerToThe11th * coordinates.get(1) * parameter_powerToThe2nd +
                -239740300800.0 * step_powerToThe12th * coordinates.get(0) * parameter_powerToThe2nd +
                479001600.0 * step_powerToThe11th * coordinates.get(2) * parameter +
                -34248614400.0 * step_powerToThe12th * coordinates.get(1) * parameter +
                1358528371200.0 * step_powerToThe13th * coordinates.get(0) * parameter +
                39916800.0 * step_powerToThe11th * coordinates.get(3) +
                -2634508800.0 * step_powerToThe12th * coordinates.get(2) +
                97037740800.0 * step_powerToThe13th * coordinates.get(1) +
                -2637143308800.0 * step_powerToThe14th * coordinates.get(0),
            allCoordinates, differences[11],
            segment.get(0), segment.get(1), segment.get(2), segment.get(3)
        );
        // arg1 to arg3 are segment.get(0) to segment.get(2). arg3 enters only as
        // 479001600·step^12·arg3. Trace at parameter 0: 479001600·h^12·arg3 −
        // 37362124800·h^13·arg2 + 1612798387200·h^14·arg1.
        MutableCoordinates.applyTernary(
            (arg1, arg2, arg3) -> // Formula [12]
                43589145600.0 * step_powerToThe12th * arg1 * parameter_powerToThe2nd +
                6227020800.0 * step_powerToThe12th * arg2 * parameter +
                -523069747200.0 * step_powerToThe13th * arg1 * parameter +
                479001600.0 * step_powerToThe12th * arg3 +
                -37362124800.0 * step_powerToThe13th * arg2 +
                1612798387200.0 * step_powerToThe14th * arg1,
            allCoordinates, differences[12],
            segment.get(0), segment.get(1), segment.get(2)
        );
        // arg1 is segment.get(0) and arg2 is segment.get(1). Only arg1 is multiplied by the
        // parameter. Trace with step 1 and parameter 0: 6227020800·arg2 − 566658892800·arg1.
        MutableCoordinates.applyBinary(
            (arg1, arg2) -> // Formula [13]
                87178291200.0 * step_powerToThe13th * arg1 * parameter +
                6227020800.0 * step_powerToThe13th * arg2 +
                -566658892800.0 * step_powerToThe14th * arg1,
            allCoordinates, differences[13],
            segment.get(0), segment.get(1)
        );
        // The last entry depends only on segment.get(0) and step^14, not on the parameter:
        // 87178291200·step^14·get(0). With step_size 0 it is 0, as are entries 1 to 13, since
        // every one of their terms carries a step power.
        MutableCoordinates.applyUnary(
            arg -> // Formula [14]
                87178291200.0 * step_powerToThe14th * arg,
            allCoordinates, differences[14],
            segment.get(0)
        );
        // As in the other overload, each entry was built only from the coefficients and the
        // powers, so the apply calls could run in any order. The array is wrapped as the returned
        // Indexable.
        return Indexable.viewArray(differences);
    }
    //</editor-fold>

}
