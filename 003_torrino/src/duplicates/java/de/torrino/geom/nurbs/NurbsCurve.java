package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.Winding;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableHomCoords2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A NURBS curve.
 * <p>
 * A NURBS curve is specified by a control polygon containing at least <code>degree+1</code> control points
 * and a knot vector with at least <code>2*degree+2</code> entries. (A control polygon with
 * <code>degree+1</code> points can be seen as a Bezier curve.)
 * <p>
 * The NURBS curve can annotate Euclidean or projective points, depending on the type of points
 * provided by the control polygon (which means Euclidean points result in a non-rational NURBS,
 * while projective points result in rational NURBS).
 *
 * @param <P> the type of annotated control points
 * @param <MP> a mutable version of {@code <P>}
 * @param <D> the type of annotated derivatives
 * @param <PE> the type of annotated point if converted to Euclidean space
 * @param <DE> the type of annotated derivatives if converted to Euclidean space
 *
 * @see ControlPolygon
 * @see KnotVector
 * @see PointAccess
 */
public interface NurbsCurve<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates> {
  Accuracy DEFAULT_EUCLID_ACCURACY = new Accuracy(1e-8, false);

  /**
   * Gets a reference to the knot vector.
   *
   * @return the knot vector
   */
  @NotNull
  KnotVector getKnotVector();

  /**
   * Gets a reference to the control polygon.
   *
   * @return the control polygon
   */
  @NotNull
  ControlPolygon<P, MP, D, PE, DE> getControlPolygon();

  /**
   * Gets the acceptable parameter range.
   *
   * @return the parameter range as an {@link Interval}
   */
  @NotNull
  Interval getParameterInterval();

  /**
   * Calculates the point for some parameter in the parameter interval.
   *
   * @param u the parameter
   * @return the {@link Coordinates} describing the point on the curve
   * @see #calcFitPoints(double, double, Accuracy, Accuracy)
   */
  @NotNull
  P calcPoint(double u);

  /**
   * Calculates the point and derivatives for some parameter in the parameter interval.
   *
   * @param u the parameter
   * @param order the maximum order of the derivatives
   * @return the {@link PointAndDerivatives}
   * @see #calcFitPoints(double, double, Accuracy, Accuracy)
   */
  @NotNull
  PointAndDerivatives<P, D> calcDerivatives(double u, int order);

  /**
   * Performs a knot insertion.
   *
   * @param u the parameter value where the knot is inserted; due to rounding errors,
   *        the point on the curve might be different
   * @param k the number of knots inserted; if the multiplicity of {@code u} plus
   *        {@code k} is greater than the degree, an exception will be thrown
   * @return the new curve with the knots inserted
   */
  @NotNull
  NurbsCurve<P, MP, D, PE, DE> performKnotInsertion(double u, int k);

  /**
   * Tranforms this curve (or a partial clip of it) readonly by applying the given transformation.
   *
   * @param transformation the transformation
   * @return the transformed curve (or partial clip)
   */
  @NotNull
  NurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation2D transformation);

  /**
   * Tranforms this curve (or a partial clip of it) readonly by applying the given transformation.
   *
   * @param transformation the transformation
   * @return the transformed curve (or partial clip)
   */
  @NotNull
  NurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation3D transformation);

  /**
   * Tranforms this curve (or a partial clip of it) readonly by applying the given transformation.
   *
   * @param transformation the transformation
   * @return the transformed curve (or partial clip)
   */
  @NotNull
  NurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D transformation);

  /**
   * Tranforms this curve (or a partial clip of it) readonly by applying the given transformation.
   * If the curve is a 3D rational curve, it will remain rational.
   * If the curve is a 3D non-rational curve, the results points will be 1-weight and still considered
   * non-rational even though they have homogeneous coordinates.
   * If the curve is 2D the curve will be converted to a 3D point curve.
   *
   * @param transformation the transformation
   * @return the transformed curve (or partial clip)
   */
  @NotNull
  NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull Transformation3D transformation);

  /**
   * Creates a 3D rational NURBS curve from this NURBS curve.
   *
   * @return the rational NURBS curve
   */
  @NotNull
  NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D();

  /**
   * Gets the {@link PointAccess} for the point/derivative type of this curve.
   *
   * @return the point access
   */
  @NotNull
  default PointAccess<P, MP, D, PE, DE> getPointAccess() {
    return getControlPolygon().getPointAccess();
  }

  /**
   * Check if this curve uses 2D points.
   *
   * @return {@code true} if it is a 2D curve
   */
  default boolean is2D() {
    return getPointAccess().getDimensionality() == 2;
  }

  /**
   * Check if this curve uses 3D points.
   *
   * @return {@code true} if it is a 3D curve
   */
  default boolean is3D() {
    return getPointAccess().getDimensionality() == 3;
  }

  /**
   * Check if this curve is rational.
   * The result is identical to {@code getControlPolygon().isRational()}.
   *
   * @return {@code true} if it is a rational curve
   * @see ControlPolygon#isRational()
   * @see PointAccess#isRational()
   */
  default boolean isRational() {
    return getPointAccess().isRational();
  }

  /**
   * Gets the degree of this NURBS.
   * This is an equivalent of {@code getKnotVector().getDegree()}.
   * The derivatives possible with this curve range from 0 to the degree.
   *
   * @return the degree of this NURBS
   * @see #getKnotVector()
   */
  default int getDegree() {
    return getKnotVector().getDegree();
  }

  /**
   * Calculates the point on this curve for some parameter in the parameter interval,
   * annotated as a {@link IPoint3D}.
   * If {@code P} is already a 3D point, it will simply be casted.
   * If {@code P} is a 2D point, then Z will be set to 0.
   *
   * @param u the parameter
   * @return the {@link Coordinates} describing the point on the curve
   * @see #calcPoint(double)
   */
  @NotNull
  default IPoint3D calcPoint3D(double u) {
    return getPointAccess().toPoint3D(calcPoint(u));
  }

  /**
   * Calculates the point on this curve for some parameter in the parameter interval,
   * annotated as a {@link IPoint2D}.
   * If {@code P} is already a 2D point, it will simply be casted.
   * If {@code P} is a 3D point, then it will be projected (the Z coordinate is simply dropped).
   *
   * @param u the parameter
   * @return the {@link Coordinates} describing the point on the curve
   * @see #calcPoint(double)
   */
  @NotNull
  default IPoint2D calcPoint2D(double u) {
    return getPointAccess().toPoint2D(calcPoint(u));
  }

  /**
   * Calculates the start point of this curve, in the original format.
   *
   * @return the start point
   * @see #calcPoint(double)
   */
  @NotNull
  default P calcStartPoint() {
    return calcPoint(getParameterInterval().getStart());
  }

  /**
   * Calculates the start point of this curve, in 3D.
   *
   * @return the start point
   * @see #calcPoint3D(double)
   */
  @NotNull
  default IPoint3D calcStartPoint3D() {
    return calcPoint3D(getParameterInterval().getStart());
  }

  /**
   * Calculates the start point of this curve, in 2D.
   *
   * @return the start point
   * @see #calcPoint2D(double)
   */
  @NotNull
  default IPoint2D calcStartPoint2D() {
    return calcPoint2D(getParameterInterval().getStart());
  }

  /**
   * Calculates the end point of this curve, in the original format.
   *
   * @return the end point
   * @see #calcPoint(double)
   */
  @NotNull
  default P calcEndPoint() {
    return calcPoint(getParameterInterval().getEnd());
  }

  /**
   * Calculates the end point of this curve, in 3D.
   *
   * @return the end point
   * @see #calcPoint3D(double)
   */
  @NotNull
  default IPoint3D calcEndPoint3D() {
    return calcPoint3D(getParameterInterval().getEnd());
  }

  /**
   * Calculates the end point of this curve, in 2D.
   *
   * @return the end point
   * @see #calcPoint2D(double)
   */
  @NotNull
  default IPoint2D calcEndPoint2D() {
    return calcPoint2D(getParameterInterval().getEnd());
  }

  /**
   * Calculates points along this curve.
   *
   * @param absoluteAccuracy the absolute accuracy
   * @param relativeAccuracy the accuracy relative to the bounds diagonal
   * @return a list of coordinates {@code P} along the curve
   * @see #calcPoint(double)
   * @see #calcFitPoints(double, double, Accuracy, Accuracy)
   */
  @NotNull
  default List<P> calcFitPoints(@NotNull Accuracy absoluteAccuracy, @NotNull Accuracy relativeAccuracy) {
    final Interval range = getParameterInterval();
    return calcFitPoints(range.getStart(), range.getEnd(), absoluteAccuracy, relativeAccuracy);
  }

  /**
   * Calculates points along a part of this curve.
   *
   * @param tMin the minimum parameter
   * @param tMax the maximum parameter
   * @param absoluteAccuracy the absolute accuracy (where 0 means: don't care)
   * @param relativeAccuracy the accuracy (where 0 means: don't care) relative to the bounds diagonal
   * @return a list of coordinates {@code P} along the curve
   * @see #calcPoint(double)
   * @see #calcFitPoints(double, double, Accuracy, Accuracy)
   */
  @NotNull
  default List<P> calcFitPoints(double tMin, double tMax, @NotNull Accuracy absoluteAccuracy, @NotNull Accuracy relativeAccuracy) {
    return getControlPolygon().createFitPoints(getKnotVector(), tMin, tMax, absoluteAccuracy, relativeAccuracy);
  }

  /**
   * Calculates points along this curve.
   *
   * @param absoluteAccuracy the absolute accuracy
   * @param relativeAccuracy the accuracy relative to the bounds diagonal
   * @return a list of points along the curve
   * @see #calcPoint3D(double)
   * @see #calcFitPoints3D(double, double, Accuracy, Accuracy)
   */
  @NotNull
  default List<IPoint3D> calcFitPoints3D(@NotNull Accuracy absoluteAccuracy, @NotNull Accuracy relativeAccuracy) {
    final List<P> pointList = calcFitPoints(absoluteAccuracy, relativeAccuracy);
    return Types.map(new ArrayList<>(pointList.size()), pointList, getPointAccess()::toPoint3D);
  }

  /**
   * Calculates points along a part of this curve.
   *
   * @param tMin the minimum parameter
   * @param tMax the maximum parameter
   * @param absoluteAccuracy the absolute accuracy (where 0 means: don't care)
   * @param relativeAccuracy the accuracy (where 0 means: don't care) relative to the bounds diagonal
   * @return a list of coordinates {@code P} along the curve
   * @see #calcPoint3D(double)
   * @see #calcFitPoints3D(double, double, Accuracy, Accuracy)
   */
  @NotNull
  default List<IPoint3D> calcFitPoints3D(double tMin, double tMax, @NotNull Accuracy absoluteAccuracy, @NotNull Accuracy relativeAccuracy) {
    final List<P> pointList = calcFitPoints(tMin, tMax, absoluteAccuracy, relativeAccuracy);
    return Types.map(new ArrayList<>(pointList.size()), pointList, getPointAccess()::toPoint3D);
  }

  /**
   * Calculates points along this curve.
   *
   * @param absoluteAccuracy the absolute accuracy
   * @param relativeAccuracy the accuracy relative to the bounds diagonal
   * @return a list of points along the curve
   * @see #calcPoint2D(double)
   * @see #calcFitPoints2D(double, double, Accuracy, Accuracy)
   */
  @NotNull
  default List<IPoint2D> calcFitPoints2D(@NotNull Accuracy absoluteAccuracy, @NotNull Accuracy relativeAccuracy) {
    final List<P> pointList = calcFitPoints(absoluteAccuracy, relativeAccuracy);
    return Types.map(new ArrayList<>(pointList.size()), pointList, getPointAccess()::toPoint2D);
  }

  /**
   * Calculates points along a part of this curve.
   *
   * @param tMin the minimum parameter
   * @param tMax the maximum parameter
   * @param absoluteAccuracy the absolute accuracy (where 0 means: don't care)
   * @param relativeAccuracy the accuracy (where 0 means: don't care) relative to the bounds diagonal
   * @return a list of coordinates {@code P} along the curve
   * @see #calcPoint2D(double)
   * @see #calcFitPoints2D(double, double, Accuracy, Accuracy)
   */
  @NotNull
  default List<IPoint2D> calcFitPoints2D(double tMin, double tMax, @NotNull Accuracy absoluteAccuracy, @NotNull Accuracy relativeAccuracy) {
    final List<P> pointList = calcFitPoints(tMin, tMax, absoluteAccuracy, relativeAccuracy);
    return Types.map(new ArrayList<>(pointList.size()), pointList, getPointAccess()::toPoint2D);
  }

  /**
   * Calculates the point and derivatives for some parameter in the parameter interval, in euclidean space.
   *
   * @param u the parameter
   * @param order the maximum order of the derivatives
   * @return the {@link PointAndDerivatives}
   * @see #calcDerivatives(double, int)
   * @see PointAccess#projectPoint(Coordinates)
   * @see PointAccess#projectDerivative(Coordinates)
   */
  @NotNull
  default PointAndDerivatives<PE, DE> calcEuclideanDerivatives(double u, int order) {
    return euclidize(calcDerivatives(u, order), getPointAccess());
  }

  /**
   * Calculates the point and all derivatives up to the degree of this curve.
   *
   * @param u the parameter
   * @return the {@link PointAndDerivatives}
   */
  @NotNull
  default PointAndDerivatives<P, D> calcDerivatives(double u)
  {
    // The order defaults to the degree, the highest derivative documented for this curve.
    return calcDerivatives(u, getDegree());
  }

  /**
   * Returns a Euclidean version of some projected point and derivatives.
   *
   * @param pd the projected point and derivatives
   * @return the Euclidean point and derivatives
   * @see NurbsCurve#euclidize (PointAndDerivatives, PointAccess)
   */
  @NotNull
  default PointAndDerivatives<PE, DE> euclidize(@NotNull NurbsCurve.PointAndDerivatives<P, D> pd) {
    return euclidize(pd, getPointAccess());
  }

  /**
   * Creates a basic NURBS curve from this curve.
   *
   * @return the basic NURBS curve
   */
  @NotNull
  default BasicNurbsCurve<P, MP, D, PE, DE> toBasicCurve() {
    return new ConcreteNurbsCurve<>(this);
  }

  /**
   * Gets a partial clip of this NURBS curve.
   *
   * @param uMin the parameter value where the new parameter interval begins
   * @param uMax the parameter value where the new parameter interval ends
   * @return this curve if the values are outside the current interval,
   *   a new partial curve otherwise
   */
  @NotNull
  default NurbsCurve<P, MP, D, PE, DE> withPartialRange(double uMin, double uMax) {
    if (uMin >= uMax) {
      throw new IllegalArgumentException("uMax has to be greater than uMin!");
    }
    final KnotVector knots = getKnotVector();
    final Interval parameterInterval = knots.getParameterInterval();
    // Both ends are compared exactly after normalization, so only a clip that covers the whole
    // parameter interval returns this curve.
    if (knots.normalizeParameter(uMin) == parameterInterval.getStart() && knots.normalizeParameter(uMax) == parameterInterval.getEnd()) {
      return this;
    }
    // The clip shares the knot vector and control polygon of this curve and only narrows the
    // parameter interval. getKnotVector() therefore still describes the full curve.
    final BasicInterval interval = new BasicInterval(uMin, uMax);
    return new NurbsCurve<P, MP, D, PE, DE>() {
      @Override
      @NotNull
      public PointAccess<P, MP, D, PE, DE> getPointAccess() {
        return NurbsCurve.this.getPointAccess();
      }

      @NotNull
      @Override
      public KnotVector getKnotVector() {
        return knots;
      }

      @NotNull
      @Override
      public ControlPolygon<P, MP, D, PE, DE> getControlPolygon() {
        return NurbsCurve.this.getControlPolygon();
      }

      @Override
      @NotNull
      public Interval getParameterInterval() {
        return interval;
      }

      @NotNull
      @Override
      public P calcPoint(double u) {
        // calcPoint has no range check of its own; u is passed through
        // KnotVector.normalizeParameter with the clip bounds and the knot period. calcDerivatives
        // and performKnotInsertion throw for u outside the clip instead.
        return NurbsCurve.this.calcPoint(KnotVector.normalizeParameter(knots.getDegree(), u, uMin, uMax, knots.getPeriod()));
      }

      @NotNull
      @Override
      public PointAndDerivatives<P, D> calcDerivatives(double u, int order) {
        if (!interval.contains(u)) {
          throw new IllegalArgumentException("Parameter is out of range!");
        }
        return NurbsCurve.this.calcDerivatives(u, order);
      }

      @NotNull
      @Override
      public NurbsCurve<P, MP, D, PE, DE> performKnotInsertion(double u, int k) {
        if (!interval.contains(u)) {
          throw new IllegalArgumentException("Parameter is out of range!");
        }
        final NurbsCurve<P, MP, D, PE, DE> result = NurbsCurve.this.performKnotInsertion(u, k);
        // Operations that build a new full curve are clipped again to the same interval, so the
        // result stays partial.
        return result.withPartialRange(interval);
      }

      @NotNull
      @Override
      public NurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation2D transformation) {
        return NurbsCurve.this.transformed(transformation).withPartialRange(interval);
      }

      @NotNull
      @Override
      public NurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation3D transformation) {
        return NurbsCurve.this.transformed(transformation).withPartialRange(interval);
      }

      @NotNull
      @Override
      public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D transformation) {
        return NurbsCurve.this.transformed3D(transformation).withPartialRange(interval);
      }

      @NotNull
      @Override
      public NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull Transformation3D transformation) {
        return NurbsCurve.this.projected(transformation).withPartialRange(interval);
      }

      @NotNull
      @Override
      public NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D() {
        return NurbsCurve.this.toRational3D().withPartialRange(interval);
      }
    };
  }

  /**
   * Gets a partial clip of this NURBS curve.
   *
   * @param interval the interval where the new parameter interval lies; note that this
   *        cannot be an open interval; if the start or end value of the parameter interval are
   *        invalid, they are ignored, e.g. an unbound interval means the whole curve is used
   * @return this curve if the interval start and end are outside the current interval,
   *   a new partial curve otherwise
   */
  @NotNull
  default NurbsCurve<P, MP, D, PE, DE> withPartialRange(@NotNull Interval interval) {
    final Interval parameterInterval = getParameterInterval();
    // An unbound end falls back to this curve's own start or end.
    return withPartialRange(interval.hasUnboundStart() ? parameterInterval.getStart() : interval.getStart(),
                            interval.hasUnboundEnd() ? parameterInterval.getEnd() : interval.getEnd());
  }

  /**
   * Raises the degree of a NURBS curve.
   *
   * @param newDegree the new degree
   * @return a new basic NURBS curve with the raised degree
   */
  @NotNull
  default NurbsCurve<P, MP, D, PE, DE> elevateDegreeTo(int newDegree) {
    final int degree = getDegree();
    // Lowering the degree is rejected, and an equal degree returns this curve itself.
    if (newDegree < degree) {
      throw new IllegalArgumentException("Cannot elevate to lower degree!");
    }
    if (newDegree == degree) {
      return this;
    }
    final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    final Indexable<Coordinate> allCoordinates = pointAccess.getAllCoordinates();
    final ControlPolygon<P, MP, D, PE, DE> controlPolygon = getControlPolygon();
    MP[] controlPoints = pointAccess.makePointArray(controlPolygon.size());
    for (int idx = controlPoints.length-1; idx >= 0; --idx) {
      controlPoints[idx] = pointAccess.toMutable(controlPolygon.get(idx));
    }
    KnotVector knotVector = getKnotVector();
    double[] knots = knotVector.knots;

    // n is the control point count and t is how many degrees are added. m = n + degree is the
    // index of the last knot, since the knot vector holds n + degree + 1 entries.
    int n = controlPoints.length;
    int t = newDegree - degree;
    int m = n + degree;

    // Coefficients for degree elevating a Bezier segment:
    int i;
    int ph2 = newDegree >> 1;
    // bezalfs[i][j] is the weight of old Bezier point j in elevated point i. It equals
    // C(degree,j)·C(t,i−j)/C(newDegree,i) and is nonzero only for max(0,i−t) ≤ j ≤ min(degree,i).
    // Raising degree 1 to 2 gives the rows {1}, {0.5, 0.5}, {1}, so the middle point is the
    // midpoint of the line. Every row sums to 1, so each elevated point is an affine combination
    // of the old ones.
    double[][] bezalfs = new double[newDegree + 1][degree + 1];

    // The end rows are identity, so the elevated segment keeps the end points of the old one.
    bezalfs[0][0] = bezalfs[newDegree][degree] = 1.0;
    // Only rows up to newDegree/2 are computed here; the remaining rows follow by symmetry in the
    // next loop.
    for (i = 1; i <= ph2; ++i) {
      double inv = 1.0 / KnotVector.BINOMINAL_COEFFICIENTS[newDegree][i];
      int mpi = Math.min(degree,i);
      for (int j = Math.max(0, i-t); j <= mpi; ++j) {
        bezalfs[i][j] = inv * KnotVector.BINOMINAL_COEFFICIENTS[degree][j] * KnotVector.BINOMINAL_COEFFICIENTS[t][i-j];
      }
    }
    // Mirrored rows: bezalfs[i][j] equals bezalfs[newDegree−i][degree−j], because reversing a
    // segment gives the same coefficients.
    for (i = ph2 + 1; i < newDegree; ++i) {
      int mpi = Math.min(degree,i);
      for (int j = Math.max(0, i-t); j <= mpi; ++j) {
        bezalfs[i][j] = bezalfs[newDegree-i][degree-j];
      }
    }

    int mh = newDegree;
    // kind is the next free index in newKnots, and cind is the next free index in resultPoints;
    // both start after the clamped start written below. Starting r at -1 makes the first pass see
    // oldr = -1, so lbz is 1 and no knot removal runs.
    int kind = newDegree + 1;
    int r = -1;
    // a indexes the knot that starts the current span, and b scans for the knot that ends it.
    int a = degree;
    int b = degree + 1;
    int cind = 1;
    double ua = knots[0];
    // bpts holds the current span as a Bezier segment of degree+1 points, and ebpts holds the
    // elevated segment. Nextbpts holds the leading points of the next span produced by inserting
    // ub. At most degree−1 of them are needed, because r ≤ degree−1 whenever mult ≥ 1.
    MP[] bpts = pointAccess.makePointArray(degree + 1);
    MP[] ebpts = pointAccess.makePointArray(newDegree + 1);
    MP[] Nextbpts = pointAccess.makePointArray(degree - 1);
    // This size is an upper bound from the input count. Only the first cind entries end up in the new
    // polygon, and newKnots is cut to cind + newDegree + 1.
    MP[] resultPoints = pointAccess.makePointArray(controlPoints.length + (controlPoints.length - degree) * t);
    double[] newKnots = new double[resultPoints.length + newDegree + 1];
    double[] alfs = new double[degree + 1];

    // Start Hull:
    resultPoints[0] = pointAccess.toMutable(controlPolygon.get(0));
    // The result starts with knots[0] repeated newDegree+1 times. The first Bezier segment is
    // taken directly from the first degree+1 control points, which treats the input start as
    // clamped.
    for (i = 0; i <= newDegree; ++i) {
      newKnots[i] = ua;
    }

    // Initialize first Bezier segment:
    System.arraycopy(controlPoints, 0,bpts, 0, degree + 1);

    while (b < m) {
      // b moves to the last knot of a run of equal knots, and mult is the run length, e.g. 1 for a
      // simple knot and 2 for a double knot.
      int start = b;
      // skip over knots equal to the current one
      for (; b < m && knots[b] == knots[b + 1]; ++b) {
      }
      int mult = b - start + 1;
      mh += mult + t;
      double ub = knots[b];
      int oldr = r;
      // r is how often ub must be inserted to reach multiplicity degree, which turns the span into
      // a Bezier segment; r ≤ 0 means the span already is one. oldr keeps the previous value
      // because the knots inserted then are removed again after elevation.
      r = degree - mult;

      // lbz and rbz bound the elevated points of this span that are written to resultPoints. Going
      // from cubic to quartic with simple knots gives r = 2, so rbz = 4 − 1 = 3, and the next span
      // gets lbz = (2 + 2)/2 = 2.
      int lbz = oldr > 0 ?(oldr + 2) / 2 : 1;
      int rbz = r > 0 ? newDegree - ((r + 1) / 2) : newDegree;

      if (r > 0) {
        // alfs[k1−mult−1] = (ub−ua)/(knots[a+k1]−ua) are the insertion ratios for ub within the
        // span. One array serves all r insertions, because insertion j only reads alfs[0 ..
        // degree−mult−j].
        double numer = ub - ua;
        for (int k1 = degree; k1 > mult; --k1) {
          alfs[k1 - mult - 1] = numer / (knots[a + k1] - ua);
        }
        // Each of the r insertions blends bpts[k1] with bpts[k1−1] from the top down, so every
        // lower point is read before it changes. The point then at bpts[degree] belongs to the
        // next span and is stored at Nextbpts[r−j], which fills that array from the end.
        for (int j = 1; j <= r; ++j) {
          int save = r - j;
          int s = mult + j;
          for (int k1 = degree; k1 >= s; --k1) {
            double a3 = alfs[k1-s];
            double a3inv = 1.0 - a3;
            MP blended = pointAccess.makeMutablePoint();
            MutableCoordinates.applyBinary((x, y) -> a3 * x + a3inv * y, allCoordinates, blended, bpts[k1], bpts[k1 - 1]);
            bpts[k1] = blended;
          }
          Nextbpts[save] = bpts[degree];
        }
      }

      // Degree elevate Bezier:
      for(i = lbz; i <= newDegree; ++i) {
        // multAdd accumulates into this point, so the fresh point from makeMutablePoint has to
        // start at zero. Indices below lbz are not rebuilt because they are not written out for
        // this span.
        ebpts[i] = pointAccess.makeMutablePoint();
        int mpi = Math.min(degree,i);
        for (int j = Math.max(0, i - t); j <= mpi; ++j) {
          MutableCoordinates.multAdd(allCoordinates, ebpts[i], bezalfs[i][j], bpts[j]);
        }
      }

      // ua was inserted oldr times for the previous span. After elevation it must keep its
      // original multiplicity plus t, which is the newDegree − oldr copies loaded below. The loop
      // makes oldr − 1 removal steps and widens the window [first, last] by one on each side per
      // step.
      if (oldr > 1) {
        // Must remove knot u[a] oldr times:
        int first = kind - 2;
        int last = kind;
        double den = ub - ua;
        double ownBez = (ub - newKnots[kind - 1]) / den;
        for (int tkj = 1; tkj < oldr; ++tkj) {
          int j = first;
          int j2 = last;
          int kj = j2 - kind + 1;
          while (j2 - j > tkj) {
            // Positions j < cind lie in result points that were already written. Positions j2 ≥
            // lbz lie in this span's elevated points that are still to be written.
            if (j < cind) {
              double alf = (ub - newKnots[j]) / (ua - newKnots[j]);
              double alfInv = 1.0 - alf;
              MutableCoordinates.applyBinary((x, y) -> alf * x + alfInv * y, allCoordinates, resultPoints[j], resultPoints[j], resultPoints[j - 1]);
            }
            if (j2 >= lbz) {
              if (j2 - tkj <= kind - newDegree + oldr) {
                double alf = (ub - newKnots[j2 - tkj]) / den;
                double alfInv = 1.0 - alf;
                MutableCoordinates.applyBinary((x, y) -> alf * x + alfInv * y, allCoordinates, ebpts[kj], ebpts[kj], ebpts[kj + 1]);
              } else {
                double ownBezInv = 1.0 - ownBez;
                MutableCoordinates.applyBinary((x, y) -> ownBez * x + ownBezInv * y, allCoordinates, ebpts[kj], ebpts[kj], ebpts[kj + 1]);
              }
            }
            ++j;
            --j2;
            --kj;
          }
          --first;
          ++last;
        }
      }

      // Load the knot ua
      if (a != degree) {
        for (int k = 0; k < newDegree - oldr; ++k) {
          newKnots[kind++] = ua;
        }
      }

      // Load the control points of the elevated segment
      for (int k = lbz; k <= rbz; ++k) {
        MP copy = pointAccess.makeMutablePoint();
        copy.setFrom(ebpts[k]);
        resultPoints[cind++] = copy;
      }

      // Set up for next pass thru loop.
      if (b < m) {
        System.arraycopy(Nextbpts, 0,bpts, 0, r);
        System.arraycopy(controlPoints, b - degree + r,bpts, r, degree + 1 - r);
        a = b;
        ++b;
        ua = ub;
      } else {
        // The knot vector ends with ub repeated newDegree+1 times, matching the clamped start.
        for (i = 0; i <= newDegree; ++i) {
          newKnots[kind + i] = ub;
        }
      }
    }
    // cind is the number of points stored, and the knots are trimmed to cind + newDegree + 1 to
    // match.
    n = cind;
    ControlPolygon<P, MP, D, PE, DE> newPolygon = new ImmutableControlPolygon<>(pointAccess, n, Types.view(Types.asList(resultPoints), pointAccess::toElement));
    KnotVector nextKnots = new KnotVector(newDegree, knotVector.getPeriod(), Arrays.copyOf(newKnots, n + newDegree + 1));
    return new ConcreteNurbsCurve<>(nextKnots, newPolygon, false);
  }

  /**
   * Transforms projective points and derivatives into Euclidean space.<br>
   * No check is made if {@code pd} is rational
   * according to {@code access}.
   *
   * @param pd the projective points and derivatives
   * @param access the {@link PointAccess}
   * @param <P> the type annotating projective points
   * @param <MP> the type annotating mutable projective points
   * @param <D> the type annotating projective derivatives
   * @param <PE> the type annotating Euclidean points
   * @param <DE> the type annotating Euclidean derivatives
   * @return the Euclidean point and derivative coordinates
   */
  @NotNull
  static <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates>
  PointAndDerivatives<PE, DE> euclidize(@NotNull PointAndDerivatives<P, D> pd, @NotNull PointAccess<P, MP, D, PE, DE> access) {
    // The point is projected directly. Its derivatives cannot be projected that way for rational
    // curves, because the weight varies with u.
    final PointAndDerivatives<PE, DE> result = new PointAndDerivatives<>(pd.getU(), access.projectPoint(pd.point), pd.derivatives.size());
    // For rational curves, the Euclidean derivatives follow from the homogeneous derivatives A(k)
    // and the weight derivatives w(k): C(k) = (A(k) − Σ_{j=1..k} binom(k,j)·w(j)·C(k−j)) / w. Each
    // step needs all lower ones, so k must run upward and each result is appended before the next.
    if (access.isRational()) {
      final Indexable<Coordinate> nonWCoords = access.getNonRationalCoordinates();
      MP ck = access.makeMutablePoint();
      final int n = pd.getNumCoordinates();
      // A zero weight at the point makes this factor infinite, and the derivatives become infinite
      // or NaN.
      final double invWeight = 1.0 / pd.point.get(Coordinate.W);
      for (int k = 1; k < n; ++k) {
        ck.setFrom(pd.getCoordinates(k));
        for (int j = 1; j <= k; ++j) {
          final double weight = pd.getCoordinates(j).get(Coordinate.W);
          // Skipping a zero weight derivative only saves work, since that term would be zero.
          if (weight != 0) {
            MutableCoordinates.multSubtract(nonWCoords, ck, weight * KnotVector.BINOMINAL_COEFFICIENTS[k][j], result.getCoordinates(k - j));
          }
        }
        MutableCoordinates.mult(nonWCoords, ck, invWeight);
        // A derivative is a direction, so its weight coordinate is cleared before conversion.
        ck.set(Coordinate.W, 0.0);
        result.derivatives.addDerivative(access.projectDerivative(access.toDerivative(ck)));
      }
    } else {
      // Without weights, the derivatives only need the type conversion.
      for (Coordinates coordinates : pd.derivatives) {
        //noinspection RedundantCast
        result.derivatives.addDerivative(access.projectDerivative((D)coordinates));
      }
    }
    return result;
  }


  /**
   * Creates a circular arc 2D NurbsCurve from an angle.
   * The arc will be placed at (0|0) without any rotation.
   *
   * @param angle the sweep angle (greater than 0)
   * @return the nurbs curve for the unit circular arc
   */
  @NotNull
  static ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> createUnitArc2D(@NotNull Angle angle) {
    final Angle a = angle.clamped(true);
    // d only selects the number of segments; the size and direction of each step come from
    // a.radians(). A whole multiple of 360 degrees is treated as a full circle.
    double d = Math.abs(a.degrees()) % 360.0;
    if (d == 0) {
      d = 360;
    }
    final int n;
    // Each segment spans at most 90 degrees, so a full circle takes four quadratic segments. A
    // single segment of 180 degrees would need a middle weight of cos(90°) = 0.
    if (d <= 90) {
      n = 1;
    } else if (d <= 180) {
      n = 2;
    } else if (d <= 270) {
      n = 3;
    } else {
      n = 4;
    }
    final double dTheta = a.radians() / n;
    final int m = 2 * n;
    // This is the weight of each segment's middle control point. The homogeneous coordinates (cos,
    // sin, weight) place that point at (cos/weight, sin/weight), where the tangents at both
    // segment ends meet. For a quarter circle the weight is about 0.7071 and the point is (1, 1).
    final double weight = Math.cos(0.5 * dTheta);
    final ImmutableHomCoords2D start = new ImmutableHomCoords2D(1, 0, 1);
    // The polygon has m + 1 control points: the start, then a middle point and an end point per
    // segment.
    RationalControlPolygon2D poly = new RationalControlPolygon2D(m + 1);
    poly.set(0, start);

    {
      int i = 0;
      for (int k = 1; k <= n; ++k) {
        final double angle2 = (k - 0.5) * dTheta;
        final ImmutableHomCoords2D midPoint = new ImmutableHomCoords2D(Math.cos(angle2), Math.sin(angle2), weight);
        poly.set(++i, midPoint);
        final double angle3 = k * dTheta;
        final ImmutableHomCoords2D endPoint = new ImmutableHomCoords2D(Math.cos(angle3), Math.sin(angle3), 1.0);
        poly.set(++i, endPoint);
      }
    }
    // The quadratic knot vector has m + 4 entries: three leading zeros from the array default,
    // three trailing ones, and each segment boundary k/n doubled. Two segments give [0, 0, 0, 0.5,
    // 0.5, 1, 1, 1], and one segment gives [0, 0, 0, 1, 1, 1]. Doubled interior knots make each
    // segment a rational Bezier that passes through the shared end point.
    final double[] knots = new double[m + 1 + 3];
    final double g = 1.0 / n;
    Arrays.fill(knots, m + 1, knots.length, 1.0);
    for (int i = 3; i < m + 1; ++i) {
      // (i − 3) / 2 is integer division, so each pair of consecutive i shares one knot value.
      knots[i] = g * ((i - 3) / 2 + 1);
    }
    return new ConcreteNurbsCurve<>(new KnotVector(2, Interval.ZERO_ONE, knots), poly);
  }

  /**
   * Creates a 2D elliptical arc NurbsCurve from an angle.
   *
   * @param center the center
   * @param hAxis the horizontal axis vector
   * @param vAxis the vertical axis vector
   * @param rotation the rotation for the elliptical arc
   * @param angle the sweep angle (greater than 0)
   * @return the nurbs curve for the elliptical arc
   */
  @NotNull
  static ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> createEllipticalArc2D(@NotNull IPoint2D center, @NotNull IVector2D hAxis, @NotNull IVector2D vAxis, @NotNull Angle rotation, @NotNull Angle angle) {
    final ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> unitArc = createUnitArc2D(angle);
    // The columns map unit x to hAxis, unit y to vAxis and the origin to center. A unit circle
    // point (cos, sin) therefore lands on center + cos·hAxis + sin·vAxis.
    final Matrix3X2 mTransformation = new Matrix3X2(hAxis.getX(), vAxis.getX(), center.getX(),
                                                    hAxis.getY(), vAxis.getY(), center.getY());
    Transformation2D transformation = mTransformation.mult(TrafoUtil.createRotation2D(rotation));
    return unitArc.transformed(transformation);
  }

  /**
   * Creates a circular arc 2D NurbsCurve from an angle.
   *
   * @param center the center
   * @param radius the radius
   * @param startAngle the start angle
   * @param angle the sweep angle (greater than 0)
   * @return the nurbs curve for the circular arc
   */
  @NotNull
  static ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> createCircularArc2D(@NotNull IPoint2D center, double radius, @NotNull Angle startAngle, @NotNull Angle angle) {
    // Both axes have length radius, so the ellipse is a circle whose arc starts at startAngle.
    return createEllipticalArc2D(center,
                                 new ImmutableVector2D(radius * startAngle.cos(), radius * startAngle.sin()),
                                 new ImmutableVector2D(-radius * startAngle.sin(), radius * startAngle.cos()),
                                 Angle.ZERO_DEGREES,
                                 angle);
  }

  /**
   * Creates a circular arc 3D NurbsCurve from an angle.
   *
   * @param center the center
   * @param hAxis the horizontal axis (x-axis) vector
   * @param vAxis the vertical axis (y-axis) vector
   * @param radius the radius
   * @param rotation the rotation of the circular arc around its normal
   * @param angle the sweep angle (greater than 0)
   * @return the nurbs curve for the circular arc
   */
  @NotNull
  static ConcreteNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> createCircularArc3D(@NotNull IPoint3D center, @NotNull IVector3D hAxis, @NotNull IVector3D vAxis, double radius, @NotNull Angle rotation, @NotNull Angle angle) {
    ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> curve = NurbsCurve.createEllipticalArc2D(
        IPoint2D.ZERO,
        new ImmutableVector2D(radius, 0.0),
        new ImmutableVector2D(0.0, radius),
        Angle.ZERO_DEGREES,
        angle);
    // Only the directions of hAxis and vAxis are used here; the size comes from radius.
    // Non-perpendicular axes are only logged, not rejected, and are then used as the frame as they
    // are.
    final IVector3D xAxis = hAxis.getNormalized();
    final IVector3D yAxis = vAxis.getNormalized();
    if (Math.abs(xAxis.mult(yAxis)) > 1e-8) {
      Debug.warn("createCircularArcs3D() called with non-perpendicular x and y!");
    }
    final IVector3D zAxis = xAxis.cross(yAxis).getNormalized();
    final Transformation3D m3 = Transformation3D.createTranslation(center).mult(Matrix3X3.fromColumns(xAxis, yAxis, zAxis)).mult(Transformation3D.createZRotation(rotation));
    RationalControlPolygon3D cp3 = new RationalControlPolygon3D(
        Types.map(
            new ArrayList<>(curve.controlPolygon.size()),
            curve.controlPolygon,
            m3::mult)
    );
    // The knot vector is reused unchanged, since mapping control points leaves parameter values as
    // they are.
    return new ConcreteNurbsCurve<>(curve.knotVector, cp3);
  }

  /**
   * Creates a 3D elliptical arc NurbsCurve from an angle.
   *
   * @param center the center
   * @param hAxis the horizontal axis vector
   * @param vAxis the vertical axis vector
   * @param rotation the rotation for the elliptical arc
   * @param angle the sweep angle (greater than 0)
   * @return the nurbs curve for the elliptical arc
   */
  @NotNull
  static ConcreteNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> createEllipticalArc3D(@NotNull IPoint3D center, @NotNull IVector3D hAxis, @NotNull IVector3D vAxis, @NotNull Angle rotation, @NotNull Angle angle) {
    ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> curve = NurbsCurve.createEllipticalArc2D(
        IPoint2D.ZERO,
        new ImmutableVector2D(1.0, 0.0),
        new ImmutableVector2D(0.0, 1.0),
        rotation,
        angle);
    if (Math.abs(hAxis.getNormalized().mult(vAxis.getNormalized())) > 1e-8) {
      Debug.warn("createCircularArcs3D() called with non-perpendicular x and y!");
    }
    // Unlike the circular variant, hAxis and vAxis enter the matrix unnormalized, so their lengths
    // become the semi-axes; only the normal is normalized. The rotation is applied to the unit arc
    // in 2D before the mapping.
    final IVector3D zAxis = hAxis.cross(vAxis).getNormalized();
    final Transformation3D m3 = TrafoUtil.createTranslation3D(center).mult(new Matrix3X3(hAxis.getX(), vAxis.getX(), zAxis.getX(),
                                                                                         hAxis.getY(), vAxis.getY(), zAxis.getY(),
                                                                                         hAxis.getZ(), vAxis.getZ(), zAxis.getZ()));
    RationalControlPolygon3D cp3 = new RationalControlPolygon3D(
        Types.map(
            new ArrayList<>(curve.controlPolygon.size()),
            curve.controlPolygon,
            m3::mult)
    );
    return new ConcreteNurbsCurve<>(curve.knotVector, cp3);
  }

  /**
   * Creates a 2D linear NurbsCurve.
   *
   * @param start the start point
   * @param end the end point
   * @return the nurbs line
   */
  @NotNull
  static ConcreteNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> createLine2D(@NotNull IPoint2D start, @NotNull IPoint2D end) {
    return new ConcreteNurbsCurve<>(KnotVector.LINEAR_0_1, new NonRationalControlPolygon2D(start, end));
  }

  /**
   * Creates a 3D linear NurbsCurve.
   *
   * @param start the start point
   * @param end the end point
   * @return the nurbs line
   */
  @NotNull
  static ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> createLine3D(@NotNull IPoint3D start, @NotNull IPoint3D end) {
    return new ConcreteNurbsCurve<>(KnotVector.LINEAR_0_1, new NonRationalControlPolygon3D(start, end));
  }

  /**
   * Creates a 2D linear NurbsCurve.
   *
   * @param seg1 all interpolation points (at least 2)
   * @return the nurbs line
   */
  @NotNull
  static ConcreteNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> createPolyline2D(@NotNull IPoint2D... seg1) {
    if (seg1.length < 2) {
      throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", seg1.length));
    }
    return new ConcreteNurbsCurve<>(KnotVector.linear(seg1.length), new NonRationalControlPolygon2D(seg1));
  }

  /**
   * Creates a 2D linear NurbsCurve.
   *
   * @param points all interpolation points
   * @return the nurbs line
   */
  @NotNull
  static ConcreteNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> createPolyline2D(@NotNull Collection<? extends IPoint2D> points) {
    if (points.size() < 2) {
      throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", points.size()));
    }
    return new ConcreteNurbsCurve<>(KnotVector.linear(points.size()), new NonRationalControlPolygon2D(points));
  }

  /**
   * Creates a 3D linear NurbsCurve.
   *
   * @param seg1 all interpolation points (at least 2)
   * @return the nurbs line
   */
  @NotNull
  static ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> createPolyline3D(@NotNull IPoint3D... seg1) {
    if (seg1.length < 2) {
      throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", seg1.length));
    }
    return new ConcreteNurbsCurve<>(KnotVector.linear(seg1.length), new NonRationalControlPolygon3D(seg1));
  }

  /**
   * Creates a 3D linear NurbsCurve.
   *
   * @param points all interpolation points
   * @return the nurbs line
   */
  @NotNull
  static ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> createPolyline3D(@NotNull Collection<? extends IPoint3D> points) {
    if (points.size() < 2) {
      throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", points.size()));
    }
    return new ConcreteNurbsCurve<>(KnotVector.linear(points.size()), new NonRationalControlPolygon3D(points));
  }

  /**
   * Creates a linear NurbsCurve for some point type.
   *
   * @param pointAccess the point access for the desired point type
   * @param start the start point
   * @param end the end point
   * @return the nurbs line
   */
  static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates, TPE extends Coordinates, TDE extends Coordinates>
  BasicNurbsCurve<TP, TMP, TD, TPE, TDE> createLine(@NotNull PointAccess<TP, TMP, TD, TPE, TDE> pointAccess, @NotNull TP start, @NotNull TP end) {
    return new ConcreteNurbsCurve<>(KnotVector.LINEAR_0_1, new ImmutableControlPolygon<>(pointAccess, start, end));
  }


  /**
   * Gets a Shape from a Nurbs Curve with 2D points.
   * The Shape created is merely a visual aid for use in Swing components etc.
   * <ul>
   *   <li>For rational curves, linear curves and degrees &gt; 3 the Shape will merely be a polyline.</li>
   *   <li>For cubic curves control points and knots are inserted so that the Bezier representation
   *       ({@code P'0, P'1, P'2, P'3} (and four times a knot {@code k*}) is reached. From this the cubic Bezier is build with
   *           {@code moveTo(P'0), curveTo(P'1, P'2, P'3)} moving {@code P'3} to {@code P'0} and repeat.</li>
   *   <li>For quadratic curves control points and knots are inserted so that the Bezier representation
   *       ({@code P'0, P'1, P'2} (and three times a knot {@code k*}) is reached. From this the quadratic Bezier is build with
   *           {@code moveTo(P'0), quadTo(P'1, P'2)} moving {@code P'2} to {@code P'0} and repeat.</li>
   * </ul>
   *
   * @param curve the NurbsCurve to render
   * @param accuracy the accuracy for the polyline approximation (if needed)
   * @return the Shape for either the Bezier curves or the approximated polyline
   */
  @NotNull
  static <TP extends Coordinates> Shape toShape(@NotNull NurbsCurve<TP, ?, ?, ?, ?> curve, @NotNull Accuracy accuracy) {
    final int degree = curve.getDegree();
     // A polyline is used where java.awt Shapes have no matching segment type: rational curves,
     // degree 1 and degrees above 3. A relative accuracy of 0.001 of the bounds diagonal applies
     // together with the given absolute accuracy.
     if (curve.getPointAccess().isRational() || degree == 1 || degree > 3) {
      return GeometryTool.createPolyline(Winding.EvenOdd, curve.calcFitPoints2D(accuracy, Accuracy.relative(0.001)));
     }
     final KnotVector knotVector = curve.getKnotVector();
     // The interior knots are taken from the original curve before the loop, because curve is
     // replaced by every insertion. The degree+1 end knots on each side are left out.
     double[] toInsert = Arrays.copyOfRange(knotVector.knots, degree + 1, knotVector.knots.length-degree-1);
     for (double k : toInsert) {
       //noinspection unchecked
       curve = curve.performKnotInsertion(k, degree);
     }

    final ControlPolygon<TP, ?, ?, ?, ?> controlPolygon = curve.getControlPolygon();
    final PointAccess<TP, ?, ?, ?, ?> pa = controlPolygon.getPointAccess();
    final int count= controlPolygon.size();
    final GeneralShape result = GeometryTool.createGeneralShape(Winding.NonZero);
    result.moveTo(pa.toPoint2D(controlPolygon.get(0)));
    // Each step consumes degree points after the shared end point of the previous segment. A cubic
    // polygon of 7 points gives curveTo(1, 2, 3) and curveTo(4, 5, 6). This needs count − 1 to be
    // a multiple of degree.
    for (int i = 1; i < count; i += degree) {
      switch (degree) {
        case 2:
          result.quadTo(pa.toPoint2D(controlPolygon.get(i)), pa.toPoint2D(controlPolygon.get(i+1)));
          break;
        case 3:
          result.curveTo(pa.toPoint2D(controlPolygon.get(i)), pa.toPoint2D(controlPolygon.get(i+1)), pa.toPoint2D(controlPolygon.get(i+2)));
          break;
      }
    }
    return result;
  }



  /**
   * A container class describing the point on a {@link NurbsCurve} and some of its derivatives.
   *
   * @param <P> the {@link de.torrino.trafo.Coordinates} type to contain the point coordinates
   * @param <D> the {@link de.torrino.trafo.Coordinates} type to contain the derivative coordinates
   */
  class PointAndDerivatives<P extends Coordinates, D extends Coordinates> {
    @NotNull final P point;
    final ControlPolygon.Derivatives<D> derivatives;

    private PointAndDerivatives(@NotNull PointAccess<P, ?, D, ?, ?> pointAccess, @NotNull PointAndDerivatives<P, D> pd, @NotNull Transformation3D trafo) {
      this.point = pointAccess.getTransformedPoint(trafo, pd.point);
      this.derivatives = pd.derivatives.transformed(pointAccess, trafo);
    }

    PointAndDerivatives(double u, @NotNull P point, int size) {
      this.point = point;
      this.derivatives = new ControlPolygon.Derivatives<>(u, size);
    }

    /**
     * The parameter value is kept in the derivatives container, not in a field of this class.
     */
    public double getU() {
      return derivatives.getParameterValue();
    }

    @NotNull
    public P getPoint() {
      return point;
    }

    /**
     * Gets the number of coordinates collected, i.e. the point plus its derivatives.
     *
     * @return the number of coordinates collected
     * @see #getCoordinates(int)
     */
    public int getNumCoordinates() {
      return derivatives.size() + 1;
    }

    /**
     * Gets the coordinates for the {@code i}<sup>th</sup> computed coordinates.
     *
     * @param i the index
     * @return the coordinates for the {@code i}<sup>th</sup> computed coordinates
     */
    @NotNull
    public Coordinates getCoordinates(int i) {
      // Index 0 is the point and index i ≥ 1 is the i-th derivative, while getDerivative(0)
      // already returns the first derivative.
      if (i == 0) {
        return point;
      } else {
        return derivatives.get(i - 1);
      }
    }
    @NotNull
    public List<D> getDerivatives() {
      return derivatives.getDerivatives();
    }

    /**
     * Gets the {@code i}<sup>th</sup> derivative.
     *
     * @param i the index (0-based!)
     * @return the {@code i}<sup>th</sup> derivative
     * @see #getNumCoordinates()
     */
    @NotNull
    public D getDerivative(int i) {
      return derivatives.get(i);
    }

    /**
     * Flags the computations as finished and adds an optional additional derivative to this container.
     *
     * @param additionalDerivative an additional derivative to be added
     */
    void finish(@NotNull D additionalDerivative) {
      derivatives.finish(additionalDerivative);
    }

    /**
     * Transforms the values from the 3D Transformation provided.
     *
     * @param pointAccess the point access for the point and derivative types
     * @param trafo the transformation
     * @return a new PointAndDerivatives with the transformation applied
     */
    @NotNull
    PointAndDerivatives<P, D> transformed(@NotNull PointAccess<P, ?, D, ?, ?> pointAccess, @NotNull Transformation3D trafo) {
      return new PointAndDerivatives<>(pointAccess, this, trafo);
    }
  }

  /**
   * Data class to describe a projection of a point onto a NURBS curve.
   *
   * @param <PE> the point type of calculated points
   * @param <DE> the derivative vector types
   */
  final class ProjectionInfo<PE extends Coordinates, DE extends Coordinates> implements Comparable<ProjectionInfo<PE, DE>> {
    @NotNull final PE target;
    final double u;
    @NotNull final PE position;
    @NotNull final DE delta;
    final double distanceSquared;
    @NotNull final DE derivative1;
    @NotNull final DE derivative2;

    /**
     * absCosine is |cos| of the angle between the tangent and the offset to the target. It is 0
     * where the offset is perpendicular to the curve, as at a closest point. A position equal to
     * the target, or a zero first derivative, makes it 0/0 = NaN.
     */
    final double absCosine;
    final double nextU;
    final double derivative1LenSquared;

    /**
     * Creates a new ProjectionInfo from already calculated values.
     *
     * @param pointAccess the point access for the Euclidean types
     * @param target the coordinates of the targeted point
     * @param u the parameter value
     * @param position the point on the curve at {@code u}
     * @param derivative1 the first derivative at {@code u}
     * @param derivative2 the second derivative at {@code u}
     * @param nextU the next parameter value
     */
    private <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> ProjectionInfo(@NotNull PointAccess<P, MP, D, PE, DE> pointAccess, @NotNull PE target, double u, @NotNull PE position, @NotNull DE derivative1, @NotNull DE derivative2, double nextU) {
      this.target = target;
      this.u = u;
      this.position = position;
      this.delta = pointAccess.deltaEuclid(position, target);
      this.distanceSquared = pointAccess.dotEuclid(delta, delta);
      this.derivative1 = derivative1;
      this.derivative2 = derivative2;
      this.derivative1LenSquared = pointAccess.dotEuclid(derivative1, derivative1);
      absCosine = Math.abs(pointAccess.dotEuclid(derivative1, delta)) / Math.sqrt(derivative1LenSquared * distanceSquared);
      this.nextU = nextU;
    }

    /**
     * Creates a new ProjectionInfo from the NurbsCurve and prerequisite initial values.
     *
     * @param nurbsCurve the NurbsCurve
     * @param target the coordinates of the targeted point
     * @param u the initial parameter value
     */
    <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> ProjectionInfo(@NotNull NurbsCurve<P, MP, D, PE, DE> nurbsCurve, @NotNull PE target, double u) {
      final PointAccess<P, MP, D, PE, DE> pointAccess = nurbsCurve.getPointAccess();
      // The Newton step needs the second derivative, so derivatives up to order 2 are computed and
      // converted to Euclidean space first.
      final PointAndDerivatives<PE, DE> pd = nurbsCurve.euclidize(nurbsCurve.calcDerivatives(u, 2));
      this.target = target;
      this.u = u;
      this.position = pd.getPoint();
      this.delta = pointAccess.deltaEuclid(position, target);
      this.distanceSquared = pointAccess.dotEuclid(delta, delta);
      this.derivative1 = pd.getDerivative(0);
      this.derivative2 = pd.getDerivative(1);
      this.derivative1LenSquared = pointAccess.dotEuclid(derivative1, derivative1);
      absCosine = Math.abs(pointAccess.dotEuclid(derivative1, delta)) / Math.sqrt(derivative1LenSquared * distanceSquared);
      // nextU is one Newton step for f(u) = C'(u)·delta, whose derivative is C''(u)·delta +
      // |C'(u)|² when delta is position minus target. A zero denominator gives an infinite or NaN
      // nextU.
      this.nextU = u - pointAccess.dotEuclid(derivative1, delta) / (pointAccess.dotEuclid(derivative2, delta) + derivative1LenSquared);
    }


    public double getU() {
      return u;
    }

    @NotNull
    public PE getPosition() {
      return position;
    }

    @NotNull
    public DE getDerivative1() {
      return derivative1;
    }

    @NotNull
    public DE getDerivative2() {
      return derivative2;
    }

    @Override
    public int compareTo(@NotNull ProjectionInfo<PE, DE> o) {
      // Only the squared distance is compared, so sorting puts the nearest candidate first. Equal
      // distances compare as 0 even for different u.
      return Double.compare(distanceSquared, o.distanceSquared);
    }

    /**
     * Creates a transformed clone of this projection info.
     *
     * @param pointAccess the {@link PointAccess} for the types to transform
     * @param trafo the transformation
     * @return a transformed clone of this projection info
     */
    @NotNull
    public ProjectionInfo<IPoint3D, IVector3D> transformed(@NotNull PointAccess<?, ?, ?, PE, DE> pointAccess, @NotNull Transformation3D trafo) {
      // u and nextU are carried over, not recomputed, because transforming geometry leaves
      // parameter values unchanged. The distance and absCosine are recomputed in the transformed
      // space.
      return new ProjectionInfo<>(
          PointAccess.NON_RATIONAL_3D,
          pointAccess.getTransformedEuclidPoint(trafo, target),
          u,
          pointAccess.getTransformedEuclidPoint(trafo, position),
          pointAccess.getTransformedEuclidVector(trafo, derivative1),
          pointAccess.getTransformedEuclidVector(trafo, derivative2),
          nextU
      );
    }

    /**
     * Creates a transformed clone of this projection info.
     *
     * @param pointAccess the {@link PointAccess} for the types to transform
     * @param trafo the transformation
     * @return a transformed clone of this projection info
     */
    @NotNull
    public ProjectionInfo<IPoint2D, IVector2D> transformed(@NotNull PointAccess<?, ?, ?, PE, DE> pointAccess, @NotNull Transformation2D trafo) {
      // The 2D transformation runs through its 3D form, and every result is reduced back to 2D.
      final Transformation3D trafo3D = trafo.as3D();
      return new ProjectionInfo<>(
          PointAccess.NON_RATIONAL_2D,
          pointAccess.getTransformedEuclidPoint(trafo3D, target).as2D(),
          u,
          pointAccess.getTransformedEuclidPoint(trafo3D, position).as2D(),
          pointAccess.getTransformedEuclidVector(trafo3D, derivative1).as2D(),
          pointAccess.getTransformedEuclidVector(trafo3D, derivative2).as2D(),
          nextU
      );
    }
  }
}
