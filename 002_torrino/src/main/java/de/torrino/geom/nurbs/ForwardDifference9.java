package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Forward difference stepper for curves of degree 9.
 * <p>
 * The differences are backward differences at the current parameter: entry {@code i} is
 * {@code sum_j (-1)^j C(i,j) f(t - j*h)}. The transformation matrices are calculated from
 * Newton's backward difference formula {@code f(t + x*h) = sum_i C(x+i-1, i) * diff_i}.
 */
class ForwardDifference9<P extends Coordinates, MP extends MutableCoordinates>
  extends AbstractBasicForwardDifference<P, MP> {

  private static final int DEGREE = 9;

  /**
   * These depend only on the two scales, so they are built once per class. The first argument
   * moves the parameter by that many steps; the second scales the step, and -1 reverses its
   * direction.
   */
  private static final NorthEastTriangleMatrix THREE_HALVES_BACK_THEN_INVERTED = createMatrix(-1.5, -1);
  private static final NorthEastTriangleMatrix ONE_HALF_BACK_THEN_INVERTED = createMatrix(-0.5, -1);
  private static final NorthEastTriangleMatrix ONE_HALF_FORWARD_THEN_INVERTED = createMatrix(0.5, -1);
  private static final NorthEastTriangleMatrix ONE_QUARTER_FORWARD_THEN_HALF_INVERTED = createMatrix(0.25, -0.5);
  private static final NorthEastTriangleMatrix ONE_QUARTER_BACK_THEN_HALF_INVERTED = createMatrix(-0.25, -0.5);

  ForwardDifference9(
    @NotNull KnotVector vector,
    @NotNull ControlPolygon<P, MP, ?, ?, ?> polygon,
    double parameter, double stepSize
  ) {
    super(polygon.getPointAccess(), parameter, stepSize, makeVector(vector, polygon, parameter, stepSize));
  }

  ForwardDifference9(
    @NotNull PowerBasisSegment<P, MP, ?, ?, ?> segment,
    double parameter, double stepSize
  ) {
    super(segment.getPointAccess(), parameter, stepSize, makeVector(segment, parameter, stepSize));
  }

  ForwardDifference9(
    @NotNull PointAccess<P, MP, ?, ?, ?> pointAccess,
    double parameter, double stepSize,
    @NotNull Indexable<MP> differences
  ) {
    super(pointAccess, parameter, stepSize, differences);
  }

  @Override
  public @NotNull ForwardDifference9<P, MP> copy() {
    return new ForwardDifference9<>(pointAccess, getCurrentParameter(), getStepSize(), fromImmutable(pointAccess, differences));
  }

  @Override
  public int getDegree() {
    return DEGREE;
  }

  @Override
  public @NotNull ForwardDifference9<P, MP> withStepScaled(double scale) {
    // same parameter, step multiplied by scale
    return transformed(createMatrix(0.0, scale));
  }

  @Override
  public @NotNull ForwardDifference9<P, MP> transformed(@NotNull NorthEastTriangleMatrix m) {
    DoublePair par_del = m.transformParameterAndStep(parameter, stepSize);
    return new ForwardDifference9<>(pointAccess, par_del.first, par_del.second, m.transform(pointAccess, differences));
  }

  @Override
  public @NotNull NorthEastTriangleMatrix getThreeHalvesBackThenInvertedMatrix() {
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
   * Creates the matrix which maps the differences at {@code t} with step {@code h} to the
   * differences at {@code t + sideStepScale*h} with step {@code newStepScale*h}:
   * {@code M[m][i] = sum_l (-1)^l C(m,l) C(sideStepScale - l*newStepScale + i - 1, i)}.
   */
  @NotNull
  private static NorthEastTriangleMatrix createMatrix(double sideStepScale, double newStepScale) {
    // This is the upper triangle of a 10x10 matrix, stored row by row: 10 * 11 / 2 = 55 elements.
    // Row m holds the columns i = m..DEGREE.
    final double[] elements = new double[(DEGREE + 1) * (DEGREE + 2) / 2];
    int pos = 0;
    for (int m = 0; m <= DEGREE; ++m) {
      for (int i = m; i <= DEGREE; ++i) {
        double sum = 0.0;
        for (int l = 0; l <= m; ++l) {
          // (l & 1) selects the sign (-1)^l.
          sum += ((l & 1) == 0 ? 1 : -1) * binomial(m, l) * binomial(sideStepScale - l * newStepScale + i - 1, i);
        }
        elements[pos++] = sum;
      }
    }
    return new NorthEastTriangleMatrix(sideStepScale, newStepScale, elements);
  }

  /** Generalized binomial coefficient {@code x (x-1) ... (x-k+1) / k!}. */
  private static double binomial(double x, int k) {
    // For k = 0 the loop does not run and the result is 1. Negative and fractional x are allowed;
    // for example, binomial(-0.5, 2) = (-0.5)(-1.5)/2 = 0.375.
    double result = 1.0;
    for (int j = 0; j < k; ++j) {
      result *= (x - j) / (j + 1);
    }
    return result;
  }

  /**
   * Calculates the initial differences from the derivatives at {@code t}, using
   * {@code f(t - j*d) = sum_k f^(k)(t) (-j*d)^k / k!}.
   */
  @NotNull
  static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(
    final @NotNull KnotVector vector,
    final @NotNull ControlPolygon<?, RMP, ?, ?, ?> polygon,
    final double t, final double d
  ) {
    // The difference count and the matrices are fixed to degree 9, so any other degree is
    // rejected.
    if (vector.getDegree() != DEGREE) {
      throw new IllegalArgumentException("Only for knot vectors with degree 9!");
    }
    final PointAccess<?, RMP, ?, ?, ?> pointAccess = polygon.getPointAccess();
    final RMP[] v = pointAccess.makeZeroedMutPointArray(DEGREE + 1);
    final ControlPolygon.PointAndDerivatives<?, ?> pnd = ControlPolygon.calcPointAndDerivatives(vector, polygon, t, DEGREE);
    v[0].setFrom(pnd.getPoint());
    for (int i = 1; i <= DEGREE; ++i) {
      // dk and factorial are built up incrementally to d^k and k!. This only works because k
      // counts up from 1.
      double dk = 1.0;
      double factorial = 1.0;
      for (int k = 1; k <= DEGREE; ++k) {
        dk *= d;
        factorial *= k;
        // coefficient of f^(k) in the i-th backward difference
        double c = 0.0;
        // The j = 0 term is left out because (-0)^k = 0 for k >= 1. The plain point cancels from
        // every difference of order i >= 1, so only v[0] holds it.
        for (int j = 1; j <= i; ++j) {
          c += ((j & 1) == 0 ? 1 : -1) * binomial(i, j) * Math.pow(-j, k);
        }
        c *= dk / factorial;
        // For k < i the coefficient sums to zero, so those terms can be skipped.
        if (c != 0.0) {
          pointAccess.directAddMultiplied(v[i], copy(pointAccess, pnd.getCoordinates(k)), c);
        }
      }
    }
    return Indexable.viewArray(v);
  }

  /**
   * Calculates the initial differences from the polynomial coefficients (highest power first)
   * by evaluating {@code f(t - j*d)} exactly.
   */
  @NotNull
  static <RMP extends MutableCoordinates> Indexable<RMP> makeVector(
    final @NotNull PowerBasisSegment<?, RMP, ?, ?, ?> segment,
    final double parameter, final double stepSize
  ) {
    if (segment.getDegree() != DEGREE) {
      throw new IllegalArgumentException("Only for power basis segments with degree 9!");
    }
    final PointAccess<?, RMP, ?, ?, ?> pointAccess = segment.getPointAccess();
    final RMP[] points = pointAccess.makeZeroedMutPointArray(DEGREE + 1);
    for (int j = 0; j <= DEGREE; ++j) {
      // points[j] becomes f(t - j*h), sampled backwards from the start parameter.
      final double x = parameter - j * stepSize;
      // Horner scheme
      for (int c = 0; c <= DEGREE; ++c) {
        // The first coefficient is added after scaling by 0, which starts the Horner chain at the
        // highest power. Each later step multiplies by x and adds the next coefficient.
        pointAccess.directScaleAdd(points[j], c == 0 ? 0.0 : x, copy(pointAccess, segment.get(c)));
      }
    }
    final RMP[] v = pointAccess.makeZeroedMutPointArray(DEGREE + 1);
    for (int i = 0; i <= DEGREE; ++i) {
      for (int j = 0; j <= i; ++j) {
        // v[i] = sum_j (-1)^j C(i,j) f(t - j*h). For i = 2 this is f(t) - 2 f(t-h) + f(t-2h).
        pointAccess.directAddMultiplied(v[i], points[j], ((j & 1) == 0 ? 1 : -1) * binomial(i, j));
      }
    }
    return Indexable.viewArray(v);
  }

  @NotNull
  private static <RMP extends MutableCoordinates> RMP copy(@NotNull PointAccess<?, RMP, ?, ?, ?> pointAccess, @NotNull Coordinates c) {
    final RMP result = pointAccess.makeMutablePoint();
    result.setFrom(c);
    return result;
  }
}
