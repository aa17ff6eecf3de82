/*
 * Holds the eleven-entry difference vector of a degree-10 polynomial curve at parameter u with
 * step h: entry 0 is the curve point, and entry k is the k-th difference over the points u, u−h,
 * …, u−k·h. The vector is built in one of three ways: from a knot vector and control polygon via
 * the point and its first ten derivatives at u, from the eleven coefficients of a power basis
 * segment, or taken as given. withStepScaled rebuilds the vector for a new step from the current
 * one alone, without going back to the curve. transformed passes parameter, step and vector
 * through a supplied triangle matrix, and five fixed degree-10 tables are offered through getters.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Degree-specific subclass whose methods read the pointAccess, parameter, stepSize and differences
 * held by the base class; copy, withStepScaled and transformed each return a new instance rather
 * than changing this one's parameter or step.
 */
@SuppressWarnings({"OverlyCoupledClass"})
class ForwardDifference10<P extends Coordinates, MP extends MutableCoordinates>
        extends AbstractBasicForwardDifference<P, MP> {

  // Precomputed constant table for degree 10, created once when the class loads and returned
  // unchanged by getThreeHalvesBackThenInvertedMatrix; nothing in this class derives or checks its
  // entries.
  private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
          -1.5, -1 / 1.0, 1 / 1.0, -1.5,
          0.001636505126953125 , 0.375 , 0.0625 , 0.0234375 , 0.01171875 , 0.0068359375 , 0.00439453125 , 0.003021240234375 , 0.0021820068359375,
          -1 / 1.0, 0.0109100341796875 , 0.5 , 0.125 , 0.0625 , 0.0390625 , 0.02734375 , 0.0205078125 , 0.01611328125 , 0.013092041015625,
          0.196380615234375 , 1 / 1.0, 0.5 , 0.375 , 0.3125 , 0.2734375 , 0.24609375 , 0.2255859375 , 0.20947265625,
          -3.14208984375 , -1 / 1.0, -1.5 , -1.875 , -2.1875 , -2.4609375 , -2.70703125 , -2.9326171875,
          14.6630859375 , 1 / 1.0, 2.5 , 4.375 , 6.5625 , 9.0234375 , 11.73046875,
          -35.19140625 , -1 / 1.0, -3.5 , -7.875 , -14.4375 , -23.4609375,
          50.2734375 , 1 / 1.0, 4.5 , 12.375 , 26.8125,
          -44.6875 , -1 / 1.0, -5.5 , -17.875,
          24.375 , 1 / 1.0, 6.5,
          -7.5 , -1 / 1.0,
          1 / 1.0
  );
  // Constant table for getOneHalfBackThenInvertedMatrix, built once and shared by every instance.
  private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
          -0.5, -1 / 1.0, 1 / 1.0, -0.5,
          -0.009273529052734375, -0.125, -0.0625, -0.0390625, -0.02734375, -0.0205078125, -0.01611328125, -0.013092041015625, -0.0109100341796875,
          -1/1.0, -0.1854705810546875 , -0.5 , -0.375 , -0.3125 , -0.2734375 , -0.24609375 , -0.2255859375 , -0.20947265625, -0.196380615234375,
          3.338470458984375 , 1/1.0, 1.5 , 1.875 , 2.1875 , 2.4609375 , 2.70703125 , 2.9326171875 , 3.14208984375,
          -17.80517578125 , -1/1.0, -2.5 , -4.375 , -6.5625 , -9.0234375, -11.73046875 , -14.6630859375,
          49.8544921875 , 1/1.0, 3.5 , 7.875 , 14.4375 , 23.4609375 , 35.19140625,
          -85.46484375 , -1/1.0, -4.5 , -12.375 , -26.8125 , -50.2734375,
          94.9609375 , 1/1.0, 5.5 , 17.875 , 44.6875,
          -69.0625 , -1/1.0, -6.5 , -24.375,
          31.875 , 1/1.0, 7.5,
          -8.5 , -1/1.0,
          1 / 1.0);
  // Constant table for getOneHalfForwardThenInvertedMatrix, built once and shared by every
  // instance.
  private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED = new NorthEastTriangleMatrix(
          0.5, -1 / 1.0, 1 / 1.0, 0.5,
          0.17619705200195312 , 0.375 , 0.3125 , 0.2734375 , 0.24609375 , 0.2255859375 , 0.20947265625 , 0.196380615234375 , 0.1854705810546875,
          -1/1.0, -3.5239410400390625 , -1.5 , -1.875 , -2.1875 , -2.4609375 , -2.70703125 , -2.9326171875 , -3.14208984375, -3.338470458984375,
          21.143646240234375 , 1/1.0 , 2.5 , 4.375 , 6.5625 , 9.0234375 , 11.73046875 , 14.6630859375 , 17.80517578125,
          -67.65966796875 , -1/1.0 , -3.5 , -7.875 , -14.4375 , -23.4609375 , -35.19140625 , -49.8544921875,
          135.3193359375 , 1/1.0 , 4.5 , 12.375 , 26.8125 , 50.2734375, 85.46484375,
          -180.42578125 , -1/1.0 , -5.5 , -17.875 , -44.6875 , -94.9609375,
          164.0234375 , 1/1.0 , 6.5 , 24.375 , 69.0625,
          -100.9375 , -1/1.0 , -7.5 , -31.875,
          40.375 , 1/1.0 , 8.5,
          -9.5 , -1/1.0,
          1 / 1.0);
  // Constant table for getOneQuarterForwardThenHalfInvertedMatrix, built once and shared by every
  // instance.
  private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
          0.25, -0.5, 1.0, 0.25,
          0.0485864095389843 , 0.15625 , 0.1171875 , 0.09521484375 , 0.0809326171875 , 0.0708160400390625 , 0.06322860717773438 , 0.05730092525482178 , 0.052525848150253296,
          -0.5, -0.406066358089447 , -0.5 , -0.484375 , -0.46875 , -0.454833984375 , -0.442626953125 , -0.43187713623046875 , -0.422332763671875 , -0.4137846827507019,
          1.131323665380478 , 0.25 , 0.4375 , 0.5859375 , 0.708984375 , 0.8143310546875 , 0.906646728515625 , 0.9889640808105469 , 1.0633611679077148,
          -1.8559331893920898 ,  -0.125 , -0.3125 , -0.53515625 , -0.779296875 , -1.03729248046875 , -1.304534912109375 , -1.578073501586914,
          2.043858528137207 , 0.0625 , 0.203125 , 0.423828125 , 0.72216796875 , 1.094329833984375 , 1.5362167358398438,
          -1.584136962890625 , -0.03125 , -0.125 , -0.3076171875 , -0.6005859375 , -1.0213470458984375,
          0.8738937377929688 , 0.015625 , 0.07421875 , 0.21044921875 , 0.4632568359375,
          -0.3380126953125 , -0.0078125 , -0.04296875 , -0.137939453125,
          0.0875244140625 , 0.00390625 , 0.0244140625,
          -0.013671875 , -0.001953125,
          0.0009765625
  );
  // Constant table for getOneQuarterBackThenHalfInvertedMatrix, built once and shared by every
  // instance.
  private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
          -0.25, -0.5, 1.0, -0.25,
          -0.01165776327252388, -0.09375 , -0.0546875 , -0.03759765625 , -0.0281982421875 , -0.0223236083984375 , -0.018337249755859375 , -0.015472054481506348 , -0.013323158025741577,
          -0.5, -0.060273975133895874 , -0.25 , -0.171875 , -0.1328125 , -0.109130859375 , -0.0931396484375 , -0.08156585693359375 , -0.07277297973632812 , -0.06584900617599487,
          0.34582218527793884 , 0.25 , 0.3125 , 0.3359375 , 0.345703125 , 0.3494873046875 , 0.350311279296875 , 0.3495597839355469 , 0.34793567657470703,
          -0.7855014801025391 , -0.125 , -0.25 , -0.36328125 , -0.46484375 , -0.55633544921875 , -0.639404296875 , -0.7154254913330078,
          1.0704317092895508 , 0.0625 , 0.171875 , 0.314453125 , 0.48095703125 , 0.665130615234375 , 0.8626480102539062,
          -0.9734268188476562 , -0.03125 , -0.109375 , -0.2412109375 , -0.42919921875 , -0.6735687255859375,
          0.6107101440429688 , 0.015625 , 0.06640625 , 0.17138671875 , 0.3477783203125,
          -0.26318359375 , -0.0078125 , -0.0390625 , -0.115478515625,
          0.0748291015625 , 0.00390625 , 0.0224609375,
          -0.0126953125 , -0.001953125,
          0.0009765625
  );

  // makeVector runs inside the super call's arguments, so a knot vector whose degree is not 10
  // fails with IllegalArgumentException before the base class receives anything.
  ForwardDifference10(
          @NotNull KnotVector knotVector, @NotNull ControlPolygon<P, MP, ?, ?, ?> pointSupply, double u, double h) {
    super(pointSupply.getPointAccess(), u, h, makeVector(knotVector, pointSupply, u, h));
  }

  // The segment's coefficients give the vector directly; a segment of another degree is rejected
  // by makeVector in the same way.
  ForwardDifference10(
          @NotNull PowerBasisSegment<P, MP, ?, ?, ?> segment, double u, double h) {
    super(segment.getPointAccess(), u, h, makeVector(segment, u, h));
  }

  // Takes a finished vector as it is; copy, withStepScaled and transformed use this path, and
  // their vectors hold eleven entries running from the point at index 0 to the tenth difference at
  // index 10.
  ForwardDifference10(
          @NotNull PointAccess<P, MP, ?, ?, ?> pointAccess, double u, double h, @NotNull Indexable<MP> vector) {
    super(pointAccess, u, h, vector);
  }

  @SuppressWarnings("MethodDoesntCallSuperMethod")
  @Override
  public @NotNull ForwardDifference10<P, MP> copy() {
    // Keeps the current parameter and step size and passes the differences through the base-class
    // helper fromImmutable, so the new instance receives that helper's result rather than this
    // instance's vector object.
    return new ForwardDifference10<>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
  }

  @Override
  public int getDegree() {
    // Matches the eleven-entry vectors and the degree checks in both makeVector methods.
    return 10;
  }

  // Returns a stepper at the same parameter with step stepSize·scale. For entry k, the old higher
  // entries are first removed with fixed weights, which leaves h^k times a part that does not
  // depend on the step. That part is scaled by scale^k, and the new higher entries are added back
  // with the same weights. Entries are therefore computed from 10 down to 1, and each reads only
  // entries already written. Scale 1 returns the same values up to rounding; scale 0 turns entries
  // 1 to 10 into 0.
  @Override
  public @NotNull ForwardDifference10<P, MP> withStepScaled(double scale) {
    // Fresh eleven-slot array, so this instance's differences are only read; every slot is
    // overwritten below.
    MP[] clonedVector = pointAccess.makeZeroedMutPointArray(11);
    // Powers scale^2 to scale^10 go with the entries of matching order; entry 1 uses scale itself.
    final double q2 = scale * scale;
    final double q3 = q2 * scale;
    final double q4 = q3 * scale;
    final double q5 = q4 * scale;
    final double q6 = q5 * scale;
    final double q7 = q6 * scale;
    final double q8 = q7 * scale;
    final double q9 = q8 * scale;
    final double q10 = q9 * scale;
	// The curve point does not depend on the step, so entry 0 carries over unchanged.
	clonedVector[0].setFrom(differences.get(0));

	// the highest difference is simply scaled
	MutableCoordinates.applyUnary(
                a_0 -> q10 * a_0,
                pointAccess.getAllCoordinates(),
                clonedVector[10], differences.get(10));

	// lower differences also depend on the already rescaled higher ones
	MutableCoordinates.applyTernary(
			(a_1, a_0, b_0) -> q9 * ( a_1 - (-4.5) * a_0) + (-4.5) * b_0,
			pointAccess.getAllCoordinates(),
			clonedVector[9], differences.get(9), differences.get(10), clonedVector[10]);

	// Entry 8. The sources arrive in a_ in the order old 8, old 9, old 10, new 9, new 10, so a_0
	// is old 10 and a_.get(4) is new 10. The pattern matches entry 9 above: with scale 2, old 9 =
	// 0 and old 10 = 1, new 10 = 1024 and new 9 = 512·4.5 − 4.5·1024 = −2304.
	MutableCoordinates.applyVar(a_ -> {
		double a_2 = a_.get(0);
		double a_1 = a_.get(1);
		double a_0 = a_.get(2);
		double c_0 = a_.get(3);
		return q8 * ( a_2 - ((-9.666666666666666) * (a_0) + (-4.0) * (a_1))) + (-9.666666666666666) * a_.get(4) + (-4.0) * c_0;
	}, pointAccess.getAllCoordinates(),
	clonedVector[8], differences.get(8), differences.get(9), differences.get(10), clonedVector[9], clonedVector[10]);

	// Entry 7, with three higher entries. a_.get(0..3) are old 7 to old 10 and a_.get(4..6) are
	// new 8 to new 10. Each new entry carries the same weight as its old counterpart: −3.5 for 8,
	// −7.583… for 9 and −13.125 for 10.
	MutableCoordinates.applyVar(a_ -> {
		double a_3 = a_.get(0);
		double a_2 = a_.get(1);
		double a_1 = a_.get(2);
		double a_0 = a_.get(3);
		double c_0 = a_.get(4);
		double c_1 = a_.get(5);
		return
			q7 * ( a_3 - ((-13.125) * (a_0) + (-7.583333333333333) * (a_1) + (-3.5) * (a_2))) + (-13.125) * a_.get(6)
			+ (-7.583333333333333) * c_1 + (-3.5) * c_0;
	}, pointAccess.getAllCoordinates(),
	clonedVector[7], differences.get(7), differences.get(8), differences.get(9), differences.get(10), clonedVector[8],
	clonedVector[9], clonedVector[10]);

	// Entry 6. a_.get(0..4) are old 6 to 10 and a_.get(5..8) are new 7 to 10. The weights for
	// entries 7, 8, 9 and 10 are −3, −5.75, −9 and −12.554…, applied once to the old and once to
	// the new values.
	MutableCoordinates.applyVar(a_ -> {
		double a_4 = a_.get(0);
		double a_3 = a_.get(1);
		double a_2 = a_.get(2);
		double a_1 = a_.get(3);
		double a_0 = a_.get(4);
		double c_0 = a_.get(5);
		double c_1 = a_.get(6);
		double c_2 = a_.get(7);
		return q6 * (a_4 - ((-12.554166666666667) * (a_0) + (-9.0) * (a_1) + (-5.75) * (a_2) + (-3.0) * (a_3))) + (-12.554166666666667) * a_.get(8) + (-9.0) * c_2 + (-5.75) * c_1 + (-3.0) * c_0;
	}, pointAccess.getAllCoordinates(),
	clonedVector[6], differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10),
	clonedVector[7], clonedVector[8], clonedVector[9], clonedVector[10]);

	// Entry 5. a_.get(0..5) are old 5 to 10 and a_.get(6..10) are new 6 to 10. The weights for
	// entries 6 to 10 are −2.5, −4.166…, −5.833…, −7.423… and −8.90625.
	MutableCoordinates.applyVar(a_ -> {
		double a_5 = a_.get(0);
		double a_4 = a_.get(1);
		double a_3 = a_.get(2);
		double a_2 = a_.get(3);
		double a_1 = a_.get(4);
		double a_0 = a_.get(5);
		double c_0 = a_.get(6);
		double c_1 = a_.get(7);
		double c_2 = a_.get(8);
		double c_3 = a_.get(9);
		return q5 * (a_5 - ((-8.90625) * (a_0) + (-7.423611111111111) * (a_1) + (-5.833333333333333) * (a_2) + (-4.166666666666667) * (a_3) + (-2.5) * (a_4))) + (-8.90625) * a_.get(10) + (-7.423611111111111) * c_3 + (-5.833333333333333) * c_2 + (-4.166666666666667) * c_1 + (-2.5) * c_0;
	}, pointAccess.getAllCoordinates(),
	clonedVector[5], differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9),
	differences.get(10), clonedVector[6], clonedVector[7], clonedVector[8], clonedVector[9], clonedVector[10]);

	// Entry 4. a_.get(0..6) are old 4 to 10 and a_.get(7..12) are new 5 to 10. The weights grow in
	// size from −2 for entry 5 to −4.786… for entry 10.
	MutableCoordinates.applyVar(a_ -> {
		double a_6 = a_.get(0);
		double a_5 = a_.get(1);
		double a_4 = a_.get(2);
		double a_3 = a_.get(3);
		double a_2 = a_.get(4);
		double a_1 = a_.get(5);
		double a_0 = a_.get(6);
		double c_0 = a_.get(7);
		double c_1 = a_.get(8);
		double c_2 = a_.get(9);
		double c_3 = a_.get(10);
		double c_4 = a_.get(11);
		return q4 * (a_6 - ((-4.786243386243386) * (a_0) + (-4.45) * (a_1) + (-4.029166666666667) * (a_2) + (-3.5) * (a_3) + (-2.8333333333333335) * (a_4) + (-2.0) * (a_5))) + (-4.786243386243386) * a_.get(12) + (-4.45) * c_4 + (-4.029166666666667) * c_3 + (-3.5) * c_2 + (-2.8333333333333335) * c_1 + (-2.0) * c_0;
	}, pointAccess.getAllCoordinates(),
	clonedVector[4], differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8),
	differences.get(9), differences.get(10), clonedVector[5], clonedVector[6], clonedVector[7], clonedVector[8],
	clonedVector[9], clonedVector[10]);

	// Entry 3. a_.get(0..7) are old 3 to 10 and a_.get(8..14) are new 4 to 10. The weights stay
	// near −2, from −1.5 for entry 4 to −1.938… for entry 10.
	MutableCoordinates.applyVar(a_ -> {
		double a_7 = a_.get(0);
		double a_6 = a_.get(1);
		double a_5 = a_.get(2);
		double a_4 = a_.get(3);
		double a_3 = a_.get(4);
		double a_2 = a_.get(5);
		double a_1 = a_.get(6);
		double a_0 = a_.get(7);
		double c_0 = a_.get(8);
		double c_1 = a_.get(9);
		double c_2 = a_.get(10);
		double c_3 = a_.get(11);
		double c_4 = a_.get(12);
		double c_5 = a_.get(13);
		return q3 * (a_7 -
			((-1.9389880952380953) * (a_0) + (-1.9531084656084656) * (a_1) + (-1.9541666666666666) * (a_2) +
			 (-1.9333333333333333) * (a_3) + (-1.875) * (a_4) + (-1.75) * (a_5) + (-1.5) * (a_6))) +
		(-1.9389880952380953) * a_.get(14) + (-1.9531084656084656) * c_5 + (-1.9541666666666666) * c_4 +
		(-1.9333333333333333) * c_3 + (-1.875) * c_2 + (-1.75) * c_1 + (-1.5) * c_0;
	}, pointAccess.getAllCoordinates(),
	clonedVector[3], differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7),
	differences.get(8), differences.get(9), differences.get(10), clonedVector[4], clonedVector[5], clonedVector[6],
	clonedVector[7], clonedVector[8], clonedVector[9], clonedVector[10]);

	// Entry 2. a_.get(0..8) are old 2 to 10 and a_.get(9..16) are new 3 to 10. Here the weights
	// shrink in size, from −1 for entry 3 to −0.565… for entry 10.
	MutableCoordinates.applyVar(a_ -> {
		double a_8 = a_.get(0);
		double a_7 = a_.get(1);
		double a_6 = a_.get(2);
		double a_5 = a_.get(3);
		double a_4 = a_.get(4);
		double a_3 = a_.get(5);
		double a_2 = a_.get(6);
		double a_1 = a_.get(7);
		double a_0 = a_.get(8);
		double c_0 = a_.get(9);
		double c_1 = a_.get(10);
		double c_2 = a_.get(11);
		double c_3 = a_.get(12);
		double c_4 = a_.get(13);
		double c_5 = a_.get(14);
		double c_6 = a_.get(15);
		return q2 * (a_8 -
				((-0.5657936507936508) * (a_0) + (-0.6039682539682539) * (a_1) + (-0.6482142857142857) * (a_2) +
				 (-0.7) * (a_3) + (-0.7611111111111111) * (a_4) + (-0.8333333333333334) * (a_5) +
				 (-0.9166666666666666) * (a_6) + (-1.0) * (a_7))) + (-0.5657936507936508) * a_.get(16) +
		       (-0.6039682539682539) * c_6 + (-0.6482142857142857) * c_5 + (-0.7) * c_4 + (-0.7611111111111111) * c_3 +
		       (-0.8333333333333334) * c_2 + (-0.9166666666666666) * c_1 + (-1.0) * c_0;
	}, pointAccess.getAllCoordinates(),
	clonedVector[2], differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6),
	differences.get(7), differences.get(8), differences.get(9), differences.get(10), clonedVector[3], clonedVector[4],
	clonedVector[5], clonedVector[6], clonedVector[7], clonedVector[8], clonedVector[9], clonedVector[10]);

	// Entry 1, the last and widest step. a_.get(0..9) are old 1 to 10 and a_.get(10..18) are new 2
	// to 10. The weight on entry j is −1/j, for example −0.5 for entry 2 and −0.1 for entry 10.
	MutableCoordinates.applyVar(a_ -> {
		double a_9 = a_.get(0);
		double a_8 = a_.get(1);
		double a_7 = a_.get(2);
		double a_6 = a_.get(3);
		double a_5 = a_.get(4);
		double a_4 = a_.get(5);
		double a_3 = a_.get(6);
		double a_2 = a_.get(7);
		double a_1 = a_.get(8);
		double a_0 = a_.get(9);
		double c_0 = a_.get(10);
		double c_1 = a_.get(11);
		double c_2 = a_.get(12);
		double c_3 = a_.get(13);
		double c_4 = a_.get(14);
		double c_5 = a_.get(15);
		double c_6 = a_.get(16);
		double c_7 = a_.get(17);
		return scale * (a_9 -
				((-0.1) * (a_0) + (-0.1111111111111111) * (a_1) + (-0.125) * (a_2) +
				 (-0.14285714285714285) * (a_3) + (-0.16666666666666666) * (a_4) + (-0.2) * (a_5) +
				 (-0.25) * (a_6) + (-0.3333333333333333) * (a_7) + (-0.5) * (a_8))) + (-0.1) * a_.get(18) +
		       (-0.1111111111111111) * c_7 + (-0.125) * c_6 + (-0.14285714285714285) * c_5 + (-0.16666666666666666) * c_4 +
		       (-0.2) * c_3 + (-0.25) * c_2 + (-0.3333333333333333) * c_1 + (-0.5) * c_0;
	}, pointAccess.getAllCoordinates(),
	clonedVector[1], differences.get(1), differences.get(2), differences.get(3), differences.get(4), differences.get(5),
	differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), clonedVector[2],
	clonedVector[3], clonedVector[4], clonedVector[5], clonedVector[6], clonedVector[7], clonedVector[8], clonedVector[9],
	clonedVector[10]);
    // The parameter stays the same and only the step is multiplied by scale, which keeps it
    // consistent with the rescaled entries.
    return new ForwardDifference10<>(pointAccess, parameter, stepSize * scale, Indexable.viewArray(clonedVector));
  }

  @Override
  public @NotNull ForwardDifference10<P, MP> transformed(@NotNull NorthEastTriangleMatrix forwardMatrix) {
    // The matrix maps the parameter and step (first and second of the pair) and, separately, the
    // difference vector. Neither result feeds the other, so the order of the two calls does not
    // matter.
    DoublePair trafo = forwardMatrix.transformParameterAndStep(parameter, stepSize);
    return new ForwardDifference10<>(pointAccess, trafo.first, trafo.second, forwardMatrix.transform(pointAccess, differences));
  }

  // Each of the five getters returns the same static table on every call, so all instances share
  // these objects.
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

  // supply static methods for calculating and creating the initial vector
  // ... for a knot vector...
  @NotNull static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(
          @NotNull final KnotVector knotVector,
          @NotNull final ControlPolygon<?, RMP, ?, ?, ?> pointSupply,
          final double u,
          final double h) {
    // The weights below are fixed for eleven entries, so any other degree fails with
    // IllegalArgumentException before anything is allocated.
    if (10 != knotVector.getDegree()) {
      throw new IllegalArgumentException("Only for knot vectors with degree 10!");
    }
    final PointAccess<?, RMP, ?, ?, ?> pointAccess = pointSupply.getPointAccess();
    final Indexable<Coordinate> pointSource = pointAccess.getAllCoordinates();
    // Eleven zeroed mutable points: slot 0 holds the curve point and slots 1 to 10 hold the
    // differences.
    final RMP[] initialPointArray = pointAccess.makeZeroedMutPointArray(11);
    // Evaluates the point and the derivatives up to order length − 1 = 10 at u; getCoordinates(k)
    // below supplies the k-th derivative.
    ControlPolygon.PointAndDerivatives<?, ?> pnd = ControlPolygon.calcPointAndDerivatives(knotVector, pointSupply, u, initialPointArray.length - 1);
    // Powers h^2 to h^10; entry k uses h^k up to h^10.
    final double q2 = h * h;
    final double q3 = q2 * h;
    final double q4 = q3 * h;
    final double q5 = q4 * h;
    final double q6 = q5 * h;
    final double q7 = q6 * h;
    final double q8 = q7 * h;
    final double q9 = q8 * h;
    final double q10 = q9 * h;
    // The point itself does not depend on h.
    initialPointArray[0].setFrom(pnd.getPoint());
    // Entry 1 is the Taylor expansion of p(u) − p(u − h). The k-th derivative is weighted by
    // (−1)^(k+1)·h^k/k!, giving h·d1 − h²/2·d2 + …, down to −h^10/10! ≈ −2.7557e−7·h^10 on the
    // tenth derivative. Since the curve has degree 10, the series ends there and is exact.
    MutableCoordinates.applyVar(
            a_ -> a_.get(9) * (-2.755731922398589e-07 * q10) + a_.get(8) * (2.7557319223985893e-06 * q9) + a_.get(7) * (-2.48015873015873e-05 * q8) + a_.get(6) * (0.0001984126984126984 * q7) + a_.get(5) * (-0.001388888888888889 * q6) + a_.get(4) * (0.008333333333333333 * q5) + a_.get(3) * (-0.041666666666666664 * q4) + a_.get(2) * (0.16666666666666666 * q3) + a_.get(1) * (-0.5 * q2) + a_.get(0) * h,
            pointSource, initialPointArray[1], pnd.getCoordinates(1), pnd.getCoordinates(2),
            pnd.getCoordinates(3), pnd.getCoordinates(4), pnd.getCoordinates(5), pnd.getCoordinates(6),
            pnd.getCoordinates(7), pnd.getCoordinates(8), pnd.getCoordinates(9),
            pnd.getCoordinates(10));

    // Entry 2 expands p(u) − 2p(u − h) + p(u − 2h) in the same way. For derivative j the weight is
    // (−1)^j·(2^j − 2)·h^j/j!, so j = 3 gives −6/6·h³ = −h³, the −1.0·q3 term.
    MutableCoordinates.applyVar(
            a_ -> a_.get(8) * (0.0002816358024691358 * q10) + a_.get(7) * (-0.0014054232804232803 * q9) + a_.get(6) * (0.006299603174603175 * q8) + a_.get(5) * (-0.025 * q7) + a_.get(4) * (0.08611111111111111 * q6) + a_.get(3) * (-0.25 * q5) + a_.get(2) * (0.5833333333333334 * q4) + a_.get(1) * (-1.0 * q3) + a_.get(0) * q2,
            pointSource, initialPointArray[2], pnd.getCoordinates(2), pnd.getCoordinates(3),
            pnd.getCoordinates(4), pnd.getCoordinates(5), pnd.getCoordinates(6), pnd.getCoordinates(7),
            pnd.getCoordinates(8), pnd.getCoordinates(9), pnd.getCoordinates(10));

    // Entry k reads only derivatives k to 10, because a k-th difference cancels every polynomial
    // part below degree k; each entry's leading term is h^k times the k-th derivative.
    MutableCoordinates.applyVar(
            a_ -> a_.get(7) * (-0.015426587301587302 * q10) + a_.get(6) * (0.05001653439153439 * q9) + a_.get(5) * (-0.14375 * q8) + a_.get(4) * (0.35833333333333334 * q7) + a_.get(3) * (-0.75 * q6) + a_.get(2) * (1.25 * q5) + a_.get(1) * (-1.5 * q4) + a_.get(0) * q3,
            pointSource, initialPointArray[3], pnd.getCoordinates(3), pnd.getCoordinates(4),
            pnd.getCoordinates(5), pnd.getCoordinates(6), pnd.getCoordinates(7), pnd.getCoordinates(8),
            pnd.getCoordinates(9), pnd.getCoordinates(10));

    MutableCoordinates.applyVar(
            a_ -> a_.get(6) * (0.22556216931216932 * q10) + a_.get(5) * (-0.5138888888888888 * q9) + a_.get(4) * (1.0125 * q8) + a_.get(3) * (-1.6666666666666667 * q7) + a_.get(2) * (2.1666666666666665 * q6) + a_.get(1) * (-2.0 * q5) + a_.get(0) * q4,
            pointSource, initialPointArray[4], pnd.getCoordinates(4), pnd.getCoordinates(5),
            pnd.getCoordinates(6), pnd.getCoordinates(7), pnd.getCoordinates(8), pnd.getCoordinates(9),
            pnd.getCoordinates(10));

    MutableCoordinates.applyVar(
            a_ -> a_.get(5) * (-1.40625 * q10) + a_.get(4) * (2.298611111111111 * q9) + a_.get(3) * (-3.125 * q8) + a_.get(2) * (3.3333333333333335 * q7) + a_.get(1) * (-2.5 * q6) + a_.get(0) * q5,
            pointSource, initialPointArray[5], pnd.getCoordinates(5), pnd.getCoordinates(6),
            pnd.getCoordinates(7), pnd.getCoordinates(8), pnd.getCoordinates(9), pnd.getCoordinates(10));

    MutableCoordinates.applyVar(
            a_ -> a_.get(4) * (4.529166666666667 * q10) + a_.get(3) * (-5.25 * q9) + a_.get(2) * (4.75 * q8) + a_.get(1) * (-3.0 * q7) + a_.get(0) * q6,
            pointSource, initialPointArray[6], pnd.getCoordinates(6), pnd.getCoordinates(7),
            pnd.getCoordinates(8), pnd.getCoordinates(9), pnd.getCoordinates(10));

    MutableCoordinates.applyVar(
            a_ -> a_.get(3) * (-8.166666666666666 * q10) + a_.get(2) * (6.416666666666667 * q9) + a_.get(1) * (-3.5 * q8) + a_.get(0) * q7,
            pointSource, initialPointArray[7], pnd.getCoordinates(7), pnd.getCoordinates(8),
            pnd.getCoordinates(9), pnd.getCoordinates(10));

    // Entry 8 uses derivatives 8, 9 and 10 as a_, b_ and c_, with weights h^8, −4·h^9 and
    // 8.333…·h^10.
    MutableCoordinates.applyTernary(
            (a_, b_, c_) -> b_ * (-4.0 * q9) + a_ * q8 + c_ * (8.333333333333334 * q10),
            pointSource, initialPointArray[8], pnd.getCoordinates(8), pnd.getCoordinates(9),
            pnd.getCoordinates(10));

    // Entry 9 is h^9·d9 − 4.5·h^10·d10. For example, with h = 0.5, d9 = 0 and d10 = 1024, h^10·d10
    // = 1, so entry 9 is −4.5 and entry 10 is 1.
    MutableCoordinates.applyBinary(
            (a_, b_) -> a_ * q9 + b_ * (-4.5 * q10),
            pointSource, initialPointArray[9], pnd.getCoordinates(9), pnd.getCoordinates(10));

    // The tenth difference of a degree-10 curve is h^10 times the tenth derivative, with no lower
    // terms.
    MutableCoordinates.applyUnary(
            a_ -> a_ * q10,
            pointSource, initialPointArray[10], pnd.getCoordinates(10));

    // The filled array becomes the vector handed to the constructor.
    return Indexable.viewArray(initialPointArray);
  }

  // vector for power basis segment
  @NotNull static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(
          @NotNull final PowerBasisSegment<?, RMP, ?, ?, ?> pb,
          final double u,
          final double h) {
    // The same degree-10 restriction applies, with the same exception.
    if (10 != pb.getDegree()) {
      throw new IllegalArgumentException("Only for power basis segments with degree 10!");
    }
    final PointAccess<?, RMP, ?, ?, ?> pointAccess = pb.getPointAccess();
    final Indexable<Coordinate> pointSource = pointAccess.getAllCoordinates();
    final RMP[] initialPointArray = pointAccess.makeZeroedMutPointArray(11);
    // Powers of h and of u are built side by side: the u^k terms evaluate the polynomial at u, and
    // the h^k terms scale each difference.
    final double q2 = h * h;
    final double t2 = u * u;
    final double q3 = q2 * h;
    final double t3 = t2 * u;
    final double q4 = q3 * h;
    final double t4 = t3 * u;
    final double q5 = q4 * h;
    final double t5 = t4 * u;
    final double q6 = q5 * h;
    final double t6 = t5 * u;
    final double q7 = q6 * h;
    final double t7 = t6 * u;
    final double q8 = q7 * h;
    final double t8 = t7 * u;
    final double q9 = q8 * h;
    final double t9 = t8 * u;
    final double q10 = q9 * h;
    final double t10 = t9 * u;
    // Entry 0 evaluates the polynomial at u: pb.get(0) is the coefficient of u^10 and pb.get(10)
    // is the constant, so pb.get(i) belongs to u^(10−i).
    MutableCoordinates.applyVar(
            a_ -> a_.get(0) * t10 + a_.get(1) * t9 + a_.get(2) * t8 + a_.get(3) * t7 + a_.get(4) * t6 + a_.get(5) * t5 + a_.get(6) * t4 + a_.get(7) * t3 + a_.get(8) * t2 + a_.get(9) * u + a_.get(10),
            pointSource, initialPointArray[0], pb.get(0), pb.get(1), pb.get(2),
            pb.get(3), pb.get(4), pb.get(5), pb.get(6), pb.get(7), pb.get(8),
            pb.get(9), pb.get(10));

    // Entry 1 is p(u) − p(u − h) written out in u and h; pb.get(10) is absent because constants
    // cancel. At u = 0 only the last row remains: h·pb.get(9) − h²·pb.get(8) + … − h^10·pb.get(0),
    // which is p(0) − p(−h).
    MutableCoordinates.applyVar(
            a_ -> 10.0 * h * a_.get(0) * t9 + 9.0 * h * a_.get(1) * t8 + (-45.0) * q2 * a_.get(0) * t8
                  + 8.0 * h * a_.get(2) * t7 + (-36.0) * q2 * a_.get(1) * t7 + 120.0 * q3 * a_.get(0) * t7
                  + 7.0 * h * a_.get(3) * t6 + (-28.0) * q2 * a_.get(2) * t6 + 84.0 * q3 * a_.get(1) * t6 + (-210.0) * q4 * a_.get(0) * t6
                  + 6.0 * h * a_.get(4) * t5 + (-21.0) * q2 * a_.get(3) * t5 + 56.0 * q3 * a_.get(2) * t5 + (-126.0) * q4 * a_.get(1) * t5 + 252.0 * q5 * a_.get(0) * t5
                  + 5.0 * h * a_.get(5) * t4 + (-15.0) * q2 * a_.get(4) * t4 + 35.0 * q3 * a_.get(3) * t4 + (-70.0) * q4 * a_.get(2) * t4 + 126.0 * q5 * a_.get(1) * t4 + (-210.0) * q6 * a_.get(0) * t4
                  + 4.0 * h * a_.get(6) * t3 + (-10.0) * q2 * a_.get(5) * t3 + 20.0 * q3 * a_.get(4) * t3 + (-35.0) * q4 * a_.get(3) * t3 + 56.0 * q5 * a_.get(2) * t3 + (-84.0) * q6 * a_.get(1) * t3 + 120.0 * q7 * a_.get(0) * t3
                  + 3.0 * h * a_.get(7) * t2 + (-6.0) * q2 * a_.get(6) * t2 + 10.0 * q3 * a_.get(5) * t2 + (-15.0) * q4 * a_.get(4) * t2 + 21.0 * q5 * a_.get(3) * t2 + (-28.0) * q6 * a_.get(2) * t2 + 36.0 * q7 * a_.get(1) * t2 + (-45.0) * q8 * a_.get(0) * t2
                  + 2.0 * h * a_.get(8) * u + (-3.0) * q2 * a_.get(7) * u + 4.0 * q3 * a_.get(6) * u + (-5.0) * q4 * a_.get(5) * u + 6.0 * q5 * a_.get(4) * u + (-7.0) * q6 * a_.get(3) * u + 8.0 * q7 * a_.get(2) * u + (-9.0) * q8 * a_.get(1) * u + 10.0 * q9 * a_.get(0) * u
                  + h * a_.get(9) + (-1.0) * q2 * a_.get(8) + q3 * a_.get(7) + (-1.0) * q4 * a_.get(6) + q5 * a_.get(5) + (-1.0) * q6 * a_.get(4) + q7 * a_.get(3) + (-1.0) * q8 * a_.get(2) + q9 * a_.get(1) + (-1.0) * q10 * a_.get(0),
            pointSource, initialPointArray[1], pb.get(0), pb.get(1), pb.get(2),
            pb.get(3), pb.get(4), pb.get(5), pb.get(6), pb.get(7), pb.get(8),
            pb.get(9));

    // Entry 2 also drops pb.get(9), since a second difference cancels linear parts. Check at u = 0
    // with only c = pb.get(8) set: p(0) − 2p(−h) + p(−2h) = 0 − 2h²c + 4h²c = 2h²c, the 2.0·q2
    // term.
    MutableCoordinates.applyVar(
            a_ -> 90.0 * q2 * a_.get(0) * t8 + 72.0 * q2 * a_.get(1) * t7 + (-720.0) * q3 * a_.get(0) * t7
                  + 56.0 * q2 * a_.get(2) * t6 + (-504.0) * q3 * a_.get(1) * t6 + 2940.0 * q4 * a_.get(0) * t6
                  + 42.0 * q2 * a_.get(3) * t5 + (-336.0) * q3 * a_.get(2) * t5 + 1764.0 * q4 * a_.get(1) * t5 + (-7560.0) * q5 * a_.get(0) * t5
                  + 30.0 * q2 * a_.get(4) * t4 + (-210.0) * q3 * a_.get(3) * t4 + 980.0 * q4 * a_.get(2) * t4 + (-3780.0) * q5 * a_.get(1) * t4 + 13020.0 * q6 * a_.get(0) * t4
                  + 20.0 * q2 * a_.get(5) * t3 + (-120.0) * q3 * a_.get(4) * t3 + 490.0 * q4 * a_.get(3) * t3 + (-1680.0) * q5 * a_.get(2) * t3 + 5208.0 * q6 * a_.get(1) * t3 + (-15120.0) * q7 * a_.get(0) * t3
                  + 12.0 * q2 * a_.get(6) * t2 + (-60.0) * q3 * a_.get(5) * t2 + 210.0 * q4 * a_.get(4) * t2 + (-630.0) * q5 * a_.get(3) * t2 + 1736.0 * q6 * a_.get(2) * t2 + (-4536.0) * q7 * a_.get(1) * t2 + 11430.0 * q8 * a_.get(0) * t2
                  + 6.0 * q2 * a_.get(7) * u + (-24.0) * q3 * a_.get(6) * u + 70.0 * q4 * a_.get(5) * u + (-180.0) * q5 * a_.get(4) * u + 434.0 * q6 * a_.get(3) * u + (-1008.0) * q7 * a_.get(2) * u + 2286.0 * q8 * a_.get(1) * u + (-5100.0) * q9 * a_.get(0) * u
                  + 2.0 * q2 * a_.get(8) + (-6.0) * q3 * a_.get(7) + 14.0 * q4 * a_.get(6) + (-30.0) * q5 * a_.get(5) + 62.0 * q6 * a_.get(4) + (-126.0) * q7 * a_.get(3) + 254.0 * q8 * a_.get(2) + (-510.0) * q9 * a_.get(1) + 1022.0 * q10 * a_.get(0),
            pointSource, initialPointArray[2], pb.get(0), pb.get(1), pb.get(2),
            pb.get(3), pb.get(4), pb.get(5), pb.get(6), pb.get(7), pb.get(8));

    // Each further entry drops one more coefficient from the end: entry k reads pb.get(0) to
    // pb.get(10 − k), and the sources are passed in that order.
    MutableCoordinates.applyVar(
            a_ -> 720.0 * q3 * a_.get(0) * t7 + 504.0 * q3 * a_.get(1) * t6 + (-7560.0) * q4 * a_.get(0) * t6
                  + 336.0 * q3 * a_.get(2) * t5 + (-4536.0) * q4 * a_.get(1) * t5 + 37800.0 * q5 * a_.get(0) * t5
                  + 210.0 * q3 * a_.get(3) * t4 + (-2520.0) * q4 * a_.get(2) * t4 + 18900.0 * q5 * a_.get(1) * t4 + (-113400.0) * q6 * a_.get(0) * t4
                  + 120.0 * q3 * a_.get(4) * t3 + (-1260.0) * q4 * a_.get(3) * t3 + 8400.0 * q5 * a_.get(2) * t3 + (-45360.0) * q6 * a_.get(1) * t3 + 216720.0 * q7 * a_.get(0) * t3
                  + 60.0 * q3 * a_.get(5) * t2 + (-540.0) * q4 * a_.get(4) * t2 + 3150.0 * q5 * a_.get(3) * t2 + (-15120.0) * q6 * a_.get(2) * t2 + 65016.0 * q7 * a_.get(1) * t2 + (-260820.0) * q8 * a_.get(0) * t2
                  + 24.0 * q3 * a_.get(6) * u + (-180.0) * q4 * a_.get(5) * u + 900.0 * q5 * a_.get(4) * u + (-3780.0) * q6 * a_.get(3) * u + 14448.0 * q7 * a_.get(2) * u + (-52164.0) * q8 * a_.get(1) * u + 181500.0 * q9 * a_.get(0) * u
                  + 6.0 * q3 * a_.get(7) + (-36.0) * q4 * a_.get(6) + 150.0 * q5 * a_.get(5) + (-540.0) * q6 * a_.get(4) + 1806.0 * q7 * a_.get(3) + (-5796.0) * q8 * a_.get(2) + 18150.0 * q9 * a_.get(1) + (-55980.0) * q10 * a_.get(0),
            pointSource, initialPointArray[3], pb.get(0), pb.get(1), pb.get(2),
            pb.get(3), pb.get(4), pb.get(5), pb.get(6), pb.get(7));

    MutableCoordinates.applyVar(
            a_ -> 5040.0 * q4 * a_.get(0) * t6 + 3024.0 * q4 * a_.get(1) * t5 + (-60480.0) * q5 * a_.get(0) * t5
                  + 1680.0 * q4 * a_.get(2) * t4 + (-30240.0) * q5 * a_.get(1) * t4 + 327600.0 * q6 * a_.get(0) * t4
                  + 840.0 * q4 * a_.get(3) * t3 + (-13440.0) * q5 * a_.get(2) * t3 + 131040.0 * q6 * a_.get(1) * t3 + (-1008000.0) * q7 * a_.get(0) * t3
                  + 360.0 * q4 * a_.get(4) * t2 + (-5040.0) * q5 * a_.get(3) * t2 + 43680.0 * q6 * a_.get(2) * t2 + (-302400.0) * q7 * a_.get(1) * t2 + 1837080.0 * q8 * a_.get(0) * t2
                  + 120.0 * q4 * a_.get(5) * u + (-1440.0) * q5 * a_.get(4) * u + 10920.0 * q6 * a_.get(3) * u + (-67200.0) * q7 * a_.get(2) * u + 367416.0 * q8 * a_.get(1) * u + (-1864800.0) * q9 * a_.get(0) * u
                  + 24.0 * q4 * a_.get(6) + (-240.0) * q5 * a_.get(5) + 1560.0 * q6 * a_.get(4) + (-8400.0) * q7 * a_.get(3) + 40824.0 * q8 * a_.get(2) + (-186480.0) * q9 * a_.get(1) + 818520.0 * q10 * a_.get(0),
            pointSource, initialPointArray[4], pb.get(0), pb.get(1), pb.get(2),
            pb.get(3), pb.get(4), pb.get(5), pb.get(6));

    MutableCoordinates.applyVar(
            a_ -> 30240.0 * q5 * a_.get(0) * t5 + 15120.0 * q5 * a_.get(1) * t4 + (-378000.0) * q6 * a_.get(0) * t4
                  + 6720.0 * q5 * a_.get(2) * t3 + (-151200.0) * q6 * a_.get(1) * t3 + 2016000.0 * q7 * a_.get(0) * t3
                  + 2520.0 * q5 * a_.get(3) * t2 + (-50400.0) * q6 * a_.get(2) * t2 + 604800.0 * q7 * a_.get(1) * t2 + (-5670000.0) * q8 * a_.get(0) * t2
                  + 720.0 * q5 * a_.get(4) * u + (-12600.0) * q6 * a_.get(3) * u + 134400.0 * q7 * a_.get(2) * u + (-1134000.0) * q8 * a_.get(1) * u + 8341200.0 * q9 * a_.get(0) * u
                  + 120.0 * q5 * a_.get(5) + (-1800.0) * q6 * a_.get(4) + 16800.0 * q7 * a_.get(3) + (-126000.0) * q8 * a_.get(2) + 834120.0 * q9 * a_.get(1) + (-5103000.0) * q10 * a_.get(0),
            pointSource, initialPointArray[5], pb.get(0), pb.get(1), pb.get(2),
            pb.get(3), pb.get(4), pb.get(5));

    MutableCoordinates.applyVar(
            a_ -> 151200.0 * q6 * a_.get(0) * t4 + 60480.0 * q6 * a_.get(1) * t3 + (-1814400.0) * q7 * a_.get(0) * t3
                  + 20160.0 * q6 * a_.get(2) * t2 + (-544320.0) * q7 * a_.get(1) * t2 + 8618400.0 * q8 * a_.get(0) * t2
                  + 5040.0 * q6 * a_.get(3) * u + (-120960.0) * q7 * a_.get(2) * u + 1723680.0 * q8 * a_.get(1) * u + (-19051200.0) * q9 * a_.get(0) * u
                  + 720.0 * q6 * a_.get(4) + (-15120.0) * q7 * a_.get(3) + 191520.0 * q8 * a_.get(2) + (-1905120.0) * q9 * a_.get(1) + 16435440.0 * q10 * a_.get(0),
            pointSource, initialPointArray[6], pb.get(0), pb.get(1), pb.get(2),
            pb.get(3), pb.get(4));

    MutableCoordinates.applyVar(
            a_ -> 604800.0 * q7 * a_.get(0) * t3 + 181440.0 * q7 * a_.get(1) * t2 + (-6350400.0) * q8 * a_.get(0) * t2
                  + 40320.0 * q7 * a_.get(2) * u + (-1270080.0) * q8 * a_.get(1) * u + 23284800.0 * q9 * a_.get(0) * u
                  + 5040.0 * q7 * a_.get(3) + (-141120.0) * q8 * a_.get(2) + 2328480.0 * q9 * a_.get(1) + (-29635200.0) * q10 * a_.get(0),
            pointSource, initialPointArray[7], pb.get(0), pb.get(1), pb.get(2),
            pb.get(3));

    // Entry 8 reads pb.get(0), pb.get(1) and pb.get(2) as a_, b_ and c_. The term 40320·h^8·c_ is
    // 8!·h^8 times the coefficient of u^8, which is the eighth difference of that single term.
    MutableCoordinates.applyTernary(
            (a_, b_, c_) -> 1814400.0 * q8 * a_ * t2 + 362880.0 * q8 * b_ * u + (-14515200.0) * q9 * a_ * u + 40320.0 * q8 * c_ + (-1451520.0) * q9 * b_ + 30240000.0 * q10 * a_,
            pointSource, initialPointArray[8], pb.get(0), pb.get(1), pb.get(2));

    // Entry 9: 9!·h^9 = 362880·h^9 on pb.get(1), plus pb.get(0) terms that still vary with u.
    MutableCoordinates.applyBinary(
            (a_, b_) -> 3628800.0 * q9 * a_ * u + 362880.0 * q9 * b_ + (-16329600.0) * q10 * a_,
            pointSource, initialPointArray[9], pb.get(0), pb.get(1));

    // Entry 10 is 10!·h^10·pb.get(0) = 3628800·h^10·pb.get(0), the same for every u.
    MutableCoordinates.applyUnary(
            a_ -> 3628800.0 * q10 * a_,
            pointSource, initialPointArray[10], pb.get(0));
    // The filled array becomes the vector handed to the constructor.
    return Indexable.viewArray(initialPointArray);
  }

}
