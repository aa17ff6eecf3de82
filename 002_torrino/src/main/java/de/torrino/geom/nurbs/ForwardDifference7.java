/*
 * Evaluates a degree-7 curve step by step from an eight-entry vector: the curve point at the
 * current parameter, followed by its first to seventh backward differences for the current step
 * size. Two static makeVector methods build that vector. One works from a knot vector and control
 * polygon through the point and derivatives at the parameter; the other works in closed form from
 * power-basis coefficients. The first two constructors pass the vector, with parameter and step,
 * to the base class. withStepScaled rebuilds the vector for a step multiplied by a factor,
 * transformed maps parameter, step and vector through a triangular matrix, and five fixed degree-7
 * matrices are exposed through overriding getters.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Entry k of differences is the k-th backward difference at the current parameter, for k from 0 to
 * 7. For example, with power-basis input p(x) = x^7, t = 0 and h = 1, entry 1 is p(0) − p(−1) = 1
 * and entry 7 is 7! = 5040. The third constructor does not check that it receives eight entries,
 * while the other two always build exactly eight.
 */
class ForwardDifference7<P extends Coordinates, MP extends MutableCoordinates> extends AbstractBasicForwardDifference<P, MP> {

	/**
	 * Built once per class and handed out as the same instance by the matching getter, so every
	 * ForwardDifference7 shares each table; the rows shrink by one entry each, following the
	 * triangular shape the type name describes.
	 */
	private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
			-1.5, -1,   1,
			-1.5,  0.375,   0.0625,       0.0234375,    0.01171875,  0.0068359375,    0.00439453125,
			 -1, 0.5,  0.125, 0.0625,   0.0390625, 0.02734375, 0.0205078125,
			  1, 0.5, 0.375, 0.3125, 0.2734375, 0.24609375,
			 -1, -1.5, -1.875, -2.1875, -2.4609375,
			  1, 2.5, 4.375, 6.5625,
			 -1, -3.5, -7.875,
			  1, 4.5,   -1);

	private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
			-0.5, -1,   1,
			-0.5, -0.125,       -0.0625,   -0.0390625,      -0.02734375,     -0.0205078125,   -0.01611328125,
			 -1, -0.5,  -0.375, -0.3125, -0.2734375, -0.24609375, -0.2255859375,
			  1,  1.5,  1.875,   2.1875,   2.4609375, 2.70703125,
			 -1, -2.5, -4.375,  -6.5625, -9.0234375,
			  1,  3.5,  7.875,  14.4375,
			 -1, -4.5, -12.375,
			  1,  5.5,     -1);

	private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED = new NorthEastTriangleMatrix(
			0.5, -1,   1,
			0.5, 0.375,       0.3125,   0.2734375,    0.24609375,     0.2255859375,   0.20947265625,
			 -1, -1.5,  -1.875, -2.1875, -2.4609375, -2.70703125, -2.9326171875,
			  1,  2.5,   4.375,  6.5625, 9.0234375,  11.73046875,
			 -1, -3.5,  -7.875, -14.4375, -23.4609375,
			  1,  4.5,  12.375,  26.8125,
			 -1, -5.5, -17.875,
			  1,  6.5,      -1);

	private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
			 0.25, -0.5,   1,
			 0.25, 0.15625,       0.1171875,    0.09521484375,  0.0809326171875, 0.0708160400390625, 0.06322860717773438,
			 -0.5, -0.5,  -0.484375,  -0.46875, -0.454833984375, -0.442626953125, -0.43187713623046875,
			 0.25, 0.4375, 0.5859375, 0.708984375, 0.8143310546875, 0.906646728515625,
			 -0.125, -0.3125, -0.53515625, -0.779296875, -1.03729248046875,
			 0.0625, 0.203125, 0.423828125, 0.72216796875,
			 -0.03125, -0.125, -0.3076171875,
			 0.015625, 0.07421875,
			 -0.0078125);

	private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
			-0.25, -0.5,   1,
			-0.25, -0.09375,       -0.0546875,  -0.03759765625,    -0.0281982421875, -0.0223236083984375, -0.018337249755859375,
			-0.5, -0.25,  -0.171875, -0.1328125, -0.109130859375, -0.0931396484375, -0.08156585693359375,
			0.25, 0.3125, 0.3359375, 0.345703125, 0.3494873046875, 0.350311279296875,
			-0.125, -0.25, -0.36328125, -0.46484375, -0.55633544921875,
			0.0625, 0.171875, 0.314453125, 0.48095703125,
			-0.03125, -0.109375, -0.2412109375,
			0.015625, 0.06640625,
			-0.0078125);

	/**
	 * Builds the difference vector from the B-spline data before the base constructor runs. A knot
	 * vector whose degree is not 7 makes makeVector throw IllegalArgumentException, so no object
	 * is created. The control polygon also supplies the point access kept for all later results.
	 */
	ForwardDifference7(@NotNull final KnotVector pKnotVector, @NotNull final ControlPolygon<P, MP, ?, ?, ?> pControlPolygon,
					   final double pCurrentParameter, final double pStepSize) {
		super(pControlPolygon.getPointAccess(), pCurrentParameter, pStepSize,
				makeVector(pKnotVector, pControlPolygon, pCurrentParameter, pStepSize));
	}
	/**
	 * Same as above for a power-basis segment: its degree must be 7, otherwise
	 * IllegalArgumentException is thrown, and its point access becomes the one used for every
	 * later result.
	 */
	ForwardDifference7(@NotNull final PowerBasisSegment<P, MP, ?, ?, ?> pSegment,
					   final double pCurrentParameter, final double pStepSize) {
		super(pSegment.getPointAccess(), pCurrentParameter, pStepSize, makeVector(pSegment, pCurrentParameter, pStepSize));
	}

	/**
	 * Takes an already built difference vector as it is; copy, withStepScaled and transformed go
	 * through here, so the vector's length and layout are left to the caller.
	 */
	ForwardDifference7(@NotNull final PointAccess<P, MP, ?, ?, ?> pPointAccess,
					   final double pCurrentParameter, final double pStepSize,
					   @NotNull final Indexable<MP> pDifferences) {
		super(pPointAccess, pCurrentParameter, pStepSize, pDifferences);
	}

	@Override
	@NotNull
	public ForwardDifference7<P, MP> copy() {
		// Keeps parameter, step and point access, and passes the current differences through
		// fromImmutable before they go into the new instance.
		return new ForwardDifference7<>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
	}

	@Override
	public int getDegree() {
		// Matches the eight entries, indices 0 to 7, that makeVector and withStepScaled create.
		return 7;
	}

	@NotNull
	@Override
	public ForwardDifference7<P, MP> withStepScaled(double pScale) {
		// Works from the top difference down. Writing d_k for an old entry, each d_k equals a pure
		// term in h^k plus a fixed weighted sum of the higher d_j. That pure term is recovered as
		// d_k minus the weighted sum over old entries and scaled by pScale^k, and then the same
		// weights are applied to the already built new higher entries. New entries 1 to 6
		// therefore read the new entries above them, so the order from 7 down to 1 must stay.
		// Entry 0, the point itself, does not depend on the step.
		final MP[] newDifferences = pointAccess.makeZeroedMutPointArray(8);
		final double squaredScale = pScale * pScale;
		final double cubedScale = squaredScale * pScale;
		final double fourthPowerScale = cubedScale * pScale;
		final double fifthPowerScale = fourthPowerScale * pScale;
		final double sixthPowerScale = fifthPowerScale * pScale;
		final double seventhPowerScale = sixthPowerScale * pScale;
		// the new first element is the same as before
		newDifferences[0].setFrom(differences.get(0));
		// the last one is only scaled, the others depend on the already calculated higher ones
		MutableCoordinates.applyUnary(v -> seventhPowerScale * v,
				pointAccess.getAllCoordinates(), newDifferences[7], differences.get(7));
		// Weight −3 links entry 6 to entry 7. Example with pScale 2, old d6 = 0 and d7 = 1: new d7
		// = 128, and new d6 = 64 × (0 + 3 × 1) − 3 × 128 = −192.
		MutableCoordinates.applyTernary((v0, v1, v2) -> sixthPowerScale * (v0 - (-3.0) * v1) + (-3.0) * v2,
				pointAccess.getAllCoordinates(), newDifferences[6], differences.get(6), differences.get(7), newDifferences[7]);
		// The weights −2.5 for entry 6 and −4.1666… for entry 7 are the same in the old and new
		// parts: iQ positions 1 and 2 are old entries 6 and 7, positions 3 and 4 are the new ones.
		MutableCoordinates.applyVar(iQ -> fifthPowerScale * (iQ.get(0) - ((-4.166666666666667) * iQ.get(2) + (-2.5) * iQ.get(1))) +
						(-4.166666666666667) * iQ.get(4) +
						(-2.5) * iQ.get(3),
				pointAccess.getAllCoordinates(), newDifferences[5], differences.get(5), differences.get(6), differences.get(7), newDifferences[6], newDifferences[7]);
		MutableCoordinates.applyVar(iQ -> fourthPowerScale * (iQ.get(0) - ((-3.5) * iQ.get(3) + (-2.8333333333333335) * iQ.get(2) + (-2.0) * iQ.get(1))) +
						(-3.5) * iQ.get(6) +
						(-2.8333333333333335) * iQ.get(5) +
						(-2.0) * iQ.get(4),
				pointAccess.getAllCoordinates(), newDifferences[4], differences.get(4), differences.get(5), differences.get(6), differences.get(7), newDifferences[5], newDifferences[6], newDifferences[7]);
		MutableCoordinates.applyVar(iQ -> cubedScale * (iQ.get(0) - ((-1.9333333333333333) * iQ.get(4) + (-1.875) * iQ.get(3) + (-1.75) * iQ.get(2) + (-1.5) * iQ.get(1))) +
						(-1.9333333333333333) * iQ.get(8) +
						(-1.875) * iQ.get(7) +
						(-1.75) * iQ.get(6) +
						(-1.5) * iQ.get(5),
				pointAccess.getAllCoordinates(), newDifferences[3], differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), newDifferences[4], newDifferences[5], newDifferences[6], newDifferences[7]);
		MutableCoordinates.applyVar(iQ -> squaredScale * (iQ.get(0) - ((-0.7) * iQ.get(5) + (-0.7611111111111111) * iQ.get(4) + (-0.8333333333333334) * iQ.get(3) + (-0.9166666666666666) * iQ.get(2) + (-1.0) * iQ.get(1))) +
						(-0.7) * iQ.get(10) +
						(-0.7611111111111111) * iQ.get(9) +
						(-0.8333333333333334) * iQ.get(8) +
						(-0.9166666666666666) * iQ.get(7) +
						(-1.0) * iQ.get(6),
				pointAccess.getAllCoordinates(), newDifferences[2], differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), newDifferences[3], newDifferences[4], newDifferences[5], newDifferences[6], newDifferences[7]);
		// Widest step: iQ position 0 is old entry 1, positions 1 to 6 are old entries 2 to 7, and
		// positions 7 to 12 are new entries 2 to 7, each pair sharing one weight. The weight for
		// entry j is −1/j, from −0.5 for entry 2 down to −1/7 for entry 7.
		MutableCoordinates.applyVar(iQ -> pScale * (iQ.get(0) - ((-0.14285714285714285) * iQ.get(6) + (-0.16666666666666666) * iQ.get(5) + (-0.2) * iQ.get(4) + (-0.25) * iQ.get(3) + (-0.3333333333333333) * iQ.get(2) + (-0.5) * iQ.get(1))) +
						(-0.14285714285714285) * iQ.get(12) +
						(-0.16666666666666666) * iQ.get(11) +
						(-0.2) * iQ.get(10) +
						(-0.25) * iQ.get(9) +
						(-0.3333333333333333) * iQ.get(8) +
						(-0.5) * iQ.get(7),
				pointAccess.getAllCoordinates(), newDifferences[1], differences.get(1), differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), newDifferences[2], newDifferences[3], newDifferences[4], newDifferences[5], newDifferences[6], newDifferences[7]);

		// The parameter is unchanged and only the step is multiplied, so pScale 0.5 halves the
		// spacing of later points. No check is made on pScale, and 0 makes every entry from 1 to 7
		// zero.
		return new ForwardDifference7<>(pointAccess, parameter, stepSize * pScale, Indexable.viewArray(newDifferences));
	}

	@NotNull
	@Override
	public ForwardDifference7<P, MP> transformed(@NotNull final NorthEastTriangleMatrix pMatrix) {
		// The matrix computes both the new parameter/step pair and the new difference vector; the
		// point access is kept, so the result uses the same coordinate layout.
		final DoublePair newPS = pMatrix.transformParameterAndStep(parameter, stepSize);
		return new ForwardDifference7<>(pointAccess, newPS.first, newPS.second,
				pMatrix.transform(pointAccess, differences));
	}

	@NotNull
	@Override
	public NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix() {
		// Each of these five getters returns its shared static table unchanged, so callers receive
		// the same instance on every call.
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

	@NotNull
	static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(@NotNull final KnotVector pKnotVector,
																				 @NotNull final ControlPolygon<?, RMP, ?, ?, ?> pControlPolygon,
																				 final double pCurrentParameter,
																				 final double pStepSize) {
		// The weights below hold only for degree 7, so any other degree is refused before any work
		// is done.
		if (pKnotVector.getDegree() != 7) {
			throw new IllegalArgumentException("Only for knot vectors with degree 7!");
		}
		final PointAccess<?, RMP, ?, ?, ?> pointAccess = pControlPolygon.getPointAccess();
		final Indexable<Coordinate> controlPoints = pointAccess.getAllCoordinates();

		final RMP[] newDifferences = pointAccess.makeZeroedMutPointArray(8);

		// Asks for newDifferences.length − 1 = 7 derivatives at the parameter along with the
		// point; getCoordinates(k) is read as the k-th of them in every term below.
		ControlPolygon.PointAndDerivatives calculatedDerivatives = ControlPolygon.calcPointAndDerivatives(pKnotVector, pControlPolygon, pCurrentParameter, newDifferences.length - 1);

		// powers 1 to 7 of the step size
		final double hq = pStepSize;
		// Each term k below is the Taylor series of the k-th backward difference: the k-th
		// derivative times h^k, then the higher derivatives, with weight −k/2 for the next one.
		// For example, term 1 is h·D1 − h²/2·D2 + h³/6·D3 − … + h^7/5040·D7, which is f(t) − f(t −
		// h) expanded about t; 1.984126984126984E-4 there is 1/5040.
		final double hc = hq * pStepSize;
		final double hb = hc * pStepSize;
		final double ha = hb * pStepSize;
		final double hz = ha * pStepSize;
		final double hy = hz * pStepSize;
		final double hx = hy * pStepSize;

		// 0th term
		newDifferences[0].setFrom(calculatedDerivatives.getPoint());
		// 1st term
		MutableCoordinates.applyVar(iQ ->
				1.984126984126984E-4 * hx * iQ.get(6) +
						(-0.001388888888888889) * hy * iQ.get(5) +
						0.008333333333333333 * hz * iQ.get(4) +
						(-0.041666666666666664) * ha * iQ.get(3) +
						0.16666666666666666 * hb * iQ.get(2) +
						(-0.5) * hc * iQ.get(1) +
						pStepSize * iQ.get(0),
				controlPoints, newDifferences[1],
				calculatedDerivatives.getCoordinates(1), calculatedDerivatives.getCoordinates(2), calculatedDerivatives.getCoordinates(3),
				calculatedDerivatives.getCoordinates(4), calculatedDerivatives.getCoordinates(5), calculatedDerivatives.getCoordinates(6),
				calculatedDerivatives.getCoordinates(7)
		);
		// 2nd term
		MutableCoordinates.applyVar(iQ ->
						(-0.025) * hx * iQ.get(5) +
								0.08611111111111111 * hy * iQ.get(4) +
								(-0.25) * hz * iQ.get(3) +
								0.5833333333333334 * ha * iQ.get(2) +
								(-1.0) * hb * iQ.get(1) +
								hc * iQ.get(0),
				controlPoints, newDifferences[2],
				calculatedDerivatives.getCoordinates(2), calculatedDerivatives.getCoordinates(3), calculatedDerivatives.getCoordinates(4),
				calculatedDerivatives.getCoordinates(5), calculatedDerivatives.getCoordinates(6), calculatedDerivatives.getCoordinates(7)
		);
		// 3rd term
		MutableCoordinates.applyVar(iQ ->
						0.35833333333333334 * hx * iQ.get(4) +
								(-0.75) * hy * iQ.get(3) +
								1.25 * hz * iQ.get(2) +
								(-1.5) * ha * iQ.get(1) +
								hb * iQ.get(0),
				controlPoints, newDifferences[3],
				calculatedDerivatives.getCoordinates(3), calculatedDerivatives.getCoordinates(4), calculatedDerivatives.getCoordinates(5),
				calculatedDerivatives.getCoordinates(6), calculatedDerivatives.getCoordinates(7)
		);
		// 4th term
		MutableCoordinates.applyVar(iQ ->
						(-1.6666666666666667) * hx * iQ.get(3) +
								2.1666666666666665 * hy * iQ.get(2) +
								(-2.0) * hz * iQ.get(1) +
								ha * iQ.get(0),
				controlPoints, newDifferences[4],
				calculatedDerivatives.getCoordinates(4), calculatedDerivatives.getCoordinates(5), calculatedDerivatives.getCoordinates(6),
				calculatedDerivatives.getCoordinates(7)
		);
		// 5th term
		MutableCoordinates.applyTernary((v0, v1, v2) ->
						3.3333333333333335 * hx * v2 +
								(-2.5) * hy * v1 +
								hz * v0,
				controlPoints, newDifferences[5],
				calculatedDerivatives.getCoordinates(5), calculatedDerivatives.getCoordinates(6), calculatedDerivatives.getCoordinates(7)
		);
		// 6th term
		MutableCoordinates.applyBinary((v0, v1) ->
						(-3.0) * hx * v1 +
								hy * v0,
				controlPoints, newDifferences[6],
				calculatedDerivatives.getCoordinates(6), calculatedDerivatives.getCoordinates(7)
		);
		// 7th term
		MutableCoordinates.applyUnary(v -> hx * v,
				controlPoints, newDifferences[7],
				calculatedDerivatives.getCoordinates(7));

		// Entry 7 is h^7 times the seventh derivative, for example 0.0078125 times it when h =
		// 0.5, and entry 6 is h^6·D6 − 3h^7·D7.
		return Indexable.viewArray(newDifferences);
	}

	@NotNull
	static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(@NotNull final PowerBasisSegment<?,RMP,?,?,?> pSegment,
																					  final double pCurrentParameter,
																					  final double pStepSize) {
		// Coefficients are read as pSegment.get(0) for x^7 down to pSegment.get(7) for the
		// constant, as the 0th term's sum shows; any degree other than 7 is refused.
		if (pSegment.getDegree() != 7) {
			throw new IllegalArgumentException("Only for power basis segments with degree 7!");
		}
		final PointAccess<?, RMP, ?, ?, ?> pointAccess = pSegment.getPointAccess();
		final Indexable<Coordinate> controlPoints = pointAccess.getAllCoordinates();

		final RMP[] newDifferences = pointAccess.makeZeroedMutPointArray(8);

		// Powers of h and t up to the seventh are built once and shared by all eight terms. Each
		// term k is the k-th backward difference of the polynomial in closed form; for example,
		// term 1 is p(t) − p(t − h) expanded. Term k reads only coefficients 0 to 7 − k, because
		// lower-degree parts vanish after k differences.
		final double h = pStepSize;
		final double hh = h * h;
		final double t = pCurrentParameter;
		final double tt = t * t;
		final double hhh = hh * h;
		final double ttt = tt * t;
		final double hhhh = hhh * h;
		final double tttt = ttt * t;
		final double hhhhh = hhhh * h;
		final double ttttt = tttt * t;
		final double hhhhhh = hhhhh * h;
		final double tttttt = ttttt * t;
		final double hhhhhhh = hhhhhh * h;
		// At t = 0 every power of t is zero, and term 1 reduces to h·a6 − h²·a5 + … + h^7·a0,
		// which is p(0) − p(−h) with a_j = pSegment.get(j).
		final double ttttttt = tttttt * t;

		// 0th term
		MutableCoordinates.applyVar(iQ -> iQ.get(0) * ttttttt + iQ.get(1) * tttttt + iQ.get(2) * ttttt + iQ.get(3) * tttt + iQ.get(4) * ttt + iQ.get(5) * tt + iQ.get(6) * t + iQ.get(7),
				controlPoints, newDifferences[0], pSegment.get(0), pSegment.get(1), pSegment.get(2), pSegment.get(3), pSegment.get(4), pSegment.get(5), pSegment.get(6), pSegment.get(7));
		// 1st term
		MutableCoordinates.applyVar(iQ ->
						7.0 * h * iQ.get(0) * tttttt +
								6.0 * h * iQ.get(1) * ttttt +
								(-21.0) * hh * iQ.get(0) * ttttt +
								5.0 * h * iQ.get(2) * tttt +
								(-15.0) * hh * iQ.get(1) * tttt +
								35.0 * hhh * iQ.get(0) * tttt +
								4.0 * h * iQ.get(3) * ttt +
								(-10.0) * hh * iQ.get(2) * ttt +
								20.0 * hhh * iQ.get(1) * ttt +
								(-35.0) * hhhh * iQ.get(0) * ttt +
								3.0 * h * iQ.get(4) * tt +
								(-6.0) * hh * iQ.get(3) * tt +
								10.0 * hhh * iQ.get(2) * tt +
								(-15.0) * hhhh * iQ.get(1) * tt +
								21.0 * hhhhh * iQ.get(0) * tt +
								2.0 * h * iQ.get(5) * t +
								(-3.0) * hh * iQ.get(4) * t +
								4.0 * hhh * iQ.get(3) * t +
								(-5.0) * hhhh * iQ.get(2) * t +
								6.0 * hhhhh * iQ.get(1) * t +
								(-7.0) * hhhhhh * iQ.get(0) * t +
								h * iQ.get(6) +
								(-1.0) * hh * iQ.get(5) +
								hhh * iQ.get(4) +
								(-1.0) * hhhh * iQ.get(3) +
								hhhhh * iQ.get(2) +
								(-1.0) * hhhhhh * iQ.get(1) +
								hhhhhhh * iQ.get(0),
				controlPoints, newDifferences[1], pSegment.get(0), pSegment.get(1), pSegment.get(2), pSegment.get(3), pSegment.get(4), pSegment.get(5), pSegment.get(6));
		// 2nd term
		MutableCoordinates.applyVar(iQ ->
						42.0 * hh * iQ.get(0) * ttttt +
								30.0 * hh * iQ.get(1) * tttt +
								(-210.0) * hhh * iQ.get(0) * tttt +
								20.0 * hh * iQ.get(2) * ttt +
								(-120.0) * hhh * iQ.get(1) * ttt +
								490.0 * hhhh * iQ.get(0) * ttt +
								12.0 * hh * iQ.get(3) * tt +
								(-60.0) * hhh * iQ.get(2) * tt +
								210.0 * hhhh * iQ.get(1) * tt +
								(-630.0) * hhhhh * iQ.get(0) * tt +
								6.0 * hh * iQ.get(4) * t +
								(-24.0) * hhh * iQ.get(3) * t +
								70.0 * hhhh * iQ.get(2) * t +
								(-180.0) * hhhhh * iQ.get(1) * t +
								434.0 * hhhhhh * iQ.get(0) * t +
								2.0 * hh * iQ.get(5) +
								(-6.0) * hhh * iQ.get(4) +
								14.0 * hhhh * iQ.get(3) +
								(-30.0) * hhhhh * iQ.get(2) +
								62.0 * hhhhhh * iQ.get(1) +
								(-126.0) * hhhhhhh * iQ.get(0),
				controlPoints, newDifferences[2], pSegment.get(0), pSegment.get(1), pSegment.get(2), pSegment.get(3), pSegment.get(4), pSegment.get(5));
		// 3rd term
		MutableCoordinates.applyVar(iQ ->
						210.0 * hhh * iQ.get(0) * tttt +
								120.0 * hhh * iQ.get(1) * ttt +
								(-1260.0) * hhhh * iQ.get(0) * ttt +
								60.0 * hhh * iQ.get(2) * tt +
								(-540.0) * hhhh * iQ.get(1) * tt +
								3150.0 * hhhhh * iQ.get(0) * tt +
								24.0 * hhh * iQ.get(3) * t +
								(-180.0) * hhhh * iQ.get(2) * t +
								900.0 * hhhhh * iQ.get(1) * t +
								(-3780.0) * hhhhhh * iQ.get(0) * t +
								6.0 * hhh * iQ.get(4) +
								(-36.0) * hhhh * iQ.get(3) +
								150.0 * hhhhh * iQ.get(2) +
								(-540.0) * hhhhhh * iQ.get(1) +
								1806.0 * hhhhhhh * iQ.get(0),
				controlPoints, newDifferences[3], pSegment.get(0), pSegment.get(1), pSegment.get(2), pSegment.get(3), pSegment.get(4));
		// 4th term
		MutableCoordinates.applyVar(iQ ->
						840.0 * hhhh * iQ.get(0) * ttt +
								360.0 * hhhh * iQ.get(1) * tt +
								(-5040.0) * hhhhh * iQ.get(0) * tt +
								120.0 * hhhh * iQ.get(2) * t +
								(-1440.0) * hhhhh * iQ.get(1) * t +
								10920.0 * hhhhhh * iQ.get(0) * t +
								24.0 * hhhh * iQ.get(3) +
								(-240.0) * hhhhh * iQ.get(2) +
								1560.0 * hhhhhh * iQ.get(1) +
								(-8400.0) * hhhhhhh * iQ.get(0),
				controlPoints, newDifferences[4], pSegment.get(0), pSegment.get(1), pSegment.get(2), pSegment.get(3));
		// 5th term
		MutableCoordinates.applyTernary((v0, v1, v2) ->
						2520.0 * hhhhh * v0 * tt +
								720.0 * hhhhh * v1 * t +
								(-12600.0) * hhhhhh * v0 * t +
								120.0 * hhhhh * v2 +
								(-1800.0) * hhhhhh * v1 +
								16800.0 * hhhhhhh * v0,
				controlPoints, newDifferences[5], pSegment.get(0), pSegment.get(1), pSegment.get(2));
		// 6th term
		MutableCoordinates.applyBinary((v0, v1) ->
						5040.0 * hhhhhh * v0 * t +
								720.0 * hhhhhh * v1 +
								(-15120.0) * hhhhhhh * v0,
				controlPoints, newDifferences[6], pSegment.get(0), pSegment.get(1));
		// 7th term
		MutableCoordinates.applyUnary(v -> 5040.0 * hhhhhhh * v,
				controlPoints, newDifferences[7], pSegment.get(0));

		// Term 7 is 7! h^7 times the leading coefficient: with a0 = 1 and h = 0.5 it is 5040/128 =
		// 39.375, constant for every t.
		return Indexable.viewArray(newDifferences);
	}
}
