/*
 * Steps a polynomial curve of degree 13 with a forward differences scheme. Each instance holds a
 * current parameter, a step size and a vector of fourteen points: entry 0 is the curve point at
 * the current parameter and entries 1 to 13 are difference terms, all handed to
 * AbstractBasicForwardDifference together with the point access that does the coordinate
 * arithmetic. The vector comes from one of two sources. A knot vector and control polygon give it
 * through the curve point and its first thirteen derivatives. A power basis segment gives it
 * through closed formulas in its fourteen coefficients. withStepScaled and transformed derive new
 * instances with a rescaled step or a matrix-transformed vector, and five static triangle matrices
 * supply fixed degree-13 constants through getters.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Forward difference curve with 13th degree.
 * This is a helper class for efficient curve point calculation
 * of curves of degree 13 with forward differences evaluation scheme.
 *
 * @param <P>  the point type
 * @param <MP> corresponding mutable point type
 */
class ForwardDifference13<P extends Coordinates, MP extends MutableCoordinates> extends AbstractBasicForwardDifference<P, MP> {

  /**
   * Fixed constants for degree 13, passed in this order to the NorthEastTriangleMatrix constructor
   * and returned as they are by getThreeHalvesBackThenInvertedMatrix. Nothing in this class
   * computes or checks them, so changing any entry changes the result for every caller of that
   * getter on every instance.
   */
  private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
          -1.5,
          -1.0, 1.0,
          -1.5, 0.001636505126953125, 0.0012645721435546875, 0.001001119613647461, 0.0008085966110229492,
          0.375, 0.0625, 0.0234375, 0.01171875, 0.0068359375, 0.00439453125, 0.003021240234375, 0.0021820068359375,
          -1.0, 0.0109100341796875, 0.009273529052734375, 0.008008956909179688, 0.0070078372955322266,
          0.5, 0.125, 0.0625, 0.0390625, 0.02734375, 0.0205078125, 0.01611328125, 0.013092041015625,
          0.196380615234375, 0.1854705810546875, 0.17619705200195312, 0.16818809509277344,
          1.0, 0.5, 0.375, 0.3125, 0.2734375, 0.24609375, 0.2255859375, 0.20947265625,
          -3.14208984375, -3.338470458984375, -3.5239410400390625, -3.7001380920410156,
          -1.0, -1.5, -1.875, -2.1875, -2.4609375, -2.70703125, -2.9326171875,
          14.6630859375, 17.80517578125, 21.143646240234375, 24.667587280273438,
          1.0, 2.5, 4.375, 6.5625, 9.0234375, 11.73046875,
          -35.19140625, -49.8544921875, -67.65966796875, -88.80331420898438, -1.0,
          -3.5, -7.875, -14.4375, -23.4609375,
          50.2734375, 85.46484375, 135.3193359375, 202.97900390625,
          1.0, 4.5, 12.375, 26.8125,
          -44.6875, -94.9609375, -180.42578125, -315.7451171875, -1.0,
          -5.5, -17.875,
          24.375, 69.0625, 164.0234375, 344.44921875,
          1.0, 6.5,
          -7.5, -31.875, -100.9375, -264.9609375,
          -1.0,
          1.0, 8.5, 40.375, 141.3125,
          -1.0, -9.5, -49.875,
          1.0, 10.5,
          -1.0);

  /**
   * Second table of fixed degree-13 constants, passed in this order to the NorthEastTriangleMatrix
   * constructor. getOneHalfBackThenInvertedMatrix hands out this single shared object; nothing
   * here derives or validates the values.
   */
  private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED = new NorthEastTriangleMatrix(
          -0.5,
          -1.0, 1.0,
          -0.5, -0.009273529052734375, -0.008008956909179688, -0.0070078372955322266, -0.006199240684509277,
          -0.125, -0.0625, -0.0390625, -0.02734375, -0.0205078125, -0.01611328125, -0.013092041015625, -0.0109100341796875,
          -1.0, -0.1854705810546875, -0.17619705200195312, -0.16818809509277344, -0.1611802577972412,
          -0.5, -0.375, -0.3125, -0.2734375, -0.24609375, -0.2255859375, -0.20947265625, -0.196380615234375,
          3.338470458984375, 3.5239410400390625, 3.7001380920410156, 3.868326187133789,
          1.0, 1.5, 1.875, 2.1875, 2.4609375, 2.70703125, 2.9326171875, 3.14208984375,
          -17.80517578125, -21.143646240234375, -24.667587280273438,
          -28.367725372314453, -1.0, -2.5, -4.375, -6.5625, -9.0234375, -11.73046875, -14.6630859375, 49.8544921875,
          67.65966796875, 88.80331420898438, 113.47090148925781,
          1.0, 3.5, 7.875, 14.4375, 23.4609375, 35.19140625,
          -85.46484375, -135.3193359375, -202.97900390625, -291.7823181152344,
          -1.0, -4.5, -12.375, -26.8125, -50.2734375,
          94.9609375, 180.42578125, 315.7451171875, 518.72412109375, 1.0, 5.5, 17.875, 44.6875, -69.0625, -164.0234375,
          -344.44921875,
          -660.1943359375, -1.0, -6.5, -24.375, 31.875, 100.9375, 264.9609375, 609.41015625, 1.0, 7.5, -8.5,
          -40.375,
          -141.3125, -406.2734375, -1.0, 1.0, 9.5, 49.875, 191.1875,
          -1.0, -10.5, -60.375, 1.0, 11.5, -1.0);

  /**
   * Third table of fixed degree-13 constants, shared by all instances and returned by
   * getOneHalfForwardThenInvertedMatrix. The entries are literal; no code in this class rebuilds
   * them from the degree.
   */
  private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED = new NorthEastTriangleMatrix(
          0.5,
          -1.0, 1.0,
          0.5, 0.17619705200195312, 0.16818809509277344, 0.1611802577972412,
          0.15498101711273193, 0.375, 0.3125,
          0.2734375, 0.24609375, 0.2255859375, 0.20947265625,
          0.196380615234375, 0.1854705810546875, -1.0, -3.5239410400390625, -3.7001380920410156,
          -3.868326187133789,
          -4.02950644493103,
          -1.5, -1.875, -2.1875, -2.4609375,
          -2.70703125, -2.9326171875, -3.14208984375,
          -3.338470458984375,
          21.143646240234375, 24.667587280273438, 28.367725372314453,
          32.23605155944824,
          1.0, 2.5, 4.375, 6.5625, 9.0234375, 11.73046875, 14.6630859375, 17.80517578125,
          -67.65966796875, -88.80331420898438, -113.47090148925781,
          -141.83862686157227, -1.0, -3.5, -7.875, -14.4375,
          -23.4609375, -35.19140625, -49.8544921875,
          135.3193359375, 202.97900390625, 291.7823181152344, 405.2532196044922,
          1.0, 4.5, 12.375,
          26.8125,
          50.2734375, 85.46484375,
          -180.42578125, -315.7451171875, -518.72412109375,
          -810.5064392089844,
          -1.0, -5.5, -17.875,
          -44.6875, -94.9609375,
          164.0234375, 344.44921875, 660.1943359375,
          1178.91845703125,
          1.0, 6.5, 24.375, 69.0625,
          -100.9375, -264.9609375,
          -609.41015625,
          -1269.6044921875,
          -1.0, -7.5, -31.875,
          40.375, 141.3125,
          406.2734375,
          1015.68359375,
          1.0, 8.5,
          -9.5, -49.875, -191.1875, -597.4609375,
          -1.0, 1.0, 10.5, 60.375, 251.5625,
          -1.0, -11.5, -71.875, 1.0, 12.5, -1.0);

  /**
   * Fourth table of fixed constants, returned by getOneQuarterForwardThenHalfInvertedMatrix. Like
   * the others it is a single static object, built once when the class is initialised and then
   * shared by every instance.
   */
  private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
          0.25,
          -0.5, 1.0,
          0.25, 0.0485864095389843, 0.045273699797689915, 0.042444093560334295,
          0.03999539585493039, 0.15625, 0.1171875, 0.09521484375, 0.0809326171875,
          0.0708160400390625, 0.06322860717773438, 0.05730092525482178, 0.052525848150253296, -0.5, -0.406066358089447,
          -0.3990460503846407,
          -0.3926189951598644, -0.3867010950052645, -0.5, -0.484375, -0.46875, -0.454833984375,
          -0.442626953125, -0.43187713623046875, -0.422332763671875,
          -0.4137846827507019, 1.131323665380478,
          1.1939506903290749, 1.2520785005763173, 1.3063583944458514, 0.25, 0.4375, 0.5859375,
          0.708984375, 0.8143310546875, 0.906646728515625, 0.9889640808105469, 1.0633611679077148,
          -1.8559331893920898, -2.136745497584343, -2.4195359274744987,
          -2.703595134895295, -0.125, -0.3125, -0.53515625, -0.779296875,
          -1.03729248046875, -1.304534912109375, -1.578073501586914, 2.043858528137207,
          2.6135575771331787, 3.241927407681942, 3.925887493416667, 0.0625, 0.203125, 0.423828125, 0.72216796875,
          1.094329833984375,
          1.5362167358398438,
          -1.584136962890625,
          -2.3006720542907715,
          -3.180677890777588,
          -4.232293646782637,
          -0.03125, -0.125, -0.3076171875, -0.6005859375,
          -1.0213470458984375,
          0.8738937377929688, 1.4846820831298828, 2.3382279872894287,
          3.476923882961273,
          0.015625, 0.07421875, 0.21044921875,
          0.4632568359375,
          -0.3380126953125,
          -0.7005729675292969, -1.2941532135009766,
          -2.1974393129348755,
          -0.0078125, -0.04296875, -0.137939453125,
          0.0875244140625, 0.236297607421875, 0.5338191986083984,
          1.0654749870300293,
          0.00390625,
          0.0244140625, -0.013671875, -0.05413818359375, -0.15966796875, -0.39050960540771484,
          -0.001953125, 0.0009765625, 0.007568359375, 0.032806396484375, 0.10494232177734375, -0.00048828125,
          -0.004150390625,
          -0.0195465087890625, 0.000244140625, 0.00225830078125,
          -0.0001220703125);

  /**
   * Fifth table of fixed constants, returned by getOneQuarterBackThenHalfInvertedMatrix. A matrix
   * of this type is what transformed accepts, so any of these tables can be passed there.
   */
  private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED = new NorthEastTriangleMatrix(
          -0.25,
          -0.5, 1.0,
          -0.25, -0.01165776327252388, -0.010333017446100712, -0.009256661462131888, -0.008366597860003822,
          -0.09375, -0.0546875, -0.03759765625, -0.0281982421875, -0.0223236083984375,
          -0.018337249755859375, -0.015472054481506348,
          -0.013323158025741577, -0.5, -0.060273975133895874, -0.055606717243790627,
          -0.05170075502246618, -0.048361993714934215, -0.25, -0.171875,
          -0.1328125, -0.109130859375, -0.0931396484375, -0.08156585693359375,
          -0.07277297973632812, -0.06584900617599487, 0.34582218527793884, 0.34343933314085007,
          0.34091824013739824, 0.3383391012903303,
          0.25, 0.3125, 0.3359375, 0.345703125, 0.3494873046875,
          0.350311279296875, 0.3495597839355469, 0.34793567657470703, -0.7855014801025391, -0.8505113571882248,
          -0.9111602604389191, -0.9680192931555212,
          -0.125, -0.25,
          -0.36328125, -0.46484375, -0.55633544921875, -0.639404296875, -0.7154254913330078,
          1.0704317092895508, 1.2862341403961182, 1.5083756670355797, 1.7355758417397738, 0.0625, 0.171875, 0.314453125, 0.48095703125,
          0.665130615234375, 0.8626480102539062,
          -0.9734268188476562, -1.3273234367370605, -1.7335517406463623, -2.1903116516768932,
          -0.03125, -0.109375, -0.2412109375, -0.42919921875, -0.6735687255859375,
          0.6107101440429688, 0.9733486175537109, 1.4471261501312256,
          2.0419819951057434,
          0.015625, 0.06640625, 0.17138671875, 0.3477783203125,
          -0.26318359375,
          -0.5113334655761719, -0.8911018371582031, -1.4349418878555298,
          -0.0078125, -0.0390625, -0.115478515625, 0.0748291015625, 0.189239501953125, 0.40305137634277344, 0.7624974250793457,
          0.00390625, 0.0224609375,
          -0.0126953125, -0.04705810546875, -0.130767822265625, -0.3029775619506836, -0.001953125, 0.0009765625,
          0.007080078125, 0.028900146484375, 0.08753204345703125, -0.00048828125, -0.00390625,
          -0.0174102783203125, 0.000244140625, 0.00213623046875,
          -0.0001220703125);


  /**
   * Create a new forward difference 13 from a knot vector,
   * a control polygon, a starting parameter, and a step size.
   * The degree of the underlying knot vector must be 13.
   *
   * @param kv        nurbs knot vector
   * @param cp        the control polygon
   * @param parameter the start parameter
   * @param step      step size
   * @see #withStepScaled(double)
   */
  ForwardDifference13(@NotNull KnotVector kv, @NotNull ControlPolygon<P, MP, ?, ?, ?> cp, double parameter, double step) {
    // The degree check in makeVector runs while the arguments to super are evaluated. A knot
    // vector whose degree is not 13 therefore throws IllegalArgumentException before any instance
    // exists. Otherwise the fourteen-point vector becomes the stored differences, and the control
    // polygon's point access is the one later methods use as pointAccess.
    super(cp.getPointAccess(), parameter, step, makeVector(kv, cp, parameter, step));
  }

  /**
   * Create a new forward difference 13 from a power basis segment,
   * a starting parameter, and a step size.
   * The degree of the segment must be 13.
   *
   * @param segment   power basis segment
   * @param parameter the start parameter
   * @param step      step size
   */
  ForwardDifference13(@NotNull PowerBasisSegment<P, MP, ?, ?, ?> segment, double parameter, double step) {
    // Same path as the knot vector constructor. Here makeVector rejects a segment whose degree is
    // not 13 before super runs, and the segment's own point access is kept for all later
    // coordinate arithmetic.
    super(segment.getPointAccess(), parameter, step, makeVector(segment, parameter, step));
  }

  /**
   * Creates a new instance from internal stuff.
   * Ok, this is not very nice, as you need to provide the correct parameters and ALL needed internal stuff ...
   * You have been warned!
   *
   * @param pointAccess  point access
   * @param parameter    the start parameter
   * @param step         step size
   * @param differences  the forward differences, get(0) .. get(13)
   */
  ForwardDifference13(@NotNull PointAccess<P, MP, ?, ?, ?> pointAccess, double parameter, double step, @NotNull Indexable<MP> differences) {
    // Nothing is checked here: neither the degree nor the length of differences. withStepScaled
    // reads differences.get(0) through get(13), so the Indexable must hold fourteen entries of the
    // point type pointAccess handles. copy, withStepScaled and transformed all build their results
    // through this constructor.
    super(pointAccess, parameter, step, differences);
  }

  /**
   * The new instance gets its parameter and step through getCurrentParameter() and getStepSize().
   * Its vector is whatever fromImmutable returns for pointAccess and the present differences.
   */
  @Override
  @NotNull
  public ForwardDifference13<P, MP> copy() {
    return new ForwardDifference13<>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
  }

  /**
   * Fixed at 13. This matches the fourteen-entry vectors (degree plus one) that both makeVector
   * variants and withStepScaled allocate.
   */
  @Override
  public int getDegree() {
    return 13;
  }

  /**
   * Returns a new instance at the same parameter whose step is stepSize * scale. The new vector is
   * recomputed from the present one without going back to the curve definition. New entries are
   * built from index 13 downward. New entry k combines old entries k to 13, multiplied by scale to
   * the power k, with the new entries k+1 to 13 already computed. With scale 1 every expression
   * collapses to the old entry. With scale 0 every entry except entry 0 becomes zero.
   */
  @NotNull
  @Override
  @SuppressWarnings({"SuspiciousNameCombination", "PointlessArithmeticExpression"})
  public ForwardDifference13<P, MP> withStepScaled(final double scale) {
    // Fourteen zeroed mutable points, one per vector entry, which become the new instance's
    // differences. They are filled from the top index down because each lower entry reads the
    // higher ones already written.
    MP[] mpa = pointAccess.makeZeroedMutPointArray(14);

    // Powers of the scale factor: h2 is scale squared and h13 is scale to the 13th. New entry k is
    // multiplied by hk, and entry 1 by scale itself. For scale 0.5, h2 = 0.25 and h13 = 1/8192,
    // about 0.000122.
    double h2 = scale * scale;
    double h3 = h2 * scale;
    double h4 = h3 * scale;
    double h5 = h4 * scale;
    double h6 = h5 * scale;
    double h7 = h6 * scale;
    double h8 = h7 * scale;
    double h9 = h8 * scale;
    double h10 = h9 * scale;
    double h11 = h10 * scale;
    double h12 = h11 * scale;
    double h13 = h12 * scale;

    // Entry 0 is the curve point at the current parameter. A change of step size does not move it,
    // so it is copied over unchanged.
    mpa[0].setFrom(differences.get(0));
    // The highest entry comes first because every later line reads mpa[13]. New entry 13 =
    // scale^13 times old entry 13 in each coordinate, so scale 2 multiplies it by 8192.
    MutableCoordinates.applyUnary((n13) -> h13 * n13, pointAccess.getAllCoordinates(), mpa[13], differences.get(13));
    // New entry 12 = h12 * (old d12 + 6 * old d13) - 6 * new d13; the lambda gets old d12, old d13
    // and the new mpa[13] in that order. Example in one coordinate with scale 2, d12 = 1 and d13 =
    // 1: new d13 = 8192, new d12 = 4096 * 7 - 6 * 8192 = 28672 - 49152 = -20480. With scale 1 it
    // gives d12 + 6 d13 - 6 d13 = d12.
    MutableCoordinates.applyTernary((n12, n13, m) -> h12 * (n12 - -6.000000000000000 * n13) + -6.000000000000000 * m, pointAccess.getAllCoordinates(), mpa[12], differences.get(12), differences.get(13), mpa[13]);
    // From here on, applyVar hands the lambda an iv whose get(i) matches the i-th point listed
    // after the target. Here iv 0 to 2 are old d11 to d13 and iv 3 and 4 are the new entries 12
    // and 13. Each coefficient appears twice. It is used once against an old entry inside the h11
    // bracket and once against the matching new entry outside it. That pairing is why scale 1
    // returns d11 unchanged.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h11 * ((iv.get(0)) - ((-17.416666666666668 * iv.get(2)) + (-5.500000000000000 * (iv.get(1))))) + (-17.416666666666668 * iv.get(4)) + (-5.500000000000000 * (iv.get(3)))), pointAccess.getAllCoordinates(), mpa[11], differences.get(11), differences.get(12), differences.get(13), mpa[12], mpa[13]);
    // Entry 10 follows the same pattern. iv 0 to 3 are old d10 to d13 and iv 4 to 6 are new
    // entries 11 to 13. Coefficient -32.5 pairs iv 3 with iv 6, -14.583 pairs iv 2 with iv 5, and
    // -5.0 pairs iv 1 with iv 4. When editing, keep the old and new argument lists aligned: a
    // shifted index silently pairs a coefficient with the wrong entry.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h10 * ((iv.get(0)) - ((-32.500000000000000 * iv.get(3)) + (-14.583333333333334 * iv.get(2)) + (-5.000000000000000 * (iv.get(1))))) + (-32.500000000000000 * iv.get(6)) + (-14.583333333333334 * iv.get(5)) + (-5.000000000000000 * (iv.get(4)))), pointAccess.getAllCoordinates(), mpa[10], differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[11], mpa[12], mpa[13]);
    // Entry 9 has old d9 to d13 at iv 0 to 4 and new entries 10 to 13 at iv 5 to 8. Each of its
    // four coefficients links iv j with iv j + 4, for j from 1 to 4.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h9 * ((iv.get(0)) - ((-43.675000000000000 * iv.get(4)) + (-24.750000000000000 * iv.get(3)) + (-12.000000000000000 * iv.get(2)) + (-4.500000000000000 * (iv.get(1))))) + (-43.675000000000000 * iv.get(8)) + (-24.750000000000000 * iv.get(7)) + (-12.000000000000000 * iv.get(6)) + (-4.500000000000000 * (iv.get(5)))), pointAccess.getAllCoordinates(), mpa[9], differences.get(9), differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[10], mpa[11], mpa[12], mpa[13]);
    // Entry 8 has old d8 to d13 at iv 0 to 5 and new entries 9 to 13 at iv 6 to 10. It has five
    // coefficients, each pairing iv j with iv j + 5. Only the old half sits inside the h8 bracket.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h8 * ((iv.get(0)) - ((-44.850000000000000 * iv.get(5)) + (-30.086111111111112 * iv.get(4)) + (-18.333333333333332 * iv.get(3)) + (-9.666666666666666 * iv.get(2)) + (-4.000000000000000 * (iv.get(1))))) + (-44.850000000000000 * iv.get(10)) + (-30.086111111111112 * iv.get(9)) + (-18.333333333333332 * iv.get(8)) + (-9.666666666666666 * iv.get(7)) + (-4.000000000000000 * (iv.get(6)))), pointAccess.getAllCoordinates(), mpa[8], differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[9], mpa[10], mpa[11], mpa[12], mpa[13]);
    // Entry 7 has old d7 to d13 at iv 0 to 6 and new entries 8 to 13 at iv 7 to 12. Its six
    // coefficients pair iv j with iv j + 6, and it needs every new entry above it already filled.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h7 * ((iv.get(0)) - ((-36.414004629629630 * iv.get(6)) + (-27.752083333333335 * iv.get(5)) + (-19.920833333333334 * iv.get(4)) + (-13.125000000000000 * iv.get(3)) + (-7.583333333333333 * iv.get(2)) + (-3.500000000000000 * (iv.get(1))))) + (-36.414004629629630 * iv.get(12)) + (-27.752083333333335 * iv.get(11)) + (-19.920833333333334 * iv.get(10)) + (-13.125000000000000 * iv.get(9)) + (-7.583333333333333 * iv.get(8)) + (-3.500000000000000 * (iv.get(7)))), pointAccess.getAllCoordinates(), mpa[7], differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[8], mpa[9], mpa[10], mpa[11], mpa[12], mpa[13]);
    // Entry 6 has old d6 to d13 at iv 0 to 7 and new entries 7 to 13 at iv 8 to 14. Its seven
    // coefficients pair iv j with iv j + 7.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h6 * ((iv.get(0)) - ((-23.82688492063492 * iv.get(7)) + (-20.051008597883598 * iv.get(6)) + (-16.270833333333332 * iv.get(5)) + (-12.554166666666667 * iv.get(4)) + (-9.000000000000000 * iv.get(3)) + (-5.750000000000000 * iv.get(2)) + (-3.000000000000000 * (iv.get(1))))) + (-23.82688492063492 * iv.get(14)) + (-20.051008597883598 * iv.get(13)) + (-16.270833333333332 * iv.get(12)) + (-12.554166666666667 * iv.get(11)) + (-9.000000000000000 * iv.get(10)) + (-5.750000000000000 * iv.get(9)) + (-3.000000000000000 * (iv.get(8)))), pointAccess.getAllCoordinates(), mpa[6], differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[7], mpa[8], mpa[9], mpa[10], mpa[11], mpa[12], mpa[13]);
    // Entry 5 has old d5 to d13 at iv 0 to 8 and new entries 6 to 13 at iv 9 to 16. Its eight
    // coefficients pair iv j with iv j + 8. With scale 0 the bracket vanishes and the new entries
    // it reads are already zero, so the result is zero.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h5 * ((iv.get(0)) - ((-12.664936067019400 * iv.get(8)) + (-11.522900132275133 * iv.get(7)) + (-10.272156084656086 * iv.get(6)) + (-8.906250000000000 * iv.get(5)) + (-7.423611111111111 * iv.get(4)) + (-5.833333333333333 * iv.get(3)) + (-4.166666666666667 * iv.get(2)) + (-2.500000000000000 * (iv.get(1))))) + (-12.664936067019400 * iv.get(16)) + (-11.522900132275133 * iv.get(15)) + (-10.272156084656086 * iv.get(14)) + (-8.906250000000000 * iv.get(13)) + (-7.423611111111111 * iv.get(12)) + (-5.833333333333333 * iv.get(11)) + (-4.166666666666667 * iv.get(10)) + (-2.500000000000000 * (iv.get(9)))), pointAccess.getAllCoordinates(), mpa[5], differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[6], mpa[7], mpa[8], mpa[9], mpa[10], mpa[11], mpa[12], mpa[13]);
    // Entry 4 has old d4 to d13 at iv 0 to 9 and new entries 5 to 13 at iv 10 to 18. Its nine
    // coefficients pair iv j with iv j + 9.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h4 * ((iv.get(0)) - ((-5.449854497354497 * iv.get(9)) + (-5.273873456790123 * iv.get(8)) + (-5.056216931216931 * iv.get(7)) + (-4.786243386243386 * iv.get(6)) + (-4.450000000000000 * iv.get(5)) + (-4.029166666666667 * iv.get(4)) + (-3.500000000000000 * iv.get(3)) + (-2.8333333333333335 * iv.get(2)) + (-2.000000000000000 * (iv.get(1))))) + (-5.449854497354497 * iv.get(18)) + (-5.273873456790123 * iv.get(17)) + (-5.056216931216931 * iv.get(16)) + (-4.786243386243386 * iv.get(15)) + (-4.450000000000000 * iv.get(14)) + (-4.029166666666667 * iv.get(13)) + (-3.500000000000000 * iv.get(12)) + (-2.8333333333333335 * iv.get(11)) + (-2.000000000000000 * (iv.get(10)))), pointAccess.getAllCoordinates(), mpa[4], differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[5], mpa[6], mpa[7], mpa[8], mpa[9], mpa[10], mpa[11], mpa[12], mpa[13]);
    // Entry 3 has old d3 to d13 at iv 0 to 10 and new entries 4 to 13 at iv 11 to 20. Its ten
    // coefficients pair iv j with iv j + 10.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h3 * ((iv.get(0)) - ((-1.8611399711399712 * iv.get(10)) + (-1.890406746031746 * iv.get(9)) + (-1.9170238095238095 * iv.get(8)) + (-1.9389880952380953 * iv.get(7)) + (-1.9531084656084656 * iv.get(6)) + (-1.9541666666666666 * iv.get(5)) + (-1.9333333333333333 * iv.get(4)) + (-1.875000000000000 * iv.get(3)) + (-1.750000000000000 * iv.get(2)) + (-1.500000000000000 * (iv.get(1))))) + (-1.8611399711399712 * iv.get(20)) + (-1.890406746031746 * iv.get(19)) + (-1.9170238095238095 * iv.get(18)) + (-1.9389880952380953 * iv.get(17)) + (-1.9531084656084656 * iv.get(16)) + (-1.9541666666666666 * iv.get(15)) + (-1.9333333333333333 * iv.get(14)) + (-1.875000000000000 * iv.get(13)) + (-1.750000000000000 * iv.get(12)) + (-1.500000000000000 * (iv.get(11)))), pointAccess.getAllCoordinates(), mpa[3], differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[4], mpa[5], mpa[6], mpa[7], mpa[8], mpa[9], mpa[10], mpa[11], mpa[12], mpa[13]);
    // Entry 2 uses h2. Old d2 to d13 sit at iv 0 to 11 and new entries 3 to 13 at iv 12 to 22. Its
    // eleven coefficients pair iv j with iv j + 11.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (h2 * ((iv.get(0)) - ((-0.4774170274170274 * iv.get(11)) + (-0.5033128908128908 * iv.get(10)) + (-0.5325396825396825 * iv.get(9)) + (-0.5657936507936508 * iv.get(8)) + (-0.6039682539682539 * iv.get(7)) + (-0.6482142857142857 * iv.get(6)) + (-0.7 * iv.get(5)) + (-0.7611111111111111 * iv.get(4)) + (-0.8333333333333334 * iv.get(3)) + (-0.9166666666666666 * iv.get(2)) + (-1.0 * (iv.get(1))))) + (-0.4774170274170274 * iv.get(22)) + (-0.5033128908128908 * iv.get(21)) + (-0.5325396825396825 * iv.get(20)) + (-0.5657936507936508 * iv.get(19)) + (-0.6039682539682539 * iv.get(18)) + (-0.6482142857142857 * iv.get(17)) + (-0.7 * iv.get(16)) + (-0.7611111111111111 * iv.get(15)) + (-0.8333333333333334 * iv.get(14)) + (-0.9166666666666666 * iv.get(13)) + (-1.0 * (iv.get(12)))), pointAccess.getAllCoordinates(), mpa[2], differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[3], mpa[4], mpa[5], mpa[6], mpa[7], mpa[8], mpa[9], mpa[10], mpa[11], mpa[12], mpa[13]);
    // Entry 1 runs last because it reads every other new entry. It is multiplied by scale itself
    // rather than a power. Old d1 to d13 sit at iv 0 to 12 and new entries 2 to 13 at iv 13 to 24,
    // with twelve coefficients pairing iv j with iv j + 12.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (scale * ((iv.get(0)) - ((-0.07692307692307693 * iv.get(12)) + (-0.08333333333333333 * iv.get(11)) + (-0.09090909090909091 * iv.get(10)) + (-0.1 * iv.get(9)) + (-0.1111111111111111 * iv.get(8)) + (-0.125 * iv.get(7)) + (-0.14285714285714285 * iv.get(6)) + (-0.16666666666666666 * iv.get(5)) + (-0.2 * iv.get(4)) + (-0.25 * iv.get(3)) + (-0.3333333333333333 * iv.get(2)) + (-0.5 * (iv.get(1))))) + (-0.07692307692307693 * iv.get(24)) + (-0.08333333333333333 * iv.get(23)) + (-0.09090909090909091 * iv.get(22)) + (-0.1 * iv.get(21)) + (-0.1111111111111111 * iv.get(20)) + (-0.125 * iv.get(19)) + (-0.14285714285714285 * iv.get(18)) + (-0.16666666666666666 * iv.get(17)) + (-0.2 * iv.get(16)) + (-0.25 * iv.get(15)) + (-0.3333333333333333 * iv.get(14)) + (-0.5 * (iv.get(13)))), pointAccess.getAllCoordinates(), mpa[1], differences.get(1), differences.get(2), differences.get(3), differences.get(4), differences.get(5), differences.get(6), differences.get(7), differences.get(8), differences.get(9), differences.get(10), differences.get(11), differences.get(12), differences.get(13), mpa[2], mpa[3], mpa[4], mpa[5], mpa[6], mpa[7], mpa[8], mpa[9], mpa[10], mpa[11], mpa[12], mpa[13]);

    // The new instance takes the parameter field unchanged and the step multiplied by scale. The
    // filled array is wrapped by Indexable.viewArray as its vector.
    return new ForwardDifference13<>(pointAccess, parameter, stepSize * scale, Indexable.viewArray(mpa));
  }

  @Override
  @NotNull
  public ForwardDifference13<P, MP> transformed(@NotNull final NorthEastTriangleMatrix trafo) {
    // The matrix maps the current parameter and step together. The pair's first value becomes the
    // new parameter and its second the new step, while the same matrix maps the difference vector
    // through pointAccess.
    DoublePair parameters = trafo.transformParameterAndStep(parameter, stepSize);
    return new ForwardDifference13<>(pointAccess, parameters.first, parameters.second, trafo.transform(pointAccess, differences));
  }

  /**
   * Every instance returns the same static table, so all degree-13 instances share one object.
   */
  @Override
  @NotNull
  public NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix() {
    return THREE_HALVES_BACK_THEN_INVERTED;
  }

  /**
   * Returns the shared static table; the object is the same on every call and for every instance.
   */
  @Override
  @NotNull
  public NorthEastTriangleMatrix getOneHalfBackThenInvertedMatrix() {
    return ONE_HALF_BACK_THEN_INVERTED;
  }

  /**
   * Returns the shared static table declared at the top of the class; no instance state is
   * involved.
   */
  @Override
  @NotNull
  public NorthEastTriangleMatrix getOneHalfForwardThenInvertedMatrix() {
    return ONE_HALF_FORWARD_THEN_INVERTED;
  }

  /**
   * Returns the shared static table that pairs with the one-quarter-forward getter below.
   */
  @Override
  @NotNull
  public NorthEastTriangleMatrix getOneQuarterBackThenHalfInvertedMatrix() {
    return ONE_QUARTER_BACK_THEN_HALF_INVERTED;
  }

  /**
   * Returns the shared static table; like the four getters above it depends on nothing but the
   * class.
   */
  @Override
  @NotNull
  public NorthEastTriangleMatrix getOneQuarterForwardThenHalfInvertedMatrix() {
    return ONE_QUARTER_FORWARD_THEN_HALF_INVERTED;
  }

  /**
   * Creates the forward differences from the point and derivatives of the curve
   * defined by knot vector and control polygon at the start parameter.
   *
   * @param kv        nurbs knot vector of degree 13
   * @param cp        the control polygon
   * @param parameter the start parameter
   * @param step      step size
   * @return forward differences
   */
  @SuppressWarnings({"UnnecessaryLocalVariable"})
  @NotNull
  static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(@NotNull KnotVector kv, @NotNull ControlPolygon<?, RMP, ?, ?, ?> cp, double parameter, double step) {
    // Builds the fourteen-entry vector from the curve point and derivatives 1 to 13 at parameter.
    // Entry k, for k of 1 or more, is a sum over derivatives k to 13, and each derivative j is
    // multiplied by step to the power j and a fixed coefficient. In every entry the leading
    // coefficient is 1. With step 0 every entry except entry 0 is zero. Any degree other than 13
    // is rejected because the fourteen-point layout and the coefficients fit only degree 13.
    if (kv.getDegree() != 13)
      throw new IllegalArgumentException("Only for knot vectors with degree 13!");
    // The control polygon's point access sets the point type; pvec lists the coordinates over
    // which each apply call below works.
    PointAccess<?, RMP, ?, ?, ?> pa = cp.getPointAccess();
    Indexable<Coordinate> pvec = pa.getAllCoordinates();
    // Indexes run from 0 to 13. mpa.length - 1, which is 13, is also passed on as the number of
    // derivatives to evaluate, so this length fixes both the vector size and how many derivatives
    // pad holds.
    RMP[] mpa = pa.makeZeroedMutPointArray(14);

    // pad supplies the point through getPoint() and the derivatives through getCoordinates(1) to
    // getCoordinates(13). All the following lines read only these values.
    final ControlPolygon.PointAndDerivatives<?, ?> pad = ControlPolygon.calcPointAndDerivatives(kv, cp, parameter, mpa.length-1);

    // Powers of the step, from h2 = step squared up to h13 = step to the 13th. For step 0.1, h2 =
    // 0.01 and h13 = 1e-13, so the contributions of high derivatives shrink quickly.
    double h2 = step * step;
    double h3 = h2 * step;
    double h4 = h3 * step;
    double h5 = h4 * step;
    double h6 = h5 * step;
    double h7 = h6 * step;
    double h8 = h7 * step;
    double h9 = h8 * step;
    double h10 = h9 * step;
    double h11 = h10 * step;
    double h12 = h11 * step;
    double h13 = h12 * step;

    // Entry 0 is the curve point itself, with no step factor.
    mpa[0].setFrom(pad.getPoint());
    // Entry 1 takes derivatives 1 to 13 as iv 0 to 12, and iv i always carries step to the power i
    // + 1. It is step * D1 - 0.5 h2 D2 + h3 D3 / 6 and so on, with signs alternating. The h11 to
    // h13 terms are written among the others. Summation order only affects floating-point
    // rounding.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (-2.755731922398589e-07 * h10 * iv.get(9)) + (2.7557319223985893e-06 * h9 * iv.get(8)) + (-2.48015873015873e-05 * h8 * iv.get(7)) + (0.0001984126984126984 * h7 * iv.get(6)) + (-0.001388888888888889 * h6 * iv.get(5)) + (0.008333333333333333 * h5 * iv.get(4)) + (-0.041666666666666664 * h4 * iv.get(3)) + (0.16666666666666666 * h3 * iv.get(2)) + (1.6059043836821613e-10 * h13 * iv.get(12)) + (-2.08767569878681e-09 * h12 * iv.get(11)) + (2.505210838544172e-08 * h11 * iv.get(10)) + (-0.5 * h2 * iv.get(1)) + (step * iv.get(0)), pvec, mpa[1], pad.getCoordinates(1), pad.getCoordinates(2), pad.getCoordinates(3), pad.getCoordinates(4), pad.getCoordinates(5), pad.getCoordinates(6), pad.getCoordinates(7), pad.getCoordinates(8), pad.getCoordinates(9), pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 2 takes derivatives 2 to 13 as iv 0 to 11, with iv i carrying step to the power i + 2.
    // It starts h2 D2 - h3 D3 + 0.5833 h4 D4.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (-5.1256613756613754e-05 * h11 * iv.get(9)) + (0.0002816358024691358 * h10 * iv.get(8)) + (-0.0014054232804232803 * h9 * iv.get(7)) + (0.006299603174603175 * h8 * iv.get(6)) + (-0.025 * h7 * iv.get(5)) + (0.08611111111111111 * h6 * iv.get(4)) + (-0.25 * h5 * iv.get(3)) + (0.5833333333333334 * h4 * iv.get(2)) + (-1.3152356902356903e-06 * h13 * iv.get(11)) + (8.5469443108332e-06 * h12 * iv.get(10)) + (-1.0 * h3 * iv.get(1)) + (h2 * iv.get(0)), pvec, mpa[2], pad.getCoordinates(2), pad.getCoordinates(3), pad.getCoordinates(4), pad.getCoordinates(5), pad.getCoordinates(6), pad.getCoordinates(7), pad.getCoordinates(8), pad.getCoordinates(9), pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 3 takes derivatives 3 to 13 as iv 0 to 10, with iv i carrying step to the power i + 3.
    // It starts h3 D3 - 1.5 h4 D4 + 1.25 h5 D5.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (-0.001083829365079365 * h12 * iv.get(9)) + (0.004284060846560847 * h11 * iv.get(8)) + (-0.015426587301587302 * h10 * iv.get(7)) + (0.05001653439153439 * h9 * iv.get(6)) + (-0.14375 * h8 * iv.get(5)) + (0.35833333333333334 * h7 * iv.get(4)) + (-0.75 * h6 * iv.get(3)) + (1.25 * h5 * iv.get(2)) + (0.0002520868406285073 * h13 * iv.get(10)) + (-1.5 * h4 * iv.get(1)) + (h3 * iv.get(0)), pvec, mpa[3], pad.getCoordinates(3), pad.getCoordinates(4), pad.getCoordinates(5), pad.getCoordinates(6), pad.getCoordinates(7), pad.getCoordinates(8), pad.getCoordinates(9), pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 4 takes derivatives 4 to 13 as iv 0 to 9, with iv i carrying step to the power i + 4.
    // It starts h4 D4 - 2 h5 D5 and ends with -0.00976 h13 D13.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (-0.009760802469135802 * h13 * iv.get(9)) + (0.030638778659611992 * h12 * iv.get(8)) + (-0.08763227513227513 * h11 * iv.get(7)) + (0.22556216931216932 * h10 * iv.get(6)) + (-0.5138888888888888 * h9 * iv.get(5)) + (1.0125 * h8 * iv.get(4)) + (-1.6666666666666667 * h7 * iv.get(3)) + (2.1666666666666665 * h6 * iv.get(2)) + (-2.0 * h5 * iv.get(1)) + (h4 * iv.get(0)), pvec, mpa[4], pad.getCoordinates(4), pad.getCoordinates(5), pad.getCoordinates(6), pad.getCoordinates(7), pad.getCoordinates(8), pad.getCoordinates(9), pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 5 takes derivatives 5 to 13 as iv 0 to 8, with iv i carrying step to the power i + 5.
    // It starts h5 D5 - 2.5 h6 D6.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (0.1446952160493827 * h13 * iv.get(8)) + (-0.3455687830687831 * h12 * iv.get(7)) + (0.7417328042328042 * h11 * iv.get(6)) + (-1.40625 * h10 * iv.get(5)) + (2.298611111111111 * h9 * iv.get(4)) + (-3.125 * h8 * iv.get(3)) + (3.3333333333333335 * h7 * iv.get(2)) + (-2.5 * h6 * iv.get(1)) + (h5 * iv.get(0)), pvec, mpa[5], pad.getCoordinates(5), pad.getCoordinates(6), pad.getCoordinates(7), pad.getCoordinates(8), pad.getCoordinates(9), pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 6 takes derivatives 6 to 13 as iv 0 to 7, with iv i carrying step to the power i + 6.
    // It starts h6 D6 - 3 h7 D7.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (-1.0777777777777777 * h13 * iv.get(7)) + (1.9896164021164022 * h12 * iv.get(6)) + (-3.2375 * h11 * iv.get(5)) + (4.529166666666667 * h10 * iv.get(4)) + (-5.25 * h9 * iv.get(3)) + (4.75 * h8 * iv.get(2)) + (-3.0 * h7 * iv.get(1)) + (h6 * iv.get(0)), pvec, mpa[6], pad.getCoordinates(6), pad.getCoordinates(7), pad.getCoordinates(8), pad.getCoordinates(9), pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 7 takes derivatives 7 to 13 as iv 0 to 6, with iv i carrying step to the power i + 7.
    // With step 1 and only D13 = 1, it equals 4.6259.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (4.625925925925926 * h13 * iv.get(6)) + (-6.601388888888889 * h12 * iv.get(5)) + (8.079166666666667 * h11 * iv.get(4)) + (-8.166666666666666 * h10 * iv.get(3)) + (6.416666666666667 * h9 * iv.get(2)) + (-3.5 * h8 * iv.get(1)) + (h7 * iv.get(0)), pvec, mpa[7], pad.getCoordinates(7), pad.getCoordinates(8), pad.getCoordinates(9), pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 8 takes derivatives 8 to 13 as iv 0 to 5, with iv i carrying step to the power i + 8.
    // It starts h8 D8 - 4 h9 D9.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (-12.3 * h13 * iv.get(5)) + (13.386111111111111 * h12 * iv.get(4)) + (-12.0 * h11 * iv.get(3)) + (8.333333333333334 * h10 * iv.get(2)) + (-4.0 * h9 * iv.get(1)) + (h8 * iv.get(0)), pvec, mpa[8], pad.getCoordinates(8), pad.getCoordinates(9), pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 9 takes derivatives 9 to 13 as iv 0 to 4: h9 D9 - 4.5 h10 D10 + 10.5 h11 D11 - 16.875
    // h12 D12 + 20.95 h13 D13.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (20.95 * h13 * iv.get(4)) + (-16.875 * h12 * iv.get(3)) + (10.5 * h11 * iv.get(2)) + (-4.5 * h10 * iv.get(1)) + (h9 * iv.get(0)), pvec, mpa[9], pad.getCoordinates(9), pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 10 takes derivatives 10 to 13: h10 D10 - 5 h11 D11 + 12.9167 h12 D12 - 22.9167 h13
    // D13. With step 1 and only D13 = 1, it is -22.9167.
    MutableCoordinates.applyVar((DoubleIndexable iv) -> (-22.916666666666668 * h13 * iv.get(3)) + (12.916666666666666 * h12 * iv.get(2)) + (-5.0 * h11 * iv.get(1)) + (h10 * iv.get(0)), pvec, mpa[10], pad.getCoordinates(10), pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 11 uses the three-argument form, with c0 to c2 being derivatives 11 to 13: h11 D11 -
    // 5.5 h12 D12 + 15.5833 h13 D13.
    MutableCoordinates.applyTernary((c0, c1, c2) -> (15.583333333333334 * h13 * c2) + (-5.5 * h12 * c1) + (h11 * c0), pvec, mpa[11], pad.getCoordinates(11), pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 12 is h12 D12 - 6 h13 D13. This agrees with withStepScaled. Scaling the step by s
    // there gives s^12 (d12 + 6 d13) - 6 s^13 d13, which with d12 and d13 taken from here equals
    // s^12 h12 D12 - 6 s^13 h13 D13. That is exactly what this line yields for step * s.
    MutableCoordinates.applyBinary((c0, c1) -> (-6.0 * h13 * c1) + (h12 * c0), pvec, mpa[12], pad.getCoordinates(12), pad.getCoordinates(13));
    // Entry 13 depends only on the highest derivative, scaled by step to the 13th.
    MutableCoordinates.applyUnary((c0) -> h13 * c0, pvec, mpa[13], pad.getCoordinates(13));

    // The filled array is returned wrapped as an Indexable view, ready for the constructor's super
    // call.
    return Indexable.viewArray(mpa);
  }

  /**
   * Creates the forward differences for the power basis segment.
   *
   * @param segment   nurbs power basis segment
   * @param parameter the start parameter
   * @param step      step size
   * @return forward differences
   */
  @SuppressWarnings({"UnnecessaryLocalVariable"})
  @NotNull
  static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(@NotNull PowerBasisSegment<?, RMP, ?, ?, ?> segment, double parameter, double step) {
    // Builds the same fourteen-entry vector straight from a power basis segment. Entry 0 shows
    // that segment.get(0) multiplies parameter to the 13th and segment.get(13) is the constant
    // term. Entry k reads only coefficients 0 to 13 - k, so entry 13 needs only get(0). Any degree
    // other than 13 is rejected because every formula below is written for exactly fourteen
    // coefficients.
    if (segment.getDegree() != 13)
      throw new IllegalArgumentException("Only for power basis segments with degree 13!");
    // The segment's point access sets the point type; pvec lists the coordinates each apply call
    // runs over.
    PointAccess<?, RMP, ?, ?, ?> pa = segment.getPointAccess();
    Indexable<Coordinate> pvec = pa.getAllCoordinates();
    // One zeroed mutable point per entry, indexes 0 to 13. Every slot is overwritten below, each
    // slot exactly once.
    RMP[] mpa = pa.makeZeroedMutPointArray(14);

    // Powers of step and of parameter are computed side by side. The s names are offset by one: s
    // is parameter squared, s2 is parameter cubed, and in general sk is parameter to the power k +
    // 1, up to s12 = parameter^13. For parameter 2, s = 4, s2 = 8 and s12 = 8192.
    double h2 = step * step;
    double s = parameter * parameter;
    double h3 = h2 * step;
    double s2 = s * parameter;
    double h4 = h3 * step;
    double s3 = s2 * parameter;
    double h5 = h4 * step;
    double s4 = s3 * parameter;
    double h6 = h5 * step;
    double s5 = s4 * parameter;
    double h7 = h6 * step;
    double s6 = s5 * parameter;
    double h8 = h7 * step;
    double s7 = s6 * parameter;
    double h9 = h8 * step;
    double s8 = s7 * parameter;
    double h10 = h9 * step;
    double s9 = s8 * parameter;
    double h11 = h10 * step;
    double s10 = s9 * parameter;
    double h12 = h11 * step;
    double s11 = s10 * parameter;
    double h13 = h12 * step;
    double s12 = s11 * parameter;

    // Entry 0 is the polynomial value, each coefficient i multiplied by parameter to the power 13
    // - i through the precomputed powers. With parameter 0 it is segment.get(13); with parameter 1
    // it is the sum of all fourteen coefficients.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    iv.get(0) * s12 +
                            iv.get(1) * s11 +
                            iv.get(2) * s10 +
                            iv.get(3) * s9 +
                            iv.get(4) * s8 +
                            iv.get(5) * s7 +
                            iv.get(6) * s6 +
                            iv.get(7) * s5 +
                            iv.get(8) * s4 +
                            iv.get(9) * s3 +
                            iv.get(10) * s2 +
                            iv.get(11) * s +
                            iv.get(12) * parameter +
                            iv.get(13)),
            pvec, mpa[0], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
            segment.get(5), segment.get(6), segment.get(7), segment.get(8), segment.get(9), segment.get(10),
            segment.get(11), segment.get(12), segment.get(13)
    );

    // Entry 1 reads coefficients 0 to 12 as iv 0 to 12. Every term has at least one factor of
    // step, so step 0 gives zero. With parameter 0 and step 1 only the trailing terms survive: c12
    // - c11 + c10 - ... + c0, which equals P(0) - P(-1) for the segment polynomial P.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    13.0 * step * iv.get(0) * s11 +
                            12.0 * step * iv.get(1) * s10 +
                            -78.0 * h2 * iv.get(0) * s10 +
                            11.0 * step * iv.get(2) * s9 +
                            -66.0 * h2 * iv.get(1) * s9 +
                            286.0 * h3 * iv.get(0) * s9 +
                            10.0 * step * iv.get(3) * s8 +
                            -55.0 * h2 * iv.get(2) * s8 +
                            220.0 * h3 * iv.get(1) * s8 +
                            -715.0 * h4 * iv.get(0) * s8 +
                            9.0 * step * iv.get(4) * s7 +
                            -45.0 * h2 * iv.get(3) * s7 +
                            165.0 * h3 * iv.get(2) * s7 +
                            -495.0 * h4 * iv.get(1) * s7 +
                            1287.0 * h5 * iv.get(0) * s7 +
                            8.0 * step * iv.get(5) * s6 +
                            -36.0 * h2 * iv.get(4) * s6 +
                            120.0 * h3 * iv.get(3) * s6 +
                            -330.0 * h4 * iv.get(2) * s6 +
                            792.0 * h5 * iv.get(1) * s6 +
                            -1716.0 * h6 * iv.get(0) * s6 +
                            7.0 * step * iv.get(6) * s5 +
                            -28.0 * h2 * iv.get(5) * s5 +
                            84.0 * h3 * iv.get(4) * s5 +
                            -210.0 * h4 * iv.get(3) * s5 +
                            462.0 * h5 * iv.get(2) * s5 +
                            -924.0 * h6 * iv.get(1) * s5 +
                            1716.0 * h7 * iv.get(0) * s5 +
                            6.0 * step * iv.get(7) * s4 +
                            -21.0 * h2 * iv.get(6) * s4 +
                            56.0 * h3 * iv.get(5) * s4 +
                            -126.0 * h4 * iv.get(4) * s4 +
                            252.0 * h5 * iv.get(3) * s4 +
                            -462.0 * h6 * iv.get(2) * s4 +
                            792.0 * h7 * iv.get(1) * s4 +
                            -1287.0 * h8 * iv.get(0) * s4 +
                            5.0 * step * iv.get(8) * s3 +
                            -15.0 * h2 * iv.get(7) * s3 +
                            35.0 * h3 * iv.get(6) * s3 +
                            -70.0 * h4 * iv.get(5) * s3 +
                            126.0 * h5 * iv.get(4) * s3 +
                            -210.0 * h6 * iv.get(3) * s3 +
                            330.0 * h7 * iv.get(2) * s3 +
                            -495.0 * h8 * iv.get(1) * s3 +
                            715.0 * h9 * iv.get(0) * s3 +
                            4.0 * step * iv.get(9) * s2 +
                            -10.0 * h2 * iv.get(8) * s2 +
                            20.0 * h3 * iv.get(7) * s2 +
                            -35.0 * h4 * iv.get(6) * s2 +
                            56.0 * h5 * iv.get(5) * s2 +
                            -84.0 * h6 * iv.get(4) * s2 +
                            120.0 * h7 * iv.get(3) * s2 +
                            -165.0 * h8 * iv.get(2) * s2 +
                            220.0 * h9 * iv.get(1) * s2 +
                            -286.0 * h10 * iv.get(0) * s2 +
                            -6.0 * h2 * iv.get(9) * s +
                            10.0 * h3 * iv.get(8) * s +
                            -15.0 * h4 * iv.get(7) * s +
                            21.0 * h5 * iv.get(6) * s +
                            -28.0 * h6 * iv.get(5) * s +
                            36.0 * h7 * iv.get(4) * s +
                            -45.0 * h8 * iv.get(3) * s +
                            55.0 * h9 * iv.get(2) * s +
                            3.0 * step * iv.get(10) * s +
                            -66.0 * h10 * iv.get(1) * s +
                            78.0 * h11 * iv.get(0) * s +
                            4.0 * h3 * iv.get(9) * parameter +
                            -5.0 * h4 * iv.get(8) * parameter +
                            6.0 * h5 * iv.get(7) * parameter +
                            -7.0 * h6 * iv.get(6) * parameter +
                            8.0 * h7 * iv.get(5) * parameter +
                            -9.0 * h8 * iv.get(4) * parameter +
                            10.0 * h9 * iv.get(3) * parameter +
                            -11.0 * h10 * iv.get(2) * parameter +
                            2.0 * step * iv.get(11) * parameter +
                            -3.0 * h2 * iv.get(10) * parameter +
                            12.0 * h11 * iv.get(1) * parameter +
                            -13.0 * h12 * iv.get(0) * parameter +
                            -1.0 * h4 * iv.get(9) +
                            h5 * iv.get(8) +
                            -1.0 * h6 * iv.get(7) +
                            h7 * iv.get(6) +
                            -1.0 * h8 * iv.get(5) +
                            h9 * iv.get(4) +
                            -1.0 * h10 * iv.get(3) +
                            h11 * iv.get(2) +
                            step * iv.get(12) +
                            -1.0 * h2 * iv.get(11) +
                            h3 * iv.get(10) +
                            -1.0 * h12 * iv.get(1) +
                            h13 * iv.get(0)
                    ),
            pvec, mpa[1], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
            segment.get(5), segment.get(6), segment.get(7), segment.get(8), segment.get(9), segment.get(10),
            segment.get(11), segment.get(12)
    );

    // Entry 2 reads coefficients 0 to 11, and every term carries at least h2. With parameter 0 and
    // step 1 it reduces to 2 c11 - 6 c10 + 14 c9 - ... - 8190 c0, which is P(0) - 2 P(-1) + P(-2).
    // For the parameter^3 term: 0 + 2 - 8 = -6.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    156.0 * h2 * iv.get(0) * s10 +
                            132.0 * h2 * iv.get(1) * s9 +
                            -1716.0 * h3 * iv.get(0) * s9 +
                            110.0 * h2 * iv.get(2) * s8 +
                            -1320.0 * h3 * iv.get(1) * s8 +
                            10010.0 * h4 * iv.get(0) * s8 +
                            90.0 * h2 * iv.get(3) * s7 +
                            -990.0 * h3 * iv.get(2) * s7 +
                            6930.0 * h4 * iv.get(1) * s7 +
                            -38610.0 * h5 * iv.get(0) * s7 +
                            72.0 * h2 * iv.get(4) * s6 +
                            -720.0 * h3 * iv.get(3) * s6 +
                            4620.0 * h4 * iv.get(2) * s6 +
                            -23760.0 * h5 * iv.get(1) * s6 +
                            106392.0 * h6 * iv.get(0) * s6 +
                            56.0 * h2 * iv.get(5) * s5 +
                            -504.0 * h3 * iv.get(4) * s5 +
                            2940.0 * h4 * iv.get(3) * s5 +
                            -13860.0 * h5 * iv.get(2) * s5 +
                            57288.0 * h6 * iv.get(1) * s5 +
                            -216216.0 * h7 * iv.get(0) * s5 +
                            42.0 * h2 * iv.get(6) * s4 +
                            -336.0 * h3 * iv.get(5) * s4 +
                            1764.0 * h4 * iv.get(4) * s4 +
                            -7560.0 * h5 * iv.get(3) * s4 +
                            28644.0 * h6 * iv.get(2) * s4 +
                            -99792.0 * h7 * iv.get(1) * s4 +
                            326898.0 * h8 * iv.get(0) * s4 +
                            30.0 * h2 * iv.get(7) * s3 +
                            -210.0 * h3 * iv.get(6) * s3 +
                            980.0 * h4 * iv.get(5) * s3 +
                            -3780.0 * h5 * iv.get(4) * s3 +
                            13020.0 * h6 * iv.get(3) * s3 +
                            -41580.0 * h7 * iv.get(2) * s3 +
                            125730.0 * h8 * iv.get(1) * s3 +
                            -364650.0 * h9 * iv.get(0) * s3 +
                            20.0 * h2 * iv.get(8) * s2 +
                            -120.0 * h3 * iv.get(7) * s2 +
                            490.0 * h4 * iv.get(6) * s2 +
                            -1680.0 * h5 * iv.get(5) * s2 +
                            5208.0 * h6 * iv.get(4) * s2 +
                            -15120.0 * h7 * iv.get(3) * s2 +
                            41910.0 * h8 * iv.get(2) * s2 +
                            -112200.0 * h9 * iv.get(1) * s2 +
                            292292.0 * h10 * iv.get(0) * s2 +
                            12.0 * h2 * iv.get(9) * s +
                            -60.0 * h3 * iv.get(8) * s +
                            210.0 * h4 * iv.get(7) * s +
                            -630.0 * h5 * iv.get(6) * s +
                            1736.0 * h6 * iv.get(5) * s +
                            -4536.0 * h7 * iv.get(4) * s +
                            11430.0 * h8 * iv.get(3) * s +
                            -28050.0 * h9 * iv.get(2) * s +
                            67452.0 * h10 * iv.get(1) * s +
                            -159588.0 * h11 * iv.get(0) * s +
                            -24.0 * h3 * iv.get(9) * parameter +
                            70.0 * h4 * iv.get(8) * parameter +
                            -180.0 * h5 * iv.get(7) * parameter +
                            434.0 * h6 * iv.get(6) * parameter +
                            -1008.0 * h7 * iv.get(5) * parameter +
                            2286.0 * h8 * iv.get(4) * parameter +
                            -5100.0 * h9 * iv.get(3) * parameter +
                            11242.0 * h10 * iv.get(2) * parameter +
                            6.0 * h2 * iv.get(10) * parameter +
                            -24552.0 * h11 * iv.get(1) * parameter +
                            53222.0 * h12 * iv.get(0) * parameter +
                            14.0 * h4 * iv.get(9) +
                            -30.0 * h5 * iv.get(8) +
                            62.0 * h6 * iv.get(7) +
                            -126.0 * h7 * iv.get(6) +
                            254.0 * h8 * iv.get(5) +
                            -510.0 * h9 * iv.get(4) +
                            1022.0 * h10 * iv.get(3) +
                            -2046.0 * h11 * iv.get(2) +
                            2.0 * h2 * iv.get(11) +
                            -6.0 * h3 * iv.get(10) +
                            4094.0 * h12 * iv.get(1) +
                            -8190.0 * h13 * iv.get(0)
                    ),
            pvec, mpa[2], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
            segment.get(5), segment.get(6), segment.get(7), segment.get(8), segment.get(9),
            segment.get(10), segment.get(11)
    );

    // Entry 3 reads coefficients 0 to 10, each term carrying at least h3. With parameter 0 and
    // step 1 it begins 6 c10 - 36 c9, matching P(0) - 3 P(-1) + 3 P(-2) - P(-3). For the
    // parameter^4 term: 0 - 3 + 48 - 81 = -36.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    1716.0 * h3 * iv.get(0) * s9 +
                            1320.0 * h3 * iv.get(1) * s8 +
                            -25740.0 * h4 * iv.get(0) * s8 +
                            990.0 * h3 * iv.get(2) * s7 +
                            -17820.0 * h4 * iv.get(1) * s7 +
                            193050.0 * h5 * iv.get(0) * s7 +
                            720.0 * h3 * iv.get(3) * s6 +
                            -11880.0 * h4 * iv.get(2) * s6 +
                            118800.0 * h5 * iv.get(1) * s6 +
                            -926640.0 * h6 * iv.get(0) * s6 +
                            504.0 * h3 * iv.get(4) * s5 +
                            -7560.0 * h4 * iv.get(3) * s5 +
                            69300.0 * h5 * iv.get(2) * s5 +
                            -498960.0 * h6 * iv.get(1) * s5 +
                            3.099096E06 * h7 * iv.get(0) * s5 +
                            336.0 * h3 * iv.get(5) * s4 +
                            -4536.0 * h4 * iv.get(4) * s4 +
                            37800.0 * h5 * iv.get(3) * s4 +
                            -249480.0 * h6 * iv.get(2) * s4 +
                            1.430352E06 * h7 * iv.get(1) * s4 +
                            -7.459452E06 * h8 * iv.get(0) * s4 +
                            210.0 * h3 * iv.get(6) * s3 +
                            -2520.0 * h4 * iv.get(5) * s3 +
                            18900.0 * h5 * iv.get(4) * s3 +
                            -113400.0 * h6 * iv.get(3) * s3 +
                            595980.0 * h7 * iv.get(2) * s3 +
                            -2.86902E06 * h8 * iv.get(1) * s3 +
                            1.297725E07 * h9 * iv.get(0) * s3 +
                            120.0 * h3 * iv.get(7) * s2 +
                            -1260.0 * h4 * iv.get(6) * s2 +
                            8400.0 * h5 * iv.get(5) * s2 +
                            -45360.0 * h6 * iv.get(4) * s2 +
                            216720.0 * h7 * iv.get(3) * s2 +
                            -956340.0 * h8 * iv.get(2) * s2 +
                            3.993E06 * h9 * iv.get(1) * s2 +
                            -1.601028E07 * h10 * iv.get(0) * s2 +
                            60.0 * h3 * iv.get(8) * s +
                            -540.0 * h4 * iv.get(7) * s +
                            3150.0 * h5 * iv.get(6) * s +
                            -15120.0 * h6 * iv.get(5) * s +
                            65016.0 * h7 * iv.get(4) * s +
                            -260820.0 * h8 * iv.get(3) * s +
                            998250.0 * h9 * iv.get(2) * s +
                            -3.69468E06 * h10 * iv.get(1) * s +
                            1.3338468E07 * h11 * iv.get(0) * s +
                            24.0 * h3 * iv.get(9) * parameter +
                            -180.0 * h4 * iv.get(8) * parameter +
                            900.0 * h5 * iv.get(7) * parameter +
                            -3780.0 * h6 * iv.get(6) * parameter +
                            14448.0 * h7 * iv.get(5) * parameter +
                            -52164.0 * h8 * iv.get(4) * parameter +
                            181500.0 * h9 * iv.get(3) * parameter +
                            -615780.0 * h10 * iv.get(2) * parameter +
                            2.052072E06 * h11 * iv.get(1) * parameter +
                            -6.749028E06 * h12 * iv.get(0) * parameter +
                            -36.0 * h4 * iv.get(9) +
                            150.0 * h5 * iv.get(8) +
                            -540.0 * h6 * iv.get(7) +
                            1806.0 * h7 * iv.get(6) +
                            -5796.0 * h8 * iv.get(5) +
                            18150.0 * h9 * iv.get(4) +
                            -55980.0 * h10 * iv.get(3) +
                            171006.0 * h11 * iv.get(2) +
                            6.0 * h3 * iv.get(10) +
                            -519156.0 * h12 * iv.get(1) +
                            1.56975E06 * h13 * iv.get(0)
                    ),
            pvec, mpa[3], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
            segment.get(5), segment.get(6), segment.get(7), segment.get(8), segment.get(9),
            segment.get(10)
    );

    // Entry 4 reads coefficients 0 to 9, each term carrying at least h4. With parameter 0 and step
    // 1, its c9 coefficient is 24, the same as P(0) - 4 P(-1) + 6 P(-2) - 4 P(-3) + P(-4) for the
    // parameter^4 term: -4 + 96 - 324 + 256 = 24.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    17160.0 * h4 * iv.get(0) * s8 +
                            11880.0 * h4 * iv.get(1) * s7 +
                            -308880.0 * h5 * iv.get(0) * s7 +
                            7920.0 * h4 * iv.get(2) * s6 +
                            -190080.0 * h5 * iv.get(1) * s6 +
                            2.67696E06 * h6 * iv.get(0) * s6 +
                            5040.0 * h4 * iv.get(3) * s5 +
                            -110880.0 * h5 * iv.get(2) * s5 +
                            1.44144E06 * h6 * iv.get(1) * s5 +
                            -1.44144E07 * h7 * iv.get(0) * s5 +
                            3024.0 * h4 * iv.get(4) * s4 +
                            -60480.0 * h5 * iv.get(3) * s4 +
                            720720.0 * h6 * iv.get(2) * s4 +
                            -6.6528E06 * h7 * iv.get(1) * s4 +
                            5.2540488E07 * h8 * iv.get(0) * s4 +
                            1680.0 * h4 * iv.get(5) * s3 +
                            -30240.0 * h5 * iv.get(4) * s3 +
                            327600.0 * h6 * iv.get(3) * s3 +
                            -2.772E06 * h7 * iv.get(2) * s3 +
                            2.020788E07 * h8 * iv.get(1) * s3 +
                            -1.333332E08 * h9 * iv.get(0) * s3 +
                            840.0 * h4 * iv.get(6) * s2 +
                            -13440.0 * h5 * iv.get(5) * s2 +
                            131040.0 * h6 * iv.get(4) * s2 +
                            -1.008E06 * h7 * iv.get(3) * s2 +
                            6.73596E06 * h8 * iv.get(2) * s2 +
                            -4.10256E07 * h9 * iv.get(1) * s2 +
                            2.3409672E08 * h10 * iv.get(0) * s2 +
                            360.0 * h4 * iv.get(7) * s +
                            -5040.0 * h5 * iv.get(6) * s +
                            43680.0 * h6 * iv.get(5) * s +
                            -302400.0 * h7 * iv.get(4) * s +
                            1.83708E06 * h8 * iv.get(3) * s +
                            -1.02564E07 * h9 * iv.get(2) * s +
                            5.402232E07 * h10 * iv.get(1) * s +
                            -2.72844E08 * h11 * iv.get(0) * s +
                            120.0 * h4 * iv.get(8) * parameter +
                            -1440.0 * h5 * iv.get(7) * parameter +
                            10920.0 * h6 * iv.get(6) * parameter +
                            -67200.0 * h7 * iv.get(5) * parameter +
                            367416.0 * h8 * iv.get(4) * parameter +
                            -1.8648E06 * h9 * iv.get(3) * parameter +
                            9.00372E06 * h10 * iv.get(2) * parameter +
                            -4.1976E07 * h11 * iv.get(1) * parameter +
                            1.90788312E08 * h12 * iv.get(0) * parameter +
                            24.0 * h4 * iv.get(9) +
                            -240.0 * h5 * iv.get(8) +
                            1560.0 * h6 * iv.get(7) +
                            -8400.0 * h7 * iv.get(6) +
                            40824.0 * h8 * iv.get(5) +
                            -186480.0 * h9 * iv.get(4) +
                            818520.0 * h10 * iv.get(3) +
                            -3.498E06 * h11 * iv.get(2) +
                            1.4676024E07 * h12 * iv.get(1) +
                            -6.078072E07 * h13 * iv.get(0)
                    ),
            pvec, mpa[4], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
            segment.get(5), segment.get(6), segment.get(7), segment.get(8), segment.get(9)
    );

    // Entry 5 reads coefficients 0 to 8, each term carrying at least h5. With parameter 0 and step
    // 1, the surviving terms run from 120 c8 to 9.0102012E08 c0. The highest power of parameter
    // here is s7, that is parameter^8, on coefficient 0.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    154440.0 * h5 * iv.get(0) * s7 +
                            95040.0 * h5 * iv.get(1) * s6 +
                            -3.0888E06 * h6 * iv.get(0) * s6 +
                            55440.0 * h5 * iv.get(2) * s5 +
                            -1.6632E06 * h6 * iv.get(1) * s5 +
                            2.88288E07 * h7 * iv.get(0) * s5 +
                            30240.0 * h5 * iv.get(3) * s4 +
                            -831600.0 * h6 * iv.get(2) * s4 +
                            1.33056E07 * h7 * iv.get(1) * s4 +
                            -1.62162E08 * h8 * iv.get(0) * s4 +
                            15120.0 * h5 * iv.get(4) * s3 +
                            -378000.0 * h6 * iv.get(3) * s3 +
                            5.544E06 * h7 * iv.get(2) * s3 +
                            -6.237E07 * h8 * iv.get(1) * s3 +
                            5.963958E08 * h9 * iv.get(0) * s3 +
                            6720.0 * h5 * iv.get(5) * s2 +
                            -151200.0 * h6 * iv.get(4) * s2 +
                            2.016E06 * h7 * iv.get(3) * s2 +
                            -2.079E07 * h8 * iv.get(2) * s2 +
                            1.835064E08 * h9 * iv.get(1) * s2 +
                            -1.459458E09 * h10 * iv.get(0) * s2 +
                            2520.0 * h5 * iv.get(6) * s +
                            -50400.0 * h6 * iv.get(5) * s +
                            604800.0 * h7 * iv.get(4) * s +
                            -5.67E06 * h8 * iv.get(3) * s +
                            4.58766E07 * h9 * iv.get(2) * s +
                            -3.36798E08 * h10 * iv.get(1) * s +
                            2.3093928E09 * h11 * iv.get(0) * s +
                            720.0 * h5 * iv.get(7) * parameter +
                            -12600.0 * h6 * iv.get(6) * parameter +
                            134400.0 * h7 * iv.get(5) * parameter +
                            -1.134E06 * h8 * iv.get(4) * parameter +
                            8.3412E06 * h9 * iv.get(3) * parameter +
                            -5.6133E07 * h10 * iv.get(2) * parameter +
                            3.552912E08 * h11 * iv.get(1) * parameter +
                            -2.151864E09 * h12 * iv.get(0) * parameter +
                            120.0 * h5 * iv.get(8) +
                            -1800.0 * h6 * iv.get(7) +
                            16800.0 * h7 * iv.get(6) +
                            -126000.0 * h8 * iv.get(5) +
                            834120.0 * h9 * iv.get(4) +
                            -5.103E06 * h10 * iv.get(3) +
                            2.96076E07 * h11 * iv.get(2) +
                            -1.65528E08 * h12 * iv.get(1) +
                            9.0102012E08 * h13 * iv.get(0)
                    ),
            pvec, mpa[5], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
            segment.get(5), segment.get(6), segment.get(7), segment.get(8)
    );

    // Entry 6 reads coefficients 0 to 7, each term carrying at least h6. With parameter 0 and step
    // 1 it starts 720 c7. Coefficient 0 appears with parameter powers up to s6, that is
    // parameter^7.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    1.23552E06 * h6 * iv.get(0) * s6 +
                            665280.0 * h6 * iv.get(1) * s5 +
                            -2.594592E07 * h7 * iv.get(0) * s5 +
                            332640.0 * h6 * iv.get(2) * s4 +
                            -1.197504E07 * h7 * iv.get(1) * s4 +
                            2.4648624E08 * h8 * iv.get(0) * s4 +
                            151200.0 * h6 * iv.get(3) * s3 +
                            -4.9896E06 * h7 * iv.get(2) * s3 +
                            9.48024E07 * h8 * iv.get(1) * s3 +
                            -1.3621608E09 * h9 * iv.get(0) * s3 +
                            60480.0 * h6 * iv.get(4) * s2 +
                            -1.8144E06 * h7 * iv.get(3) * s2 +
                            3.16008E07 * h8 * iv.get(2) * s2 +
                            -4.191264E08 * h9 * iv.get(1) * s2 +
                            4.70053584E09 * h10 * iv.get(0) * s2 +
                            20160.0 * h6 * iv.get(5) * s +
                            -544320.0 * h7 * iv.get(4) * s +
                            8.6184E06 * h8 * iv.get(3) * s +
                            -1.047816E08 * h9 * iv.get(2) * s +
                            1.08473904E09 * h10 * iv.get(1) * s +
                            -1.007998992E10 * h11 * iv.get(0) * s +
                            5040.0 * h6 * iv.get(6) * parameter +
                            -120960.0 * h7 * iv.get(5) * parameter +
                            1.72368E06 * h8 * iv.get(4) * parameter +
                            -1.90512E07 * h9 * iv.get(3) * parameter +
                            1.8078984E08 * h10 * iv.get(2) * parameter +
                            -1.55076768E09 * h11 * iv.get(1) * parameter +
                            1.238938272E10 * h12 * iv.get(0) * parameter +
                            720.0 * h6 * iv.get(7) +
                            -15120.0 * h7 * iv.get(6) +
                            191520.0 * h8 * iv.get(5) +
                            -1.90512E06 * h9 * iv.get(4) +
                            1.643544E07 * h10 * iv.get(3) +
                            -1.2923064E08 * h11 * iv.get(2) +
                            9.5302944E08 * h12 * iv.get(1) +
                            -6.71134464E09 * h13 * iv.get(0)
                    ),
            pvec, mpa[6], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
            segment.get(5), segment.get(6), segment.get(7)
    );

    // Entry 7 reads coefficients 0 to 6, each term carrying at least h7. With parameter 0 and step
    // 1 it starts 5040 c6.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    8.64864E06 * h7 * iv.get(0) * s5 +
                            3.99168E06 * h7 * iv.get(1) * s4 +
                            -1.8162144E08 * h8 * iv.get(0) * s4 +
                            1.6632E06 * h7 * iv.get(2) * s3 +
                            -6.98544E07 * h8 * iv.get(1) * s3 +
                            1.6648632E09 * h9 * iv.get(0) * s3 +
                            604800.0 * h7 * iv.get(3) * s2 +
                            -2.32848E07 * h8 * iv.get(2) * s2 +
                            5.122656E08 * h9 * iv.get(1) * s2 +
                            -8.4756672E09 * h10 * iv.get(0) * s2 +
                            181440.0 * h7 * iv.get(4) * s +
                            -6.3504E06 * h8 * iv.get(3) * s +
                            1.280664E08 * h9 * iv.get(2) * s +
                            -1.9559232E09 * h10 * iv.get(1) * s +
                            2.515456944E10 * h11 * iv.get(0) * s +
                            40320.0 * h7 * iv.get(5) * parameter +
                            -1.27008E06 * h8 * iv.get(4) * parameter +
                            2.32848E07 * h9 * iv.get(3) * parameter +
                            -3.259872E08 * h10 * iv.get(2) * parameter +
                            3.86993376E09 * h11 * iv.get(1) * parameter +
                            -4.110698592E10 * h12 * iv.get(0) * parameter +
                            5040.0 * h7 * iv.get(6) +
                            -141120.0 * h8 * iv.get(5) +
                            2.32848E06 * h9 * iv.get(4) +
                            -2.96352E07 * h10 * iv.get(3) +
                            3.2249448E08 * h11 * iv.get(2) +
                            -3.16207584E09 * h12 * iv.get(1) +
                            2.880573696E10 * h13 * iv.get(0)
                    ),
            pvec, mpa[7], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
            segment.get(5), segment.get(6)
    );

    // Entry 8 reads coefficients 0 to 5, each term carrying at least h8. With parameter 0 and step
    // 1 it starts 40320 c5, and the parameter dependence goes up to s4, that is parameter^5.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    5.189184E07 * h8 * iv.get(0) * s4 +
                            1.99584E07 * h8 * iv.get(1) * s3 +
                            -1.0378368E09 * h9 * iv.get(0) * s3 +
                            6.6528E06 * h8 * iv.get(2) * s2 +
                            -3.193344E08 * h9 * iv.get(1) * s2 +
                            8.64864E09 * h10 * iv.get(0) * s2 +
                            1.8144E06 * h8 * iv.get(3) * s +
                            -7.98336E07 * h9 * iv.get(2) * s +
                            1.99584E09 * h10 * iv.get(1) * s +
                            -3.73621248E10 * h11 * iv.get(0) * s +
                            362880.0 * h8 * iv.get(4) * parameter +
                            -1.45152E07 * h9 * iv.get(3) * parameter +
                            3.3264E08 * h10 * iv.get(2) * parameter +
                            -5.7480192E09 * h11 * iv.get(1) * parameter +
                            8.335559232E10 * h12 * iv.get(0) * parameter +
                            40320.0 * h8 * iv.get(5) +
                            -1.45152E06 * h9 * iv.get(4) +
                            3.024E07 * h10 * iv.get(3) +
                            -4.790016E08 * h11 * iv.get(2) +
                            6.41196864E09 * h12 * iv.get(1) +
                            -7.659235584E10 * h13 * iv.get(0)
                    ),
            pvec, mpa[8], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4),
            segment.get(5)
    );

    // Entry 9 reads coefficients 0 to 4, each term carrying at least h9. With parameter 0 and step
    // 1 it starts 362880 c4.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    2.594592E08 * h9 * iv.get(0) * s3 +
                            7.98336E07 * h9 * iv.get(1) * s2 +
                            -4.6702656E09 * h10 * iv.get(0) * s2 +
                            1.99584E07 * h9 * iv.get(2) * s +
                            -1.0777536E09 * h10 * iv.get(1) * s +
                            3.26918592E10 * h11 * iv.get(0) * s +
                            3.6288E06 * h9 * iv.get(3) * parameter +
                            -1.796256E08 * h10 * iv.get(2) * parameter +
                            5.0295168E09 * h11 * iv.get(1) * parameter +
                            -1.05080976E11 * h12 * iv.get(0) * parameter +
                            362880.0 * h9 * iv.get(4) +
                            -1.63296E07 * h10 * iv.get(3) +
                            4.191264E08 * h11 * iv.get(2) +
                            -8.083152E09 * h12 * iv.get(1) +
                            1.3045608576E11 * h13 * iv.get(0)
                    ),
            pvec, mpa[9], segment.get(0), segment.get(1), segment.get(2), segment.get(3), segment.get(4)
    );

    // Entry 10 reads coefficients 0 to 3, each term carrying at least h10. It depends on parameter
    // at most quadratically, through s.
    MutableCoordinates.applyVar(
            (DoubleIndexable iv) -> (
                    1.0378368E09 * h10 * iv.get(0) * s2 +
                            2.395008E08 * h10 * iv.get(1) * s +
                            -1.5567552E10 * h11 * iv.get(0) * s +
                            3.99168E07 * h10 * iv.get(2) * parameter +
                            -2.395008E09 * h11 * iv.get(1) * parameter +
                            8.0432352E10 * h12 * iv.get(0) * parameter +
                            3.6288E06 * h10 * iv.get(3) +
                            -1.99584E08 * h11 * iv.get(2) +
                            6.187104E09 * h12 * iv.get(1) +
                            -1.4270256E11 * h13 * iv.get(0)
                    ),
            pvec, mpa[10], segment.get(0), segment.get(1),
            segment.get(2), segment.get(3)
    );

    // Entry 11 uses the three-argument form with c0 to c2 as coefficients 0 to 2. It depends on
    // parameter at most quadratically.
    MutableCoordinates.applyTernary(
            (c0, c1, c2) -> (
                    3.1135104E09 * h11 * c0 * s +
                            4.790016E08 * h11 * c1 * parameter +
                            -3.42486144E10 * h12 * c0 * parameter +
                            3.99168E07 * h11 * c2 +
                            -2.6345088E09 * h12 * c1 +
                            9.70377408E10 * h13 * c0
                    ),
            pvec, mpa[11], segment.get(0), segment.get(1),
            segment.get(2)
    );

    // Entry 12 reads coefficients 0 and 1 and depends on parameter only linearly, through the h12
    // * c0 * parameter term.
    MutableCoordinates.applyBinary(
            (c0, c1) -> (6.2270208E09 * h12 * c0 * parameter +
                    4.790016E08 * h12 * c1 +
                    -3.73621248E10 * h13 * c0
            ),
            pvec, mpa[12], segment.get(0), segment.get(1)
    );

    // Entry 13 is a fixed multiple of h13 times the leading coefficient and does not depend on
    // parameter at all.
    MutableCoordinates.applyUnary(
            (c0) -> (6.2270208E09 * h13 * c0),
            pvec, mpa[13], segment.get(0)
    );
    // Returns the filled array as an Indexable view; its length of fourteen is what the
    // constructors and withStepScaled rely on.
    return Indexable.viewArray(mpa);
  }

}
