/*
 * Holds the nine point-valued differences that let a degree-8 polynomial curve segment be stepped
 * by forward differencing, together with the current parameter and step size handed to the base
 * class. makeVector builds the differences in one of two ways: from a knot vector and control
 * polygon, using the point and its first eight derivatives at the start parameter, or from the
 * nine power-basis coefficients of a segment. A third constructor takes a ready vector.
 * withStepScaled rebuilds the vector for a scaled step, and transformed applies a
 * NorthEastTriangleMatrix; five fixed tables for such moves are kept as shared constants and
 * returned by the getters below.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Forward difference implementation for curve segments of degree 8.
 *
 * @param <P>  Point type
 * @param <MP> Mutable point type, mutable counterpart of the point type {@link P}
 */
class ForwardDifference8<P extends Coordinates, MP extends MutableCoordinates>
  extends AbstractBasicForwardDifference<P, MP> {


  /**
   * Built once when the class loads and shared by all instances, since the getter returns this
   * same object on each call. Like the other four tables, it has three leading values followed by
   * nine rows: the first two rows have eight entries, and each later row has one fewer.
   */
  private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
    -1.5, -1, 1,
    -1.5, 0.375, 0.0625, 0.0234375, 0.01171875, 0.0068359375, 0.00439453125, 0.003021240234375,
    -1, 0.5, 0.125, 0.0625, 0.0390625, 0.02734375, 0.0205078125, 0.01611328125,
    1, 0.5, 0.375, 0.3125, 0.2734375, 0.24609375, 0.2255859375,
    -1, -1.5, -1.875, -2.1875, -2.4609375, -2.70703125,
    1, 2.5, 4.375, 6.5625, 9.0234375,
    -1, -3.5, -7.875, -14.4375,
    1, 4.5, 12.375,
    -1, -5.5,
    1
  );


  /**
   * Shared table returned by getOneHalfBackThenInvertedMatrix; it has the same layout as the table
   * above, with its own leading jump value -0.5.
   */
  private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
    -0.5, -1, 1,
    -0.5, -0.125, -0.0625, -0.0390625, -0.02734375, -0.0205078125, -0.01611328125, -0.013092041015625,
    -1, -0.5, -0.375, -0.3125, -0.2734375, -0.24609375, -0.2255859375, -0.20947265625,
    1, 1.5, 1.875, 2.1875, 2.4609375, 2.70703125, 2.9326171875,
    -1, -2.5, -4.375, -6.5625, -9.0234375, -11.73046875,
    1, 3.5, 7.875, 14.4375, 23.4609375,
    -1, -4.5, -12.375, -26.8125,
    1, 5.5, 17.875,
    -1, -6.5,
    1
  );

  /**
   * Shared table returned by getOneHalfForwardThenInvertedMatrix; its leading jump value is
   * positive, unlike the two backward tables.
   */
  private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED = new NorthEastTriangleMatrix(
    0.5, -1, 1,
    0.5, 0.375, 0.3125, 0.2734375, 0.24609375, 0.2255859375, 0.20947265625, 0.196380615234375,
    -1, -1.5, -1.875, -2.1875, -2.4609375, -2.70703125, -2.9326171875, -3.14208984375,
    1, 2.5, 4.375, 6.5625, 9.0234375, 11.73046875, 14.6630859375,
    -1, -3.5, -7.875, -14.4375, -23.4609375, -35.19140625,
    1, 4.5, 12.375, 26.8125, 50.2734375,
    -1, -5.5, -17.875, -44.6875,
    1, 6.5, 24.375,
    -1, -7.5,
    1
  );

  /**
   * Shared table returned by getOneQuarterForwardThenHalfInvertedMatrix. Its last entry,
   * 0.00390625, equals 0.5 to the eighth power, which is the factor withStepScaled(0.5) applies to
   * differences.get(8).
   */
  private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
    0.25, -0.5, 1,
    0.25, 0.15625, 0.1171875, 0.09521484375, 0.0809326171875, 0.0708160400390625, 0.06322860717773438, 0.05730092525482178,
    -0.5, -0.5, -0.484375, -0.46875, -0.454833984375, -0.442626953125, -0.43187713623046875, -0.422332763671875,
    0.25, 0.4375, 0.5859375, 0.708984375, 0.8143310546875, 0.906646728515625, 0.9889640808105469,
    -0.125, -0.3125, -0.53515625, -0.779296875, -1.03729248046875, -1.304534912109375,
    0.0625, 0.203125, 0.423828125, 0.72216796875, 1.094329833984375,
    -0.03125, -0.125, -0.3076171875, -0.6005859375,
    0.015625, 0.07421875, 0.21044921875,
    -0.0078125, -0.04296875,
    0.00390625
  );

  /**
   * Shared table returned by getOneQuarterBackThenHalfInvertedMatrix; it ends in the same
   * 0.00390625 as the forward quarter table and differs from it only in its jump sign and the
   * entries that follow.
   */
  private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
    -0.25, -0.5, 1,
    -0.25, -0.09375, -0.0546875, -0.03759765625, -0.0281982421875, -0.0223236083984375, -0.018337249755859375, -0.015472054481506348,
    -0.5, -0.25, -0.171875, -0.1328125, -0.109130859375, -0.0931396484375, -0.08156585693359375, -0.07277297973632812,
    0.25, 0.3125, 0.3359375, 0.345703125, 0.3494873046875, 0.350311279296875, 0.3495597839355469,
    -0.125, -0.25, -0.36328125, -0.46484375, -0.55633544921875, -0.639404296875,
    0.0625, 0.171875, 0.314453125, 0.48095703125, 0.665130615234375,
    -0.03125, -0.109375, -0.2412109375, -0.42919921875,
    0.015625, 0.06640625, 0.17138671875,
    -0.0078125, -0.0390625,
    0.00390625
  );

  /**
   * makeVector runs while the super arguments are evaluated, so a knot vector of another degree
   * throws IllegalArgumentException before any instance exists.
   */
  ForwardDifference8(
    @NotNull KnotVector vector,
    @NotNull ControlPolygon<P, MP, ?, ?, ?> polygon,
    double parameter, double stepSize
  ) {
    // The point access comes from the polygon, so the base class and the differences work with the
    // same coordinates.
    super(
      polygon.getPointAccess(),
      parameter, stepSize,
      makeVector(vector, polygon, parameter, stepSize)
    );
  }

  /**
   * Builds the differences from a segment already given in power basis; a segment whose degree is
   * not 8 is rejected inside makeVector.
   */
  ForwardDifference8(
    @NotNull PowerBasisSegment<P, MP, ?, ?, ?> segment,
    double parameter, double stepSize
  ) {
    super(
      segment.getPointAccess(),
      parameter, stepSize,
      makeVector(segment, parameter, stepSize)
    );
  }

  /**
   * Takes a ready vector without checks. withStepScaled reads entries 0 through 8, so the vector
   * needs at least nine differences that match the given parameter and step size.
   */
  ForwardDifference8(
    @NotNull PointAccess<P, MP, ?, ?, ?> pointAccess,
    double parameter, double stepSize,
    @NotNull Indexable<MP> differences
  ) {
    super(pointAccess, parameter, stepSize, differences);
  }

  /**
   * Starts a new instance at the current parameter and step size with the same point access,
   * passing the differences through fromImmutable rather than handing over this object's vector
   * directly.
   */
  @Override
  public @NotNull ForwardDifference8<P, MP> copy() {
    return new ForwardDifference8<>(
      pointAccess,
      getCurrentParameter(),
      getStepSize(),
      fromImmutable(pointAccess, differences)
    );
  }


  /**
   * The degree 8 matches the nine-entry difference arrays used throughout, which always hold one
   * more entry than the degree.
   */
  @Override
  public int getDegree() {
    return 8; // this class implements degree 8 only
  }

  /**
   * Returns a vector with the same content as this vector, but with the step size
   * and the differences scaled by the given factor.
   *
   * @param scale scaling factor for the step size
   * @return a vector with the same content as this vector, but with the step size
   * and the differences scaled by the given factor
   */
  @Override
  public @NotNull ForwardDifference8<P, MP> withStepScaled(double scale) {
    // The new entries are filled from index 8 down to 1, because each v[k] reads the already
    // rescaled v[k+1] through v[8].
    final MP[] v = pointAccess.makeZeroedMutPointArray(9);

    // Powers are built by repeated multiplication; for example, scale 2 gives scale8 = 256, and
    // scale 0.5 gives 1/256.
    final double scale2 = scale * scale;
    final double scale3 = scale2 * scale;
    final double scale4 = scale3 * scale;
    final double scale5 = scale4 * scale;
    final double scale6 = scale5 * scale;
    final double scale7 = scale6 * scale;
    final double scale8 = scale7 * scale;

    // The curve point does not depend on the step, and the parameter is left unchanged, so entry 0
    // is copied as it is.
    v[0].setFrom(differences.get(0));
    // The eighth difference is d^8 times a constant derivative, so it simply scales by scale^8.
    MutableCoordinates.applyUnary(d -> scale8 * d, pointAccess.getAllCoordinates(), v[8], differences.get(8));
    // This undoes the -3.5 coefficient that makeVector uses for v[7]: diff7 + 3.5 * diff8 recovers
    // the pure d^7 term, which is scaled by scale7, and the -3.5 term is added again using the new
    // v[8]. Example with diff7 = diff8 = 1 and scale 2: 128 * 4.5 - 3.5 * 256 = -320.
    MutableCoordinates.applyTernary((diff7, diff8, scaled8) -> scale7 * (diff7 - (-3.5 * diff8)) + -3.5 * scaled8, pointAccess.getAllCoordinates(), v[7], differences.get(7), differences.get(8), v[8]);
    // The same pattern applies one order lower. values holds old v[6], then old v[7] and v[8],
    // then new v[7] and v[8]. The coefficient 5.75 comes from 3 * 3.5 - 4.75, which inverts the
    // v[6] formula in makeVector.
    MutableCoordinates.applyVar(values -> scale6 * (values.get(0) - (-5.75 * values.get(2) + -3.0 * values.get(1))) + -5.75 * values.get(4) + -3.0 * values.get(3), pointAccess.getAllCoordinates(), v[6], differences.get(6), differences.get(7), differences.get(8), v[7], v[8]);
    // The layout is the same: values.get(0) is old v[5], gets 1 to 3 are old v[6] to v[8], and
    // gets 4 to 6 are the new ones; each coefficient is used once on the old entries and once on
    // the new ones.
    MutableCoordinates.applyVar(values -> scale5 * (values.get(0) - (-5.833333333333333 * values.get(3) + -4.166666666666667 * values.get(2) + -2.5 * values.get(1))) + -5.833333333333333 * values.get(6) + -4.166666666666667 * values.get(5) + -2.5 * values.get(4), pointAccess.getAllCoordinates(), v[5], differences.get(5), differences.get(6), differences.get(7), differences.get(8), v[6], v[7], v[8]);
    // The pure d^4 term is recovered from old v[4] to v[8], scaled by scale4, and rebuilt with the
    // four new higher entries; values indices 5 to 8 are the new v[5] to v[8].
    MutableCoordinates.applyVar(values -> scale4 * (values.get(0) - (-4.029166666666667 * values.get(4) + -3.5 * values.get(3) + -2.8333333333333335 * values.get(2) + -2.0 * values.get(1))) + -4.029166666666667 * values.get(8) + -3.5 * values.get(7) + -2.8333333333333335 * values.get(6) + -2.0 * values.get(5), pointAccess.getAllCoordinates(), v[4], differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), v[5], v[6], v[7], v[8]);
    // Old v[3] to v[8] occupy values indices 0 to 5 and the new v[4] to v[8] occupy indices 6 to
    // 10, so each coefficient appears at index i and i + 5.
    MutableCoordinates.applyVar(values -> scale3 * (values.get(0) - (-1.9541666666666666 * values.get(5) + -1.9333333333333333 * values.get(4) + -1.875 * values.get(3) + -1.75 * values.get(2) + -1.5 * values.get(1))) + -1.9541666666666666 * values.get(10) + -1.9333333333333333 * values.get(9) + -1.875 * values.get(8) + -1.75 * values.get(7) + -1.5 * values.get(6), pointAccess.getAllCoordinates(), v[3], differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), v[4], v[5], v[6], v[7], v[8]);
    // The same unwind, scale and rebuild as above for the second difference, with the new higher
    // entries at values indices 7 to 12.
    MutableCoordinates.applyVar(values -> scale2 * (values.get(0) - (-0.6482142857142857 * values.get(6) + -0.7 * values.get(5) + -0.7611111111111111 * values.get(4) + -0.8333333333333334 * values.get(3) + -0.9166666666666666 * values.get(2) + -1.0 * values.get(1))) + -0.6482142857142857 * values.get(12) + -0.7 * values.get(11) + -0.7611111111111111 * values.get(10) + -0.8333333333333334 * values.get(9) + -0.9166666666666666 * values.get(8) + -1.0 * values.get(7), pointAccess.getAllCoordinates(), v[2], differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), v[3], v[4], v[5], v[6], v[7], v[8]);
    // For the first difference, the coefficients on the higher entries are -1/2, -1/3 and so on
    // down to -1/8; the new v[2] to v[8] sit at values indices 8 to 14.
    MutableCoordinates.applyVar(values -> scale * (values.get(0) - (-0.125 * values.get(7) + -0.14285714285714285 * values.get(6) + -0.16666666666666666 * values.get(5) + -0.2 * values.get(4) + -0.25 * values.get(3) + -0.3333333333333333 * values.get(2) + -0.5 * values.get(1))) + -0.125 * values.get(14) + -0.14285714285714285 * values.get(13) + -0.16666666666666666 * values.get(12) + -0.2 * values.get(11) + -0.25 * values.get(10) + -0.3333333333333333 * values.get(9) + -0.5 * values.get(8), pointAccess.getAllCoordinates(), v[1], differences.get(1), differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), v[2], v[3], v[4], v[5], v[6], v[7], v[8]);


    // Only the step size changes, to stepSize * scale; the parameter stays where it was.
    return new ForwardDifference8<>(pointAccess, parameter, stepSize * scale, Indexable.viewArray(v));
  }


  /**
   * Creates a copy with parameter, step size and differences transformed
   * by the given matrix.
   *
   * @param m matrix to use in transformation
   * @return a copy, but differences are transformed
   */
  @Override
  public @NotNull ForwardDifference8<P, MP> transformed(@NotNull NorthEastTriangleMatrix m) {
    // The matrix maps the current parameter and step to new ones; first is the new parameter and
    // second is the new step size.
    DoublePair par_del = m.transformParameterAndStep(parameter, stepSize);
    // The differences go through the same matrix, with the point access telling transform how to
    // build and fill the result points.
    return new ForwardDifference8<>(
      pointAccess,
      par_del.first,
      par_del.second,
      m.transform(pointAccess, differences)
    );
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  // Helper methods: provide matrixes for moving at the segment
  //
  /////////////////////////////////////////////////////////////////////////////

  /**
   * Returns the matrix {@link NorthEastTriangleMatrix} to jump back by 1.5 steps,
   * and then to invert.
   *
   * @return the matrix {@link NorthEastTriangleMatrix} to jump back by 1.5 steps,
   * and then to invert
   */
  @Override
  public @NotNull NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix() {
    // Returns the shared constant, so every call and every instance get the same table object.
    return THREE_HALVES_BACK_THEN_INVERTED;
  }

  /**
   * Returns the matrix {@link NorthEastTriangleMatrix} to jump back by 0.5 steps,
   * and then to invert.
   *
   * @return the matrix {@link NorthEastTriangleMatrix} to jump back by 0.5 steps,
   * and then to invert
   */
  @Override
  public @NotNull NorthEastTriangleMatrix getOneHalfBackThenInvertedMatrix() {
    // Returns the shared constant for the half-step backward jump.
    return ONE_HALF_BACK_THEN_INVERTED;
  }

  /**
   * Returns the matrix {@link NorthEastTriangleMatrix} to jump forward by 0.5 steps,
   * and then to invert.
   *
   * @return the matrix {@link NorthEastTriangleMatrix} to jump forward by 0.5 steps,
   * and then to invert
   */
  @Override
  public @NotNull NorthEastTriangleMatrix getOneHalfForwardThenInvertedMatrix() {
    // Returns the shared constant for the half-step forward jump.
    return ONE_HALF_FORWARD_THEN_INVERTED;
  }

  /**
   * Returns the matrix {@link NorthEastTriangleMatrix} to jump back by 0.25 steps,
   * then halve the step size, and then to invert.
   *
   * @return the matrix {@link NorthEastTriangleMatrix} to jump back by 0.25 steps,
   * then halve the step size, and then to invert
   */
  @Override
  public @NotNull NorthEastTriangleMatrix getOneQuarterBackThenHalfInvertedMatrix() {
    // Returns the shared constant for the backward quarter jump with halved step.
    return ONE_QUARTER_BACK_THEN_HALF_INVERTED;
  }

  /**
   * Returns the matrix {@link NorthEastTriangleMatrix} to jump forward by 0.25 steps,
   * then halve the step size, and then to invert.
   *
   * @return the matrix {@link NorthEastTriangleMatrix} to jump forward by 0.25 steps,
   * then halve the step size, and then to invert
   */
  @Override
  public @NotNull NorthEastTriangleMatrix getOneQuarterForwardThenHalfInvertedMatrix() {
    // Returns the shared constant for the forward quarter jump with halved step.
    return ONE_QUARTER_FORWARD_THEN_HALF_INVERTED;
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  // Static factory methods
  //
  /////////////////////////////////////////////////////////////////////////////


  /**
   * Creates the starting delta vector for a curve segment of degree 8.
   *
   * @param vector  knot vector of degree 8
   * @param polygon control polygon
   * @param t       starting parameter for the initial difference vector
   * @param d       step size for the initial difference vector
   * @param <RMP>   Mutable point type, mutable counterpart of the control polygon point type
   * @return the difference vector for the selected curve segment
   */
  @NotNull
  static <RMP extends MutableCoordinates>
  Indexable<RMP> makeVector(
    final @NotNull KnotVector vector,
    final @NotNull ControlPolygon<?, RMP, ?, ?, ?> polygon,
    final double t, final double d
  ) {

    // The degree is checked before anything is allocated or any derivatives are evaluated.
    if (vector.getDegree() != 8) {
      throw new IllegalArgumentException("Only for knot vectors with degree 8!");
    }

    // Points are created through the polygon's point access, so the result uses the same mutable
    // point type as the polygon.
    final PointAccess<?, RMP, ?, ?, ?> pointAccess = polygon.getPointAccess();
    final Indexable allCoordinates = pointAccess.getAllCoordinates();
    // Nine entries, one per difference order from 0 to 8; each starts zeroed and is overwritten
    // below.
    final RMP[] v = pointAccess.makeZeroedMutPointArray(9);

    // Requests derivatives up to order v.length - 1 = 8. No higher ones are needed, because a
    // degree-8 polynomial has none.
    ControlPolygon.PointAndDerivatives pointAndDerivatives = ControlPolygon.calcPointAndDerivatives(vector, polygon, t, v.length - 1);

    // calculate the starting delta vector
    //
    final double d2 = d * d;
    // These powers of the step size are reused by all eight difference formulas below.
    final double d3 = d2 * d;
    final double d4 = d3 * d;
    final double d5 = d4 * d;
    final double d6 = d5 * d;
    final double d7 = d6 * d;
    final double d8 = d7 * d;

    // Entry 0 is the curve point at t itself.
    v[0].setFrom(pointAndDerivatives.getPoint());
    // This is the Taylor series of p(t) - p(t - d). The coefficients are alternating ±1/k!, for
    // example -0.041666 = -1/24 on d^4 times the fourth derivative and -2.48e-05 = -1/40320 on the
    // eighth; values.get(i) is the derivative of order i + 1.
    MutableCoordinates.applyVar(values -> -2.48015873015873e-05 * d8 * values.get(7) + 0.0001984126984126984 * d7 * values.get(6) + -0.001388888888888889 * d6 * values.get(5) + 0.008333333333333333 * d5 * values.get(4) + -0.041666666666666664 * d4 * values.get(3) + 0.16666666666666666 * d3 * values.get(2) + -0.5 * d2 * values.get(1) + d * values.get(0), allCoordinates, v[1], pointAndDerivatives.getCoordinates(1), pointAndDerivatives.getCoordinates(2), pointAndDerivatives.getCoordinates(3), pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8));
    // This is the second difference p(t) - 2p(t - d) + p(t - 2d) as a series: d^2 times the second
    // derivative, minus d^3 times the third, plus 7/12 = 0.5833 times d^4 times the fourth, and so
    // on.
    MutableCoordinates.applyVar(values -> 0.006299603174603175 * d8 * values.get(6) + -0.025 * d7 * values.get(5) + 0.08611111111111111 * d6 * values.get(4) + -0.25 * d5 * values.get(3) + 0.5833333333333334 * d4 * values.get(2) + -1.0 * d3 * values.get(1) + d2 * values.get(0), allCoordinates, v[2], pointAndDerivatives.getCoordinates(2), pointAndDerivatives.getCoordinates(3), pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8));
    // The third difference starts at the third derivative. The lower derivatives cancel out, which
    // is why values.get(0) here is getCoordinates(3).
    MutableCoordinates.applyVar(values -> -0.14375 * d8 * values.get(5) + 0.35833333333333334 * d7 * values.get(4) + -0.75 * d6 * values.get(3) + 1.25 * d5 * values.get(2) + -1.5 * d4 * values.get(1) + d3 * values.get(0), allCoordinates, v[3], pointAndDerivatives.getCoordinates(3), pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8));
    MutableCoordinates.applyVar(values -> 1.0125 * d8 * values.get(4) + -1.6666666666666667 * d7 * values.get(3) + 2.1666666666666665 * d6 * values.get(2) + -2.0 * d5 * values.get(1) + d4 * values.get(0), allCoordinates, v[4], pointAndDerivatives.getCoordinates(4), pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8));
    MutableCoordinates.applyVar(values -> -3.125 * d8 * values.get(3) + 3.3333333333333335 * d7 * values.get(2) + -2.5 * d6 * values.get(1) + d5 * values.get(0), allCoordinates, v[5], pointAndDerivatives.getCoordinates(5), pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8));
    // The sixth difference needs only the sixth to eighth derivatives; for d = 1 it is D6 - 3 * D7
    // + 4.75 * D8.
    MutableCoordinates.applyTernary((deriv6, deriv7, deriv8) -> 4.75 * d8 * deriv8 + -3.0 * d7 * deriv7 + d6 * deriv6, allCoordinates, v[6], pointAndDerivatives.getCoordinates(6), pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8));
    // These -3.5 and 4.75 coefficients are the ones that withStepScaled inverts when it rescales
    // v[7] and v[6].
    MutableCoordinates.applyBinary((deriv7, deriv8) -> -3.5 * d8 * deriv8 + d7 * deriv7, allCoordinates, v[7], pointAndDerivatives.getCoordinates(7), pointAndDerivatives.getCoordinates(8));
    // The eighth derivative of a degree-8 polynomial is constant, so this entry stays the same for
    // every step along the segment.
    MutableCoordinates.applyUnary(deriv8 -> d8 * deriv8, allCoordinates, v[8], pointAndDerivatives.getCoordinates(8));

    // Returns the filled array as an Indexable.
    return Indexable.viewArray(v);
  }




  /**
   * Builds the same nine differences directly from power-basis coefficients. As the evaluation at
   * v[0] shows, segment.get(0) multiplies t^8 and segment.get(8) is the constant term.
   */
  @NotNull
  static <RMP extends MutableCoordinates>
  Indexable<RMP> makeVector(
    final @NotNull PowerBasisSegment<?, RMP, ?, ?, ?> segment,
    double parameter, double stepSize
  ) {

    // The degree is checked first, so the loops below can assume exactly nine coefficients.
    if (segment.getDegree() != 8) {
      throw new IllegalArgumentException("Only for power basis segments with degree 8!");
    }

    PointAccess<?, RMP, ?, ?, ?> pointAccess = segment.getPointAccess();
    Indexable allCoordinates = pointAccess.getAllCoordinates();
    // These are the nine zeroed result points, one per difference order.
    RMP[] v = pointAccess.makeZeroedMutPointArray(9);

    // powers of step size and parameter
    double d = stepSize;
    // Powers of step and parameter are built side by side by repeated multiplication, for use in
    // every formula below.
    final double d2 = d * d;
    final double t2 = parameter * parameter;
    final double d3 = d2 * d;
    final double t3 = t2 * parameter;
    final double d4 = d3 * d;
    final double t4 = t3 * parameter;
    final double d5 = d4 * d;
    final double t5 = t4 * parameter;
    final double d6 = d5 * d;
    final double t6 = t5 * parameter;
    final double d7 = d6 * d;
    final double t7 = t6 * parameter;
    final double d8 = d7 * d;
    final double t8 = t7 * parameter;

    // Entry 0 is the polynomial evaluated at the parameter, as a plain sum of coefficients times
    // powers of t.
    MutableCoordinates.applyVar(values -> values.get(0) * t8 + values.get(1) * t7 + values.get(2) * t6 + values.get(3) * t5 + values.get(4) * t4 + values.get(5) * t3 + values.get(6) * t2 + values.get(7) * parameter + values.get(8), allCoordinates, v[0], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4), segment.get(5), segment.get(6), segment.get(7), segment.get(8));
    // This is p(t) - p(t - d) expanded per coefficient. For the t^2 coefficient a it gives 2 * d *
    // a * t - d^2 * a, which equals a * (t^2 - (t - d)^2); the constant get(8) drops out and is
    // not passed.
    MutableCoordinates.applyVar(values -> 8.0 * d * values.get(0) * t7 + 7.0 * d * values.get(1) * t6 + -28.0 * d2 * values.get(0) * t6 + 6.0 * d * values.get(2) * t5 + -21.0 * d2 * values.get(1) * t5 + 56.0 * d3 * values.get(0) * t5 + 5.0 * d * values.get(3) * t4 + -15.0 * d2 * values.get(2) * t4 + 35.0 * d3 * values.get(1) * t4 + -70.0 * d4 * values.get(0) * t4 + 4.0 * d * values.get(4) * t3 + -10.0 * d2 * values.get(3) * t3 + 20.0 * d3 * values.get(2) * t3 + -35.0 * d4 * values.get(1) * t3 + 56.0 * d5 * values.get(0) * t3 + 3.0 * d * values.get(5) * t2 + -6.0 * d2 * values.get(4) * t2 + 10.0 * d3 * values.get(3) * t2 + -15.0 * d4 * values.get(2) * t2 + 21.0 * d5 * values.get(1) * t2 + -28.0 * d6 * values.get(0) * t2 + 2.0 * d * values.get(6) * parameter + -3.0 * d2 * values.get(5) * parameter + 4.0 * d3 * values.get(4) * parameter + -5.0 * d4 * values.get(3) * parameter + 6.0 * d5 * values.get(2) * parameter + -7.0 * d6 * values.get(1) * parameter + 8.0 * d7 * values.get(0) * parameter + d * values.get(7) + -1.0 * d2 * values.get(6) + 1.0 * d3 * values.get(5) + -1.0 * d4 * values.get(4) + 1.0 * d5 * values.get(3) + -1.0 * d6 * values.get(2) + 1.0 * d7 * values.get(1) + -1.0 * d8 * values.get(0), allCoordinates, v[1], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4), segment.get(5), segment.get(6), segment.get(7));
    // This is the second difference. For the t^3 coefficient a it gives 6 * t * d^2 * a - 6 * d^3
    // * a, the expansion of t^3 - 2(t - d)^3 + (t - 2d)^3.
    MutableCoordinates.applyVar(values -> 56.0 * d2 * values.get(0) * t6 + 42.0 * d2 * values.get(1) * t5 + -336.0 * d3 * values.get(0) * t5 + 30.0 * d2 * values.get(2) * t4 + -210.0 * d3 * values.get(1) * t4 + 980.0 * d4 * values.get(0) * t4 + 20.0 * d2 * values.get(3) * t3 + -120.0 * d3 * values.get(2) * t3 + 490.0 * d4 * values.get(1) * t3 + -1680.0 * d5 * values.get(0) * t3 + 12.0 * d2 * values.get(4) * t2 + -60.0 * d3 * values.get(3) * t2 + 210.0 * d4 * values.get(2) * t2 + -630.0 * d5 * values.get(1) * t2 + 1736.0 * d6 * values.get(0) * t2 + 6.0 * d2 * values.get(5) * parameter + -24.0 * d3 * values.get(4) * parameter + 70.0 * d4 * values.get(3) * parameter + -180.0 * d5 * values.get(2) * parameter + 434.0 * d6 * values.get(1) * parameter + -1008.0 * d7 * values.get(0) * parameter + 2.0 * d2 * values.get(6) + -6.0 * d3 * values.get(5) + 14.0 * d4 * values.get(4) + -30.0 * d5 * values.get(3) + 62.0 * d6 * values.get(2) + -126.0 * d7 * values.get(1) + 254.0 * d8 * values.get(0), allCoordinates, v[2], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4), segment.get(5), segment.get(6));
    // A k-th difference of t^j is zero when j < k, so each entry from here on reads fewer
    // coefficients; v[3] reads only get(0) to get(5).
    MutableCoordinates.applyVar(values -> 336.0 * d3 * values.get(0) * t5 + 210.0 * d3 * values.get(1) * t4 + -2520.0 * d4 * values.get(0) * t4 + 120.0 * d3 * values.get(2) * t3 + -1260.0 * d4 * values.get(1) * t3 + 8400.0 * d5 * values.get(0) * t3 + 60.0 * d3 * values.get(3) * t2 + -540.0 * d4 * values.get(2) * t2 + 3150.0 * d5 * values.get(1) * t2 + -15120.0 * d6 * values.get(0) * t2 + 24.0 * d3 * values.get(4) * parameter + -180.0 * d4 * values.get(3) * parameter + 900.0 * d5 * values.get(2) * parameter + -3780.0 * d6 * values.get(1) * parameter + 14448.0 * d7 * values.get(0) * parameter + 6.0 * d3 * values.get(5) + -36.0 * d4 * values.get(4) + 150.0 * d5 * values.get(3) + -540.0 * d6 * values.get(2) + 1806.0 * d7 * values.get(1) + -5796.0 * d8 * values.get(0), allCoordinates, v[3], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4), segment.get(5));
    MutableCoordinates.applyVar(values -> 1680.0 * d4 * values.get(0) * t4 + 840.0 * d4 * values.get(1) * t3 + -13440.0 * d5 * values.get(0) * t3 + 360.0 * d4 * values.get(2) * t2 + -5040.0 * d5 * values.get(1) * t2 + 43680.0 * d6 * values.get(0) * t2 + 120.0 * d4 * values.get(3) * parameter + -1440.0 * d5 * values.get(2) * parameter + 10920.0 * d6 * values.get(1) * parameter + -67200.0 * d7 * values.get(0) * parameter + 24.0 * d4 * values.get(4) + -240.0 * d5 * values.get(3) + 1560.0 * d6 * values.get(2) + -8400.0 * d7 * values.get(1) + 40824.0 * d8 * values.get(0), allCoordinates, v[4], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4));
    // v[5] depends only on the t^8 to t^5 coefficients, get(0) to get(3).
    MutableCoordinates.applyVar(values -> 6720.0 * d5 * values.get(0) * t3 + 2520.0 * d5 * values.get(1) * t2 + -50400.0 * d6 * values.get(0) * t2 + 720.0 * d5 * values.get(2) * parameter + -12600.0 * d6 * values.get(1) * parameter + 134400.0 * d7 * values.get(0) * parameter + 120.0 * d5 * values.get(3) + -1800.0 * d6 * values.get(2) + 16800.0 * d7 * values.get(1) + -126000.0 * d8 * values.get(0), allCoordinates, v[5], segment.get(0), segment.get(1), segment.get(2), segment.get(3));
    MutableCoordinates.applyTernary((coeff0, coeff1, coeff2) -> 20160.0 * d6 * coeff0 * t2 + 5040.0 * d6 * coeff1 * parameter + -120960.0 * d7 * coeff0 * parameter + 720.0 * d6 * coeff2 + -15120.0 * d7 * coeff1 + 191520.0 * d8 * coeff0, allCoordinates, v[6], segment.get(0), segment.get(1), segment.get(2));
    // v[7] is linear in the parameter, and only the t^8 coefficient carries the t.
    MutableCoordinates.applyBinary((coeff0, coeff1) -> 40320.0 * d7 * coeff0 * parameter + 5040.0 * d7 * coeff1 + -141120.0 * d8 * coeff0, allCoordinates, v[7], segment.get(0), segment.get(1));
    // v[8] is 40320 * d^8 * a8, where 40320 is 8!; for d = 0.5 this gives 157.5 * a8, whatever the
    // parameter.
    MutableCoordinates.applyUnary((coeff0) -> 40320.0 * d8 * coeff0, allCoordinates, v[8], segment.get(0));

    // Returns the filled array as an Indexable.
    return Indexable.viewArray(v);

  }


}
