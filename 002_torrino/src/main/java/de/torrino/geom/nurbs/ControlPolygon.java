package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.MutableDoubleIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.generics.function.Function5;
import de.torrino.generics.mda.TwoDimensionalDoubleReadAccess;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.geom.param.ParametricLinePoint;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Common control polygon definition.
 * <p/>
 * This is an immutable point sequence. The point type may be a {@link Coordinates} instance with as few as
 * possible additional data (such as a color attribute, ...), since these points are usually processed in large
 * numbers.
 */
public interface ControlPolygon<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates,
    PE extends Coordinates, DE extends Coordinates> extends Indexable<P>
{
  /**
   * Relative distance between two neighbouring knots that is accepted as equality.
   */
  double RELATIVE_KNOT_EQUALITY_EPSILON = 1.0e-8;

  /**
   * If true, the forward differences algorithm is tested against a direct calculation.
   */
  boolean FWD_DIFF_CHECK = Utility.getBooleanParameter("fwd.diff.check", false);

  /**
   * XML root element tag.
   */
  public static final String XML_TAG_CONTROL_POLYGON = "ctrlpoly";
  /**
   * XML attribute access type.
   */
  public static final String XML_ATTR_POINT_ACCESS = "access";
  /**
   * XML attribute number of points.
   */
  public static final String XML_ATTR_NUM_POINTS = "points";

  /**
   * Returns the point access implementation for this instance.
   *
   * @return access instance, never null
   */
  @NotNull
  PointAccess<P, MP, D, PE, DE> getPointAccess();

  /**
   * Creates a copy of this polygon. The content is identical, but there is no reference chain between the original
   * and the copy.
   *
   * @return copy instance, never null
   */
  @NotNull
  ControlPolygon<P, MP, D, PE, DE> copy();

  /**
   * Converts this control polygon to its "homogeneous-projected" equivalent in three-dimensional space.
   *
   * @return a set of homogeneous coordinates for this instance, never null
   */
  @NotNull
  default RationalControlPolygon3D toRational3D()
  {
    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    return new RationalControlPolygon3D(Types.map(new ArrayList<IHomCoords3D>(size()), this, pointAccess::toHom3D));
  }

  /**
   * Gives a view on a part of this control polygon.
   *
   * @param startIndex start index (including)
   * @param endIndex   end index (excluding)
   * @return the requested sub set
   */
  @Override
  @NotNull
  default ControlPolygon<P, MP, D, PE, DE> subSet(int startIndex, int endIndex)
  {
    return new ImmutableControlPolygon<>(getPointAccess(), Indexable.super.subSet(startIndex, endIndex));
  }

  /**
   * Creates a mutable instance of this interface with the specified size.
   *
   * @param count the points count
   * @return the mutable control polygon
   */
  @NotNull
  default MutableControlPolygon<P, MP, D, PE, DE> createMutable(int count)
  {
    return new MutableControlPolygon<>(getPointAccess(), getPointAccess().makePointList(count));
  }

  /**
   * Creates a new instance of this interface from the given (array of) points.
   *
   * @param pointArray point array
   * @return the new control polygon
   */
  @NotNull
  default ControlPolygon<P, MP, D, PE, DE> create(@NotNull final MP[] pointArray)
  {
    return new ImmutableControlPolygon<>(getPointAccess(), Types.map(pointArray, getPointAccess()::toElement));
  }

  /**
   * Creates a new instance of this interface from the given collection of points.
   *
   * @param collection point collection
   * @return the new control polygon
   */
  @NotNull
  default ControlPolygon<P, MP, D, PE, DE> create(@NotNull final Collection<MP> collection)
  {
    return new ImmutableControlPolygon<>(getPointAccess(), collection.size(),
                                         Types.view(collection, getPointAccess()::toElement));
  }

  /**
   * Adds all points to the given 2D bounds.
   * <p/>
   * This control polygon may also be {@code RationalControlPolygon2D}. Therefore, the {@code addToBounds} of the
   * {@link PointAccess} implementation is used.
   *
   * @param bounds 2D bounding box
   */
  default void addBounds(@NotNull VariableBounds2D bounds)
  {
    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    forEach(p -> pointAccess.addToBounds(bounds, p));
  }

  /**
   * Adds all points to the given 2D bounds, after transforming them with the given 2D coordinate transformation.
   * <p/>
   * This control polygon may also be {@code RationalControlPolygon2D}. Therefore, the {@code addToBounds} of the
   * {@link PointAccess} implementation is used.
   *
   * @param bounds 2D bounding box
   * @param trafo  2D coordinate transformation applied to the points before adding them
   */
  default void addBounds(@NotNull VariableBounds2D bounds, @NotNull Transformation2D trafo)
  {
    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    forEach(p -> pointAccess.addToBounds(bounds, pointAccess.getTransformedPoint(trafo, p)));
  }

  /**
   * Adds all points to the given 3D bounds.
   * <p/>
   * This control polygon may also be {@code RationalControlPolygon3D}. Therefore, the {@code addToBounds} of the
   * {@link PointAccess} implementation is used.
   *
   * @param bounds 3D bounding box
   */
  default void addBounds(@NotNull VariableBounds3D bounds)
  {
    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    forEach(p -> pointAccess.addToBounds(bounds, p));
  }

  /**
   * Adds all points to the given 3D bounds, after transforming them with the given 3D coordinate transformation.
   * <p/>
   * This control polygon may also be {@code RationalControlPolygon3D}. Therefore, the {@code addToBounds} of the
   * {@link PointAccess} implementation is used.
   *
   * @param bounds 3D bounding box
   * @param trafo  3D coordinate transformation applied to the points before adding them
   */
  default void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo)
  {
    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    forEach(p -> pointAccess.addToBounds(bounds, pointAccess.getTransformedPoint(trafo, p)));
  }

  /**
   * Returns the three dimensional (R³) bounds of this control polygon.
   */
  @NotNull
  default Bounds3D getBounds3D()
  {
    BoundingBox3D bbox = new BoundingBox3D();
    addBounds(bbox);
    return bbox;
  }

  /**
   * Returns if the points of this polygon are rational points.
   */
  default boolean isRational()
  {
    return getPointAccess().isRational();
  }

  /**
   * Returns a mutable version of a point of this control polygon.
   *
   * @param index element index
   * @return the mutable coordinates instance
   */
  @NotNull
  default MP getMutable(int index)
  {
    return getPointAccess().toMutable(get(index));
  }

  /**
   * Evaluates a point on a B-Spline curve defined by this control polygon and a knot vector.
   *
   * @param u          parameter
   * @param knotVector knot vector to use
   * @return the point
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon
   */
  @NotNull
  default P calcPoint(double u, @NotNull KnotVector knotVector)
  {
    knotVector.checkMatch(this);
    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();

    u = knotVector.normalizeParameter(u);
    int uspan = knotVector.findSpan(u);
    int degree = knotVector.getDegree();

    double[] nn = knotVector.evalBasisFunctions(uspan, u);

    @SuppressWarnings("rawtypes") Indexable vals = pointAccess.getAllCoordinates();
    MP point = pointAccess.makeMutablePoint();
    for (int j = nn.length - 1; j >= 0; --j)
    {
      MutableCoordinates.multAdd(vals, point,
                                 nn[j],
                                 get(uspan - degree + j));
    }

    return pointAccess.toElement(point);
  }

  /**
   * Creates a list of fit points for the specified knot vector.
   * <p/>
   * This knot vector has to fit to this control polygon.
   *
   * @param knotVector parameter knot (fit) vector
   * @param accuracy   fit point accuracy information
   * @return list of fit points
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon
   */
  @NotNull
  default List<P> createFitPoints(@NotNull KnotVector knotVector, @NotNull FitAccuracy accuracy)
  {
    return createFitPoints(knotVector, knotVector.getMinParameterValue(), knotVector.getMaxParameterValue(), accuracy);
  }

  /**
   * Creates a list of fit points for a knot vector in the specified range.
   * <p/>
   * This knot vector has to fit to this control polygon.
   *
   * @param knotVector the knot vector
   * @param u1         start u value
   * @param u2         end u value
   * @param accuracy   fit point accuracy information
   * @return list of fit points
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon, or {@code u1 > u2} or
   *                                  {@code u1/u2} are outside of {@link KnotVector#getParameterInterval() getParameterInterval()}
   */
  @NotNull
  default List<P> createFitPoints(@NotNull KnotVector knotVector,
                                  double u1, double u2,
                                  @NotNull FitAccuracy accuracy)
  {
    return createFitPoints(accuracy.isFast() && accuracy.getPointsPerSegment() > knotVector.getDegree()
                           ? CurveFitAlgorithm.Hybrid : CurveFitAlgorithm.Direct,
                           knotVector, u1, u2, accuracy);
  }

  /**
   * Creates a list of fit points for the specified knot vector in the specified range.
   *
   * @param fitVector            knotVector for calculating sample points
   * @param u1                   interval start parameter
   * @param u2                   interval end parameter
   * @param additionalParameters list of additional parameter values for fit points which are always added to the
   *                             result even if accuracy bounds are not exceeded; has to be sorted ascending!
   * @param accuracy             fit point accuracy information
   * @return list of fit points
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon, or {@code u1 > u2}
   */
  @NotNull
  default List<P> createFitPoints(@NotNull KnotVector fitVector,
                                  double u1, double u2,
                                  @NotNull DoubleIndexable additionalParameters,
                                  @NotNull FitAccuracy accuracy)
  {
    return createFitPoints(CurveFitAlgorithm.Hybrid, fitVector, u1, u2, additionalParameters, accuracy);
  }

  @NotNull
  default List<P> createFitPoints(@NotNull CurveFitAlgorithm algorithm,
                                  @NotNull KnotVector knotVector,
                                  double u1, double u2,
                                  @NotNull FitAccuracy accuracy)
  {
    switch (algorithm)
    {
      case Direct:
        return createFitPoints(knotVector, u1, u2, accuracy,
                               p -> p,
                               this::calcFitPointsRecursively);

      case ForwardDifferences:
        return createFitPoints(knotVector, u1, u2, accuracy,
                               p -> p,
                               this::calcFitPointsForwardDifferenceAdaptively);

      case Adaptively:
        return createFitPoints(knotVector, u1, u2, accuracy,
                               p -> p,
                               this::calcFitPointsAdaptively);

      case Hybrid:
        return createFitPoints(knotVector, u1, u2, accuracy,
                               p -> p,
                               this::calcFitPointsHybrid);
    }
    throw new IllegalArgumentException("Unsupported algorithm: " + algorithm);
  }

  @NotNull
  default Iterable<ParametricLinePoint<P>> viewParamFitPoints(@NotNull CurveFitAlgorithm algorithm,
                                                              @NotNull KnotVector knotVector,
                                                              double u1, double u2,
                                                              @NotNull FitAccuracy accuracy)
  {
    switch (algorithm)
    {
      case Direct:
        return viewParamFitPoints(knotVector, u1, u2, accuracy,
                                  this::calcFitPointsRecursively);

      case ForwardDifferences:
        return viewParamFitPoints(knotVector, u1, u2, accuracy,
                                  this::calcFitPointsForwardDifferenceAdaptively);

      case Adaptively:
        return viewParamFitPoints(knotVector, u1, u2, accuracy,
                                  this::calcFitPointsAdaptively);

      case Hybrid:
        return viewParamFitPoints(knotVector, u1, u2, accuracy,
                                  this::calcFitPointsHybrid);
    }
    throw new IllegalArgumentException("Unsupported algorithm: " + algorithm);
  }

  @NotNull
  default Indexable<ParametricLinePoint<P>> calcParamFitPoints(@NotNull CurveFitAlgorithm algorithm,
                                                               @NotNull KnotVector knotVector,
                                                               double u1, double u2,
                                                               @NotNull FitAccuracy accuracy)
  {
    List<ParametricLinePoint<P>> result = new ArrayList<>();
    viewParamFitPoints(algorithm, knotVector, u1, u2, accuracy).forEach(result::add);
    return Indexable.viewList(result);
  }

  @NotNull
  default List<P> createFitPoints(@NotNull CurveFitAlgorithm algorithm,
                                  @NotNull KnotVector fitVector,
                                  double u1, double u2,
                                  @NotNull DoubleIndexable additionalParameters,
                                  @Nullable FitAccuracy accuracy)
  {
    if (accuracy == null)
    {
      return createFitPoints(fitVector, additionalParameters, p -> p);
    }

    switch (algorithm)
    {
      case Direct:
        return createFitPoints(fitVector, u1, u2, additionalParameters, accuracy,
                               p -> p,
                               this::calcFitPointsRecursively);

      case ForwardDifferences:
        return createFitPoints(fitVector, u1, u2, additionalParameters, accuracy,
                               p -> p,
                               this::calcFitPointsForwardDifferenceAdaptively);

      case Adaptively:
        return createFitPoints(fitVector, u1, u2, additionalParameters, accuracy,
                               p -> p,
                               this::calcFitPointsAdaptively);

      case Hybrid:
        return createFitPoints(fitVector, u1, u2, additionalParameters, accuracy,
                               p -> p,
                               this::calcFitPointsHybrid);
    }
    throw new IllegalArgumentException("Unsupported algorithm: " + algorithm);
  }

  /**
   * Creates a list of fit points for the specified knot vector and the specified parameter values. The points
   * are calculated with normal {@link #calcPoint(double, KnotVector)}.
   * <p/>
   * This knot vector has to fit to this control polygon.
   *
   * @param knotVector knotVector for calculating sample points
   * @param parameters parameter values of fit points
   * @param converter  converter applied to each calculated point
   * @return list of fit points
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon
   */
  @NotNull
  default <R> List<R> createFitPoints(@NotNull KnotVector knotVector,
                                      @NotNull DoubleIndexable parameters,
                                      @NotNull Function1<? extends R, ? super P> converter)
  {
    List<R> result = new ArrayList<>(parameters.size());

    for (PrimitiveIterator.OfDouble iterator = parameters.doubleIterator(); iterator.hasNext(); )
    {
      P point = calcPoint(iterator.nextDouble(), knotVector);
      result.add(converter.apply(point));
    }

    return result;
  }

  /**
   * Creates a list of 3D fit points for the specified knot vector and the specified parameter values.
   * <p/>
   * This knot vector has to fit to this control polygon.
   *
   * @param knotVector knotVector for calculating sample points
   * @param parameters parameter values of fit points
   * @return list of 3D fit points
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon
   */
  @NotNull
  default List<IPoint3D> createFitPoints3D(@NotNull KnotVector knotVector,
                                           @NotNull DoubleIndexable parameters)
  {
    return createFitPoints(knotVector, parameters, getPointAccess()::toPoint3D);
  }

  /**
   * Creates a list of 2D fit points for the specified knot vector and the specified parameter values.
   * <p/>
   * This knot vector has to fit to this control polygon.
   *
   * @param knotVector knotVector for calculating sample points
   * @param parameters parameter values of fit points
   * @return list of 2D fit points
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon
   */
  @NotNull
  default List<IPoint2D> createFitPoints2D(@NotNull KnotVector knotVector,
                                           @NotNull DoubleIndexable parameters)
  {
    return createFitPoints(knotVector, parameters, getPointAccess()::toPoint2D);
  }

  /**
   * Creates a list of fit points in the specified range.
   * <p/>
   * This knot vector has to fit to this control polygon.
   *
   * @param knotVector        knot vector
   * @param u1                interval start parameter
   * @param u2                interval end parameter
   * @param accuracy          fit point accuracy information
   * @param converterFunction function for converting the point type to another type
   * @param algorithm         algorithm for fit point creation
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon, or {@code u1 > u2} or
   *                                  {@code u1/u2} are outside of {@link KnotVector#getParameterInterval() getParameterInterval()}
   */
  @NotNull
  default <R> List<R> createFitPoints(@NotNull KnotVector knotVector,
                                      double u1,
                                      double u2,
                                      @NotNull FitAccuracy accuracy,
                                      @NotNull Function1<? extends R, ? super P> converterFunction,
                                      @NotNull Function5<LinkedPoint<P>, KnotVector, Double, Double, Double, Double> algorithm)
  {
    ArrayList<R> result = new ArrayList<>();
    viewParamFitPoints(knotVector, u1, u2, accuracy, algorithm)
        .forEach(fitPoint -> result.add(converterFunction.apply(fitPoint.getPoint())));
    result.trimToSize();
    return result;
  }

  @NotNull
  default Iterable<ParametricLinePoint<P>> viewParamFitPoints(@NotNull KnotVector knotVector,
                                                              double u1,
                                                              double u2,
                                                              @NotNull FitAccuracy accuracy,
                                                              @NotNull Function5<LinkedPoint<P>, KnotVector, Double, Double, Double, Double> algorithm)
  {
    knotVector.checkMatch(this);
    final boolean isForward = u2 > u1;
    if (knotVector.isPeriodic())
    {
      // In the periodic case, we may get a reversed or (partially) doubled interval
      // due to mapping the original one into the parameter interval.
      Interval mappedInterval = Interval.create(u1, u2).periodicMap1(Objects.requireNonNull(knotVector.getPeriod()));
      u1 = mappedInterval.getStart();
      u2 = mappedInterval.getEnd();
      int span1 = knotVector.findSpan(u1);
      int span2 = knotVector.findSpan(u2);
      // For periodic vectors, a start and end that land in the same or adjacent span and lie
      // within a relative epsilon of each other mean a full turn that collapsed through mapping,
      // so the whole parameter range is used instead of a single point.
      if (Math.abs(span2 - span1) <= 1 && Math.abs(u2 - u1) <= RELATIVE_KNOT_EQUALITY_EPSILON * Math.max(knotVector.getSpanRange(span1), knotVector.getSpanRange(span2)))
      {
        // Special case: take the complete parameter range for this
        u1 = knotVector.getMinParameterValue();
        u2 = knotVector.getMaxParameterValue();
      }
      // After periodic mapping the interval may wrap past the end; it is split into [u1, max] and
      // [min, u2], and the two results are concatenated in that order so the parameters stay in
      // curve order.
      if (u2 < u1)
      {
        Iterable<ParametricLinePoint<P>> it1 = viewParamFitPoints(knotVector, u1, knotVector.getMaxParameterValue(), accuracy, algorithm);
        Iterable<ParametricLinePoint<P>> it2 = viewParamFitPoints(knotVector, knotVector.getMinParameterValue(), u2, accuracy, algorithm);
        return Types.concat(it1, it2);
      }
      else if (Math.abs(u2 - u1) < 1e-12 * knotVector.getParameterRange() && isForward)
      {
        // This is the special case of using the complete interval which collapsed because of the mapping
        u1 = knotVector.getMinParameterValue();
        u2 = knotVector.getMaxParameterValue();
      }
    }
    else
    {
      if (!knotVector.isInRange(u1)) throw new IllegalArgumentException(String.format("startU=%s outside range %s!", u1, knotVector.getParameterInterval()));
      if (!knotVector.isInRange(u2)) throw new IllegalArgumentException(String.format("endU=%s outside range %s!", u2, knotVector.getParameterInterval()));
    }
    // Here, u1 and u2 are mapped in parameter range!

    if (u1 > u2) throw new IllegalArgumentException("startU has to be smaller than endU!");
    // An interval of length zero gives exactly one point and skips all fitting algorithms.
    if (u1 == u2) return Types.cast(new KnotVector.SingleLinkedPoint<>(u1, calcPoint(u1, knotVector)));

    int degree = knotVector.getDegree();
    // A degree 1 curve is a polyline, so its fit points are the knot-aligned control points plus
    // the interpolated ends. No accuracy is needed here.
    if (degree == 1)
    {
      // Easy case - just take the linear parts

      double[] knots = knotVector.knots;
      int i1 = Arrays.binarySearch(knots, knotVector.normalizeParameter(u1));
      int i2 = Arrays.binarySearch(knots, knotVector.normalizeParameter(u2));
      LinkedPoint<P> result;
      // A negative binarySearch result means u1 lies between knots. Its insertion point, -i1-1, is
      // the first knot after u1, and u1 itself is evaluated directly.
      if (i1 < 0)
      {
        result = new KnotVector.SingleLinkedPoint<>(u1, calcPoint(u1, knotVector));
        i1 = -i1 - 1;
      }
      else if (i1 == 0)
      {
        // A start on the very first knot begins at control point 0. The next knot to add is at
        // index 2, because knot 1 maps to the same point.
        i1 = 1; // First linear segment.
        result = new KnotVector.SingleLinkedPoint<>(u1, get(0));
        ++i1;
      }
      else
      {
        // u1 lies exactly on knot i1, so control point i1-1 is the curve point there. Control
        // point i-1 belongs to knot i in this loop.
        result = new KnotVector.SingleLinkedPoint<>(u1, get(i1 - 1));
        ++i1;
      }

      // If u2 lies on a knot, the loop includes it (i2+1). Otherwise it stops before the insertion
      // point, and u2 is evaluated directly afterwards.
      int i2End = i2 < 0 ? (-i2 - 1) : i2 + 1;
      LinkedPoint<P> last = result;
      for (int i = i1; i < i2End; ++i)
      {
        last = last.insertAfter(knots[i], get(i - 1));
      }
      if (i2 < 0)
      {
        last.insertAfter(u2, calcPoint(u2, knotVector));
      }

      return Types.view(result, p -> p);
    }

    if (accuracy.isFast())
    {
      final int pointsPerSegment = accuracy.getPointsPerSegment();
      final double[] validSpans = knotVector.getValidKnotSpansBetween(u1, u2);

      LinkedPoint<P> first = null;
      LinkedPoint<P> last = null;

      // Forward differences only pay off when enough points per segment offset their setup cost
      // for this degree and number of coordinates. Otherwise each point is evaluated directly.
      if (!ForwardDifference.isForwardDiffFaster(degree, getPointAccess().getNumberOfCoordinates(), pointsPerSegment))
      {
        for (int i = 1; i < validSpans.length; ++i)
        {
          double a1 = validSpans[i - 1];
          double a = validSpans[i];

          double intervalLength = a - a1;
          double step = intervalLength / pointsPerSegment;

          // Each span adds its start point but not its end, so shared span borders appear only
          // once.
          for (int j = 0; j < pointsPerSegment; ++j)
          {
            double uValue = a1 + j * step;
            if (first == null)
            {
              first = new KnotVector.SingleLinkedPoint<>(uValue, calcPoint(uValue, knotVector));
              last = first;
            }
            else
            {
              last = last.insertAfter(uValue, calcPoint(uValue, knotVector));
            }
          }
        }
      }
      else
      {
        for (int i = 1; i < validSpans.length; ++i)
        {
          final double a1 = validSpans[i - 1];
          final double a = validSpans[i];
          final double step = (a - a1) / pointsPerSegment;
          final ForwardDifference<P, MP> forward = ForwardDifference.createFrom(knotVector, this, a1, step);
          assert forward != null;
          // Forward steps accumulate rounding error in the parameter. Comparing against a limit
          // half a step before the last sample stops the loop reliably, without an exact float
          // match.
          final double maxU = a - 1.5 * step;

          if (first == null)
          {
            first = new KnotVector.SingleLinkedPoint<>(a1, forward.getCurrentPoint());
            last = first;
          }
          else
          {
            last = last.insertAfter(a1, forward.getCurrentPoint());
          }

          forward.forward();
          // The loop runs while the parameter is below a - 1.5*step. The trailing insert then adds
          // the last sample before the span end, so each span adds pointsPerSegment points. For
          // example, with 4 points per span over [0, 1], it adds 0, 0.25, 0.5 and 0.75.
          for (final double min = maxU; forward.getCurrentParameter() < min; forward.forward())
          {
            last = last.insertAfter(forward.getCurrentParameter(), forward.getCurrentPoint());
          }
          last = last.insertAfter(forward.getCurrentParameter(), forward.getCurrentPoint()); // endU point
        }
      }

      assert first != null;
      return Types.cast(first);
    }
    else
    {
      // recursive calculation

      // Distance ...
      final Accuracy fitAccuracy = accuracy.getFitAccuracy();
      assert fitAccuracy != null;
      double maxSquaredDistance = MathUtil.square(
                                                  fitAccuracy.isAbsolute() ?
                                                  fitAccuracy.getEpsilon() :
                                                  fitAccuracy.getEpsilon(getBounds3D().getRadius())
                                                 );
      // A tolerance of zero would never be reached, so it is raised to the smallest positive
      // double. Refinement then stops on exact matches.
      if (maxSquaredDistance == 0.0) maxSquaredDistance = Double.MIN_VALUE;

      // ... and knot distance
      double[] knots = knotVector.knots.clone();
      double minKnot = knots[degree];
      // The knots are rescaled so that the valid range [knots[degree], knots[len-degree-1]] maps
      // to [0, size-degree]. For example, 5 points with degree 2 and a valid range [2, 5] give f =
      // 3/3 = 1.
      double f = (size() - degree) / (knots[knots.length - degree - 1] - minKnot);
      double kMax = Double.NEGATIVE_INFINITY;
      // kMin starts at the largest possible spacing, so any smaller positive gap between
      // neighbouring mapped knots replaces it. Repeated knots (diff 0) are ignored.
      double kMin = size() - degree; // maximum possible
      // Map the knots
      for (int i = knots.length - 1; i >= 0; --i)
      {
        // Map to [0..size()-degree]
        knots[i] = f * (knots[i] - minKnot);
        // Check for minimal distance between knots
        if (kMax > 0.0)
        {
          double diff = kMax - knots[i];
          if (diff > 0.0 && diff < kMin) kMin = diff;
        }
        kMax = knots[i];
      }
      // The knot tolerance is relative to the smallest knot spacing, so finely spaced regions get
      // finer sampling.
      double maxKnotDistance = accuracy.getKnotAccuracy().getEpsilon(kMin);

      // The algorithm runs on the rescaled vector, so u1 and u2 must be mapped with the same f and
      // minKnot.
      return Types.cast(
                        algorithm.apply(new KnotVector(degree, knots),
                                        f * (u1 - minKnot), // u1
                                        f * (u2 - minKnot), // u2
                                        maxSquaredDistance,
                                        maxKnotDistance)
                       );
    }
  }

  @NotNull
  default <R> List<R> createFitPoints(@NotNull KnotVector fitVector,
                                      double u1, double u2,
                                      @NotNull DoubleIndexable additionalParameters,
                                      @NotNull FitAccuracy accuracy,
                                      @NotNull Function1<? extends R, ? super P> converter,
                                      @NotNull Function5<LinkedPoint<P>, KnotVector, Double, Double, Double, Double> algorithm)
  {
    fitVector.checkMatch(this);
    if (fitVector.isPeriodic())
    {
      u1 = fitVector.normalizeParameter(u1);
      u2 = fitVector.normalizeParameter(u2);
      int i1 = fitVector.findSpan(u1);
      int i2 = fitVector.findSpan(u2);
      // This applies the same collapsed-full-period rule as the view variant.
      if (Math.abs(i2 - i1) <= 1 && Math.abs(u2 - u1) <= RELATIVE_KNOT_EQUALITY_EPSILON * Math.max(fitVector.getSpanRange(i1), fitVector.getSpanRange(i2)))
      {
        // Special case: take the complete parameter range for this
        u1 = fitVector.getMinParameterValue();
        u2 = fitVector.getMaxParameterValue();
      }
      // A wrapped periodic interval is computed as two parts. Additional parameters are passed to
      // both, and each part keeps only those inside its own range.
      if (u2 < u1)
      {
        double minParam = fitVector.getMinParameterValue();
        double maxParam = fitVector.getMaxParameterValue();
        List<R> l1 = createFitPoints(fitVector, u1, maxParam, additionalParameters, accuracy, converter, algorithm);
        List<R> l2 = createFitPoints(fitVector, minParam, u2, additionalParameters, accuracy, converter, algorithm);
        List<R> result = new ArrayList<>(l1.size() + l2.size());
        result.addAll(l1);
        result.addAll(l2);
        return result;
      }
    }

    if (u1 > u2) throw new IllegalArgumentException("startU has to be smaller than endU!");
    if (u1 == u2) return Collections.singletonList(converter.apply(calcPoint(u1, fitVector)));

    int degree = fitVector.getDegree();
    if (degree == 1)
    {
      // Easy case - just take the linear parts
      int i1 = fitVector.findSpan(u1);
      int i2 = fitVector.findSpan(u2);
      // The start and end are evaluated directly. The control points in between belong to the
      // knots inside (u1, u2].
      List<R> result = new ArrayList<>(i2 - i1 + 1);
      result.add(converter.apply(calcPoint(u1, fitVector)));
      for (int i = i1 + 1; i <= i2; ++i)
      {
        result.add(converter.apply(get(i - 1)));
      }
      result.add(converter.apply(calcPoint(u2, fitVector)));
      return result;
    }

    if (accuracy.isFast())
    {
      final int pointsPerSegment = accuracy.getPointsPerSegment();
      final double[] validSpans = fitVector.getValidKnotSpansBetween(u1, u2);

      // The stop list adds a final positive infinity as a sentinel, so nextDouble() never runs out
      // while the fit points advance. This relies on additionalParameters being sorted ascending.
      int length = additionalParameters.size();
      // additional parameters, terminated by positive infinity
      DoubleIndexable stopList = new DoubleIndexable.Base()
      {
        public int size()
        {
          return length + 1;
        }

        public double get(int index)
        {
          return (index == length) ? Double.POSITIVE_INFINITY :
                 additionalParameters.get(index);
        }
      };

      PrimitiveIterator.OfDouble stopIt = stopList.doubleIterator();
      double uStop = stopIt.nextDouble();
      while (uStop <= u1) uStop = stopIt.nextDouble();    // skip stops not after the start value

      List<R> result = new ArrayList<>((validSpans.length - 1) * pointsPerSegment + 1);

      if (!ForwardDifference.isForwardDiffFaster(degree, getPointAccess().getNumberOfCoordinates(), pointsPerSegment))
      {
        for (int i = 1; i < validSpans.length; ++i)
        {
          double a1 = validSpans[i - 1];
          double a = validSpans[i];

          double intervalLength = a - a1;
          double step = intervalLength / pointsPerSegment;

          for (int j = 0; j < pointsPerSegment; ++j)
          {
            double uValue = a1 + j * step;

            // Stops at or before the current sample are consumed. Only stops strictly before it
            // get their own point, so a stop equal to a sample is not added twice.
            while (uValue >= uStop)
            {
              if (uValue > uStop)
              {
                result.add(converter.apply(calcPoint(uStop, fitVector)));
              }
              uStop = stopIt.nextDouble();
            }

            result.add(converter.apply(calcPoint(uValue, fitVector)));
          }
        }
      }
      else
      {
        for (int i = 1; i < validSpans.length; ++i)
        {
          double a1 = validSpans[i - 1];
          double a = validSpans[i];
          double step = (a - a1) / pointsPerSegment;
          ForwardDifference<P, MP> forward = ForwardDifference.createFrom(fitVector, this, a1, step);
          assert forward != null;
          double maxU = a - 1.5 * step;

          // This uses the same half-step margin as the view variant to end the span safely despite
          // accumulated parameter error.
          for (double uValue = forward.getCurrentParameter(); uValue < maxU; forward.forward(), uValue = forward.getCurrentParameter())
          {
            while (uValue >= uStop)
            {
              if (uValue > uStop)
              {
                result.add(converter.apply(calcPoint(uStop, fitVector)));
              }
              uStop = stopIt.nextDouble();
            }
            result.add(converter.apply(forward.getCurrentPoint()));
          }

          // This adds the last forward sample before the span end. The span end itself is added by
          // the next span or by the final point.
          result.add(converter.apply(forward.getCurrentPoint()));
        }
      }

      // Last point
      double lastKnot = validSpans[validSpans.length - 1];

      // Stops between the last sample and the final knot are flushed before the end point is
      // added.
      while (lastKnot >= uStop)
      {
        if (lastKnot > uStop)
        {
          result.add(converter.apply(calcPoint(uStop, fitVector)));
        }
        uStop = stopIt.nextDouble();
      }

      result.add(converter.apply(calcPoint(lastKnot, fitVector)));

      return result;
    }
    else
    {
      // recursive calculation

      // Distance ...
      final Accuracy fitAccuracy = accuracy.getFitAccuracy();
      assert fitAccuracy != null;
      double maxSquaredDistance = MathUtil.square(
                                                  fitAccuracy.isAbsolute() ?
                                                  fitAccuracy.getEpsilon() :
                                                  fitAccuracy.getEpsilon(getBounds3D().getRadius())
                                                 );
      if (maxSquaredDistance == 0.0) maxSquaredDistance = Double.MIN_VALUE;

      // ... and knot distance
      double[] knots = fitVector.knots.clone();
      final double minKnot = knots[degree];
      final double f = (size() - degree) / (knots[knots.length - degree - 1] - minKnot);
      double kMax = Double.NEGATIVE_INFINITY;
      double kMin = size() - degree; // maximum possible
      // Map the knots
      for (int i = knots.length - 1; i >= 0; --i)
      {
        // Map to [0..size()-degree]
        knots[i] = f * (knots[i] - minKnot);
        // Check for minimal distance between knots
        if (kMax > 0.0)
        {
          double diff = kMax - knots[i];
          if (diff > 0.0 && diff < kMin) kMin = diff;
        }
        kMax = knots[i];
      }

      // additional parameters mapped like the knots
      DoubleIndexable in = new DoubleIndexable.Base()
      {
        public int size()
        {
          return additionalParameters.size();
        }

        public double get(int index)
        {
          return f * (additionalParameters.get(index) - minKnot);
        }
      };

      double maxKnotDistance = accuracy.getKnotAccuracy().getEpsilon(kMin);

      KnotVector kv = new KnotVector(degree, knots);
      LinkedPoint<P> firstPoint = algorithm.apply(kv,
                                                  f * (u1 - minKnot),
                                                  f * (u2 - minKnot),
                                                  maxSquaredDistance,
                                                  maxKnotDistance);
      LinkedPoint<P> startPoint = firstPoint;
      LinkedPoint<P> prevPoint = null;

      PrimitiveIterator.OfDouble stopIt = in.doubleIterator();
      STOPLOOP:
      while (stopIt.hasNext())
      {
        double uStop = stopIt.nextDouble();
        // Stops at or before the first fit point are skipped, because the first point is already
        // the start.
        if (uStop <= startPoint.getParam()) continue; // only inner points are of interest.

        // The walk moves forward through the linked points until one reaches uStop. A point is
        // inserted only if the stop falls strictly between two existing points. The walk continues
        // from there for the next, larger stop.
        do
        {
          if (startPoint.getParam() < uStop)
          {
            prevPoint = startPoint;
            startPoint = startPoint.getNext();
          }
          else
          {
            if (startPoint.getParam() > uStop)
            {
              assert prevPoint != null;
              prevPoint = prevPoint.insertAfter(uStop, kv.calcPoint(uStop, this));
            }
            continue STOPLOOP;
          }
        } while (startPoint != null);
        // Reaching the end of the list means no later stop can be inside the range.
        break;  // All points iterated
      }

      return firstPoint.getPoints(converter);
    }
  }

  @NotNull
  default LinkedPoint<P> calcFitPointsRecursively(@NotNull KnotVector knotVector,
                                                  double u1,
                                                  double u2,
                                                  double maxSquaredDistance,
                                                  double maxKnotDistance)
  {
    final int degree = knotVector.getDegree();
    final double[] validSpans = knotVector.getValidKnotSpansBetween(u1, u2);

    // Create the first point
    final double[] nn = new double[degree + 1];
    KnotVector.SingleLinkedPoint<P> firstPoint = new KnotVector.SingleLinkedPoint<>(u1, knotVector.calcPoint(u1, this, nn));

    // Create a first coarse estimation.
    KnotVector.SingleLinkedPoint<P> lastPoint = firstPoint;
    for (int i = 1; i < validSpans.length; ++i)
    {
      double a1 = validSpans[i - 1];
      double a = validSpans[i];
      double intervalLength = a - a1;

      // How often do we split the current interval?
      int splits = (intervalLength <= maxKnotDistance) ? 1 : degree;
      double step = intervalLength / splits;

      for (int j = 1; j <= splits; ++j)
      {
        // Points are placed from the span end back. For j == splits, uValue is exactly a, which
        // avoids drift at span borders.
        double uValue = a - (splits - j) * step;
        lastPoint = lastPoint.insertAfter(new KnotVector.SingleLinkedPoint<>(uValue, knotVector.calcPoint(uValue, this, nn)));
      }
    }
    // Refine between each pair of neighbouring points
    KnotVector.SingleLinkedPoint<P> next;
    // next is taken before insertFitPoints adds points after lp, so refinement moves on to the
    // original neighbour and does not revisit the new points.
    for (KnotVector.SingleLinkedPoint<P> lp = firstPoint; lp.next != null; lp = next)
    {
      int span = knotVector.findSpan(lp.uValue);
      next = lp.next;
      knotVector.insertFitPoints(maxSquaredDistance, maxKnotDistance, span, lp, this, nn);
    }

    return firstPoint;
  }

  @NotNull
  default LinkedPoint<P> calcFitPointsForwardDifference(@NotNull KnotVector knotVector,
                                                        double u1,
                                                        double u2,
                                                        double maxSquaredDistance,
                                                        double maxKnotDistance)
  {
    final int degree = knotVector.getDegree();

    // Splitting the area into possible sub-areas
    final double[] uValues;
    {
      final DoubleIndexable validSpans = knotVector.getValidKnotSpans();
      final int i1 = validSpans.binarySearch(u1);
      final int i2 = Math.abs(validSpans.binarySearch(u2));

      // binarySearch gives a negative insertion point when u1 is not a knot. In that case u1 gets
      // an extra leading slot. The array holds u1 (if it is not a knot), the knots from |i1| up to
      // i2, and u2.
      uValues = new double[i2 - Math.abs(i1) + ((i1 < 0) ? 1 : 0) + 1];
      int i = 0;
      if (i1 < 0) uValues[i++] = u1;
      for (int j = Math.abs(i1); j < i2; ++j)
      {
        uValues[i++] = validSpans.get(j);
      }
      uValues[i] = u2;
    }

    LinkedPoint<P> first = null;
    LinkedPoint<P> last = null;
    for (int i = 0; i < uValues.length - 1; ++i)
    {
      final double a = uValues[i];
      final double b = uValues[i + 1];
      // Number of steps: at least 2*degree, more if the maximum knot distance is small compared to the sub-area
      final int div = (int) Math.min(Integer.MAX_VALUE, Math.max((b - a) / maxKnotDistance, 2 * degree));
      // The step is the sub-area width divided by div.
      final ForwardDifference<P, MP> forward = ForwardDifference.createWhenFast(knotVector, this, a, (b - a) / div, div);
      if (forward == null)
      {
        Debug.error("No forward difference for %0!", knotVector);
        return calcFitPointsRecursively(knotVector, u1, u2, maxSquaredDistance, maxKnotDistance);
      }
      if (first == null)
      {
        first = new KnotVector.SingleLinkedPoint<>(forward.getCurrentParameter(), forward.getCurrentPoint());
        last = first;
      }
      else
      {
        last = last.insertAfter(forward.getCurrentParameter(), forward.getCurrentPoint());
      }
      for (int j = 1; j < div; ++j)
      {
        forward.forward();
        last = last.insertAfter(forward.getCurrentParameter(), forward.getCurrentPoint());
      }
    }
    if (first == null)
    {
      first = new KnotVector.SingleLinkedPoint<>(u2,
                                                 calcPoint(u2, knotVector));
    }
    else
    {
      //noinspection ConstantConditions
      last.insertAfter(u2, calcPoint(u2, knotVector));
    }

    return first;
  }

  /**
   * Creates fit points using forward differences, refining those parts of the curve where the deviation is too big.
   * Falls back to {@link #calcFitPointsRecursively(KnotVector, double, double, double, double)} if forward
   * differences are not faster or not available.
   *
   * @param knotVector      fitting knotVector.
   * @param u1              start parameter
   * @param u2              end parameter
   * @param maxSquaredDist  maximum squared distance
   * @param maxKnotDistance maximum knot distance
   * @return first of the linked fit points
   */
  @NotNull
  default LinkedPoint<P> calcFitPointsForwardDifferenceAdaptively(@NotNull final KnotVector knotVector,
                                                                 final double u1,
                                                                 final double u2,
                                                                 final double maxSquaredDist,
                                                                 final double maxKnotDistance)
  {
    final int degree = knotVector.getDegree();
    final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();

    // Each span is sampled coarsely with 4*degree steps before refinement.
    final int samplesPerSpan = 4 * degree;
    if (!ForwardDifference.isForwardDiffFaster(degree, pointAccess.getNumberOfCoordinates(), samplesPerSpan))
    {
      return calcFitPointsRecursively(knotVector, u1, u2, maxSquaredDist, maxKnotDistance);
    }

    final DoubleIndexable validSpans = knotVector.getValidKnotSpans();
    assert !validSpans.isEmpty();
    // A single valid span value means a degenerate parameter range, so that point alone is
    // returned.
    if (validSpans.size() == 1)
    {
      return new KnotVector.SingleLinkedPoint<>(validSpans.get(0), calcPoint(validSpans.get(0), knotVector));
    }

    // Splitting the area into possible sub-areas
    final double[] uValues;
    {
      final int i1 = validSpans.binarySearch(u1);
      final int i2 = Math.abs(validSpans.binarySearch(u2));

      uValues = new double[i2 - Math.abs(i1) + ((i1 < 0) ? 1 : 0) + 1];
      int i = 0;
      if (i1 < 0) uValues[i++] = u1;
      for (int j = Math.abs(i1); j < i2; ++j)
      {
        uValues[i++] = validSpans.get(j);
      }
      uValues[i] = u2;
    }

    KnotVector.DoubleLinkedPoint<P> first = null;
    KnotVector.DoubleLinkedPoint<P> lastPoint = null;

    // All fit points are first created very "coarsely"
    final List<OrderedPair<ForwardDifference<P, MP>, KnotVector.DoubleLinkedPoint<P>>> pendingFastFit = new ArrayList<>(uValues.length - 1);

    for (int i = 0; i < uValues.length - 1; ++i)
    {
      final double u = uValues[i];
      final ForwardDifference<P, MP> fwd = ForwardDifference.createFrom(knotVector, this, u, (uValues[i + 1] - u) / samplesPerSpan);
      if (fwd == null)
      {
        Debug.error("No forward difference for %0!", knotVector);
        return calcFitPointsRecursively(knotVector, u1, u2, maxSquaredDist, maxKnotDistance);
      }
      if (first == null)
      {
        first = lastPoint = new KnotVector.DoubleLinkedPoint<>(u, fwd.getCurrentPoint());
      }
      else
      {
        lastPoint = lastPoint.insertAfter(u, fwd.getCurrentPoint());
      }
      pendingFastFit.add(OrderedPair.create(fwd, lastPoint));
    }
    assert first != null && lastPoint != null;
    lastPoint.insertAfter(u2, calcPoint(u2, knotVector));

    // Refine the list
    for (int i = 0; i < uValues.length - 1; ++i)
    {
      final OrderedPair<ForwardDifference<P, MP>, KnotVector.DoubleLinkedPoint<P>> pair = pendingFastFit.get(i);
      KnotVector.DoubleLinkedPoint<P> startPoint = pair.second;
      final ForwardDifference<P, MP> forward = pair.first;
      final LinkedList<RecursiveFitPointRunner> pending = new LinkedList<>();

      double straightStart = Double.NaN;
      final double spanDiff = forward.getStepSize();
      for (int j = 1; j < samplesPerSpan; ++j)
      {
        forward.forward();
        startPoint = startPoint.insertAfter(forward.getCurrentParameter(), forward.getCurrentPoint());
        // A sample whose deviation exceeds the tolerance starts or continues a run. The first
        // sample back within tolerance closes the run and queues it for refinement.
        if (startPoint.squaredDeviation(pointAccess) > maxSquaredDist)
        {
          if (Double.isNaN(straightStart))
          {
            straightStart = startPoint.uValue;
          }
        }
        else if (!Double.isNaN(straightStart))
        {
          assert startPoint.previous != null;
          // This counts the steps in the bad run, minus the two border samples that already exist.
          final int count = (int) Math.round((startPoint.uValue - straightStart) / spanDiff) - 2;
          final CurveStepper<P, MP> stepper = forward.threeHalvesBackThenInverted();
          // If half the step is already below the knot tolerance, the runner inserts points
          // without further checks. Otherwise it checks and may split again.
          if (0.5 * spanDiff < maxKnotDistance)
          {
            pending.add(new StraightForwardRunner<>(startPoint.previous, stepper, count));
          }
          else
          {
            pending.add(new CheckingForwardRunner<>(knotVector, this, startPoint.previous, stepper, count));
          }
          straightStart = Double.NaN;
        }
      }
      if (!Double.isNaN(straightStart))
      {
        assert startPoint.previous != null;
        assert startPoint.next != null;
        final int count = (int) Math.round((startPoint.uValue - straightStart) / spanDiff);
        final CurveStepper<P, MP> stepper = forward.oneHalfForwardThenInverted();
        if (0.5 * spanDiff < maxKnotDistance)
        {
          pending.add(new StraightForwardRunner<>(startPoint.next, stepper, count));
        }
        else
        {
          pending.add(new CheckingForwardRunner<>(knotVector, this, startPoint.next, stepper, count));
        }
      }

      // Runners may queue follow-up runners through pending::add. The loop drains the queue until
      // refinement stops.
      while (!pending.isEmpty())
      {
        pending.removeFirst().run(pending::add, maxSquaredDist, maxKnotDistance);
      }

      // Debug mode checks that the parameters are ascending and compares every fit point with
      // direct evaluation. It fails on any error above the tolerance.
      if (FWD_DIFF_CHECK)
      {
        // Check ordering of the parameters and the maximal deviation
        if (!_checkValid(first))
        {
          throw new RuntimeException("Invalid forward difference algorithm result");
        }
        MutableDoubleIndexable maxErr = MutableDoubleIndexable.viewArray(maxSquaredDist, Double.NaN);
        first.forEach(p -> {
          double distSquared = pointAccess.distSquared(calcPoint(p.getParam(), knotVector), p.getPoint());
          if (distSquared > maxErr.get(0))
          {
            maxErr.set(0, distSquared);
            maxErr.set(1, p.getParam());
          }
        });
        if (!Double.isNaN(maxErr.get(1)))
        {
          throw new RuntimeException(String.format("FWD: Found a maximal error of %f for parameter %f!", maxErr.get(0), maxErr.get(1)));
        }
      }
    }

    return first;
  }

  /**
   * Creates fit points in the specified parameter interval range. The points are first sampled coarsely per knot
   * span, either with forward differences (if these are faster) or by direct calculation; parts of the curve
   * where the deviation is too big are then refined.
   *
   * @param knotVector      fitting knotVector.
   * @param u1              start parameter
   * @param u2              end parameter
   * @param maxSquaredDist  maximum squared distance
   * @param maxKnotDistance maximum knot distance
   * @return first of the linked fit points
   */
  @NotNull
  default LinkedPoint<P> calcFitPointsAdaptively(@NotNull final KnotVector knotVector,
                                                 final double u1,
                                                 final double u2,
                                                 final double maxSquaredDist,
                                                 final double maxKnotDistance)
  {
    if (!knotVector.isValidFor(this)) throw new IllegalArgumentException("knotVector does not fit this control polygon!");

    final int degree = knotVector.getDegree();
    final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();

    final int samplesPerSpan = degree * 4;
    final double[] validSpans = knotVector.getValidKnotSpansBetween(u1, u2);

    assert validSpans.length != 0;
    if (validSpans.length == 1)
    {
      return new KnotVector.DoubleLinkedPoint<>(validSpans[0], knotVector.calcPointNoCheck(validSpans[0], this));
    }

    KnotVector.DoubleLinkedPoint<P> first = null;
    KnotVector.DoubleLinkedPoint<P> lastPoint = null;
    // Whether forward differences are used is decided once for all spans. Spans where forward
    // creation fails fall back to direct evaluation.
    final boolean isFwd = ForwardDifference.isForwardDiffFaster(degree, pointAccess, samplesPerSpan);

    // All fit points are first created very "coarsely"
    List<OrderedPair<ForwardDifference<P, MP>, KnotVector.DoubleLinkedPoint<P>>> pendingFastFit = new ArrayList<>(validSpans.length - 1);

    for (int i = 0; i < validSpans.length - 1; ++i)
    {
      final double u;
      final ForwardDifference<P, MP> fwd;
      final P point;

      if (isFwd)
      {
        u = validSpans[i];
        fwd = ForwardDifference.createFrom(knotVector, this, u, (validSpans[i + 1] - u) / samplesPerSpan);
        if (fwd == null)
        {
          point = knotVector.calcPointNoCheck(u, this);
        }
        else
        {
          point = fwd.getCurrentPoint();
        }
      }
      else
      {
        u = validSpans[i];
        fwd = null;
        point = knotVector.calcPointNoCheck(u, this);
      }

      if (first == null)
      {
        first = lastPoint = new KnotVector.DoubleLinkedPoint<>(u, point);
      }
      else
      {
        lastPoint = lastPoint.insertAfter(u, point);
      }
      pendingFastFit.add(OrderedPair.create(fwd, lastPoint));
    }
    assert first != null;
    assert lastPoint != null;
    // The end point at u2 is added before refinement, so the last span's deviation checks have a
    // successor.
    lastPoint.insertAfter(u2, calcPoint(u2, knotVector));

    // Refine the list
    for (int i = 0; i < validSpans.length - 1; ++i)
    {
      final OrderedPair<ForwardDifference<P, MP>, KnotVector.DoubleLinkedPoint<P>> pair = pendingFastFit.get(i);
      KnotVector.DoubleLinkedPoint<P> startPoint = pair.second;
      final ForwardDifference<P, MP> forward = pair.first;
      // Series of points with a deviation bigger than maxSquaredDist which have to be refined.
      final LinkedList<RecursiveFitPointRunner> pending = new LinkedList<>();

      double straightStart = Double.NaN;
      if (forward != null)
      {
        final double spanDiff = forward.getStepSize();
        forward.forward();
        startPoint = startPoint.insertAfter(forward.getCurrentParameter(), forward.getCurrentPoint());
        // Find series of points with too big deviation (straightStart is != NaN while inside such a series)
        for (int j = 2; j < samplesPerSpan; ++j)
        {
          forward.forward();
          startPoint = startPoint.insertAfter(forward.getCurrentParameter(), forward.getCurrentPoint());
          // In this variant, a run starts at the previous sample, because the deviation is
          // measured against the segment before the new point.
          if (startPoint.squaredPreviousDeviation(pointAccess) > maxSquaredDist)
          {
            if (Double.isNaN(straightStart))
            {
              assert startPoint.previous != null;
              straightStart = startPoint.previous.uValue;
            }
          }
          else if (!Double.isNaN(straightStart))
          {
            // We are one point after the current series
            assert startPoint.previous != null;
            int count = (int) Math.round((startPoint.uValue - straightStart) / spanDiff);
            // The runner steps backward (-spanDiff) from half a step before the last good sample,
            // so it fills the bad run from its end.
            _addToQueue(pending, startPoint.previous, forward, CurveStepper::threeHalvesBackThenInverted, knotVector, forward.getCurrentParameter() - 1.5 * spanDiff, -spanDiff, count, maxKnotDistance);
            straightStart = Double.NaN;
          }
        }
        // Finally handle the last pending series
        assert startPoint.previous != null;
        assert startPoint.next != null;
        if (startPoint.squaredDeviation(pointAccess) > maxSquaredDist)
        {
          // Relevant deviation ==> this point has to be refined
          if (Double.isNaN(straightStart))
          {
            assert startPoint.previous != null;
            straightStart = startPoint.uValue;
          }
        }
        else if (!Double.isNaN(straightStart))
        {
          // This closes a run that ended just at the last inner sample. The +1 covers the final
          // sample, which is also refined.
          final int count = (int) Math.round((startPoint.uValue - straightStart) / spanDiff) + 1;
          _addToQueue(pending, startPoint.previous, forward, CurveStepper::oneHalfForwardThenInverted, knotVector, forward.getCurrentParameter() + 0.5 * spanDiff, -spanDiff, count, maxKnotDistance);
          straightStart = Double.NaN;
        }
        if (!Double.isNaN(straightStart))
        {
          // This handles a run still open at the span end. It extends by 2 to include the span's
          // end point.
          final int count = (int) Math.round((startPoint.uValue - straightStart) / spanDiff) + 2;
          _addToQueue(pending, startPoint.previous, forward, CurveStepper::oneHalfForwardThenInverted, knotVector, forward.getCurrentParameter() + 0.5 * spanDiff, -spanDiff, count, maxKnotDistance);
        }
      }
      else
      {
        final double u = validSpans[i];
        final double j = validSpans[i + 1];

        final double spanDiff = (j - u) / samplesPerSpan;
        startPoint = startPoint.insertAfter(u + spanDiff, knotVector.calcPointNoCheck(u + spanDiff, this));
        // Find series of points with too big deviation (straightStart is != NaN while inside such a series)
        for (int k = 2; k < samplesPerSpan; ++k)
        {
          double uValue = u + k * spanDiff;
          startPoint = startPoint.insertAfter(uValue, knotVector.calcPointNoCheck(uValue, this));
          if (startPoint.squaredPreviousDeviation(pointAccess) > maxSquaredDist)
          {
            if (Double.isNaN(straightStart))
            {
              assert startPoint.previous != null;
              straightStart = startPoint.previous.uValue;
            }
          }
          else if (!Double.isNaN(straightStart))
          {
            // We are one point after the current series
            assert startPoint.previous != null;
            int count = (int) Math.round((startPoint.uValue - straightStart) / spanDiff);
            _addToQueue(pending, startPoint.previous, null, null, knotVector, uValue - 1.5 * spanDiff, -spanDiff, count, maxKnotDistance);
            straightStart = Double.NaN;
          }
        }
        // Finally handle the last pending series
        assert startPoint.previous != null;
        if (startPoint.squaredDeviation(pointAccess) > maxSquaredDist)
        {
          // Relevant deviation ==> this point has to be refined
          if (Double.isNaN(straightStart))
          {
            assert startPoint.previous != null;
            straightStart = startPoint.uValue;
          }
        }
        else if (!Double.isNaN(straightStart))
        {
          final int count = (int) Math.round((startPoint.uValue - straightStart) / spanDiff) + 1;
          _addToQueue(pending, startPoint.previous, null, null, knotVector, startPoint.uValue - 0.5 * spanDiff, -spanDiff, count, maxKnotDistance);
          straightStart = Double.NaN;
        }
        if (!Double.isNaN(straightStart))
        {
          assert startPoint.previous != null;
          assert startPoint.next != null;
          // Without forward differences, the open trailing run is measured from the span end j,
          // not from the last sample.
          final int count = (int) Math.round((j - straightStart) / spanDiff) + 1;
          _addToQueue(pending, startPoint.previous, null, null, knotVector, j - 0.5 * spanDiff, -spanDiff, count, maxKnotDistance);
        }
      }

      while (!pending.isEmpty())
      {
        final RecursiveFitPointRunner runner = pending.removeFirst();
        runner.run(
                   pending::add,
                   maxSquaredDist,
                   maxKnotDistance
                  );
        if (FWD_DIFF_CHECK)
        {
          // Find maximal error that is bigger than maxSquaredDist
          MutableDoubleIndexable maxErr = MutableDoubleIndexable.viewArray(maxSquaredDist, Double.NaN);
          first.forEach(p -> {
            double distSquared = pointAccess.distSquared(calcPoint(p.getParam(), knotVector), p.getPoint());
            if (distSquared > maxErr.get(0))
            {
              maxErr.set(0, distSquared);
              maxErr.set(1, p.getParam());
            }
          });
          if (!Double.isNaN(maxErr.get(1)))
          {
            throw new RuntimeException(String.format(Locale.US, "FWD: Found a maximal error of %f for parameter %f!", maxErr.get(0), maxErr.get(1)));
          }
        }
      }

      if (FWD_DIFF_CHECK)
      {
        // Check ordering of the parameters and the maximal deviation
        if (!_checkValid(first))
        {
          throw new RuntimeException("Invalid forward difference algorithm result");
        }
        MutableDoubleIndexable maxErr = MutableDoubleIndexable.viewArray(maxSquaredDist, Double.NaN);
        first.forEach(p -> {
          double distSquared = pointAccess.distSquared(calcPoint(p.getParam(), knotVector), p.getPoint());
          if (distSquared > maxErr.get(0))
          {
            maxErr.set(0, distSquared);
            maxErr.set(1, p.getParam());
          }
        });
        if (!Double.isNaN(maxErr.get(1)))
        {
          throw new RuntimeException(String.format("FWD: Found a maximal error of %f for parameter %f!", maxErr.get(0), maxErr.get(1)));
        }
      }

    }   // i < validSpans.length - 1

    return first;
  }

  /**
   * A hybrid algorithm, combining advantages of the forward difference algorithm and the adaptive curve stepper.
   *
   * @param knotVector      fitting knotVector.
   * @param u1              start parameter
   * @param u2              end parameter
   * @param maxSquaredDist  maximum squared distance
   * @param maxKnotDistance maximum knot distance
   * @return first of the linked fit points
   */
  @NotNull
  default LinkedPoint<P> calcFitPointsHybrid(@NotNull final KnotVector knotVector,
                                             final double u1,
                                             final double u2,
                                             final double maxSquaredDist,
                                             final double maxKnotDistance)
  {
    if (!knotVector.isValidFor(this)) throw new IllegalArgumentException("knotVector does not fit this control polygon!");

    final int degree = knotVector.getDegree();
    final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();

    final int samplesPerSpan = degree * 4;
    final double[] validSpans = knotVector.getValidKnotSpansBetween(u1, u2);

    assert validSpans.length != 0;
    if (validSpans.length == 1)
    {
      return new KnotVector.DoubleLinkedPoint<>(validSpans[0], knotVector.calcPointNoCheck(validSpans[0], this));
    }

    KnotVector.DoubleLinkedPoint<P> first = null;
    KnotVector.DoubleLinkedPoint<P> lastPoint = null;

    // All fit points are first created very "coarsely"
    final List<OrderedPair<HybridCurveStepper<P, MP>, KnotVector.DoubleLinkedPoint<P>>> pendingFastFit = new ArrayList<>(validSpans.length - 1);
    final DoubleFunction<P> calcFunction = u -> knotVector.calcPointNoCheck(u, this);

    for (int i = 0; i < validSpans.length - 1; ++i)
    {
      final double u = validSpans[i];
      final HybridCurveStepper<P, MP> stepper = new HybridCurveStepper<>(degree, u, (validSpans[i + 1] - u) / samplesPerSpan, pointAccess, calcFunction);

      final P point = stepper.getCurrentPoint();

      if (first == null)
      {
        first = lastPoint = new KnotVector.DoubleLinkedPoint<>(u, point);
      }
      else
      {
        lastPoint = lastPoint.insertAfter(u, point);
      }
      pendingFastFit.add(OrderedPair.create(stepper, lastPoint));
    }
    assert first != null;
    assert lastPoint != null;
    lastPoint.insertAfter(u2, calcFunction.apply(u2));

    // Refine the list
    for (int i = 0; i < validSpans.length - 1; ++i)
    {
      final OrderedPair<HybridCurveStepper<P, MP>, KnotVector.DoubleLinkedPoint<P>> pair = pendingFastFit.get(i);
      KnotVector.DoubleLinkedPoint<P> startPoint = pair.second;
      final HybridCurveStepper<P, MP> stepper = pair.first;
      // Series of points with a deviation bigger than maxSquaredDist which have to be refined.
      final LinkedList<RecursiveFitPointRunner> pending = new LinkedList<>();

      double straightStart = Double.NaN;

      final double spanDiff = stepper.getStepSize();
      stepper.forward();
      startPoint = startPoint.insertAfter(stepper.getCurrentParameter(), stepper.getCurrentPoint());
      // Find series of points with too big deviation (straightStart is != NaN while inside such a series)
      double u1local = validSpans[i];
      double u2local = validSpans[i + 1];
      for (int j = 1; j < samplesPerSpan; ++j)
      {
        stepper.forward();
        // Parameters are clamped into the span, because stepping may drift slightly past its
        // borders.
        startPoint = startPoint.insertAfter(MathUtil.mapToInterval(stepper.getCurrentParameter(), u1local, u2local), stepper.getCurrentPoint());
        if (startPoint.squaredPreviousDeviation(pointAccess) > maxSquaredDist)
        {
          if (Double.isNaN(straightStart))
          {
            assert startPoint.previous != null;
            straightStart = startPoint.previous.uValue;
          }
        }
        else if (!Double.isNaN(straightStart))
        {
          // We are one point after the current series
          assert startPoint.previous != null;
          double ui = startPoint.previous.uValue;
          // The run covers the samples from straightStart to the last bad sample, with +1 to
          // include both ends.
          final int count = (int) Math.round((ui - straightStart) / spanDiff) + 1;
          _addToQueueHybrid(pending, startPoint.previous, stepper, ui - 0.5 * spanDiff, -spanDiff, count, maxKnotDistance);
          straightStart = Double.NaN;
        }
      }
      // Finally handle the last pending series
      assert startPoint.previous != null;
      assert startPoint.next != null;
      if (startPoint.squaredDeviation(pointAccess) > maxSquaredDist)
      {
        // Relevant deviation ==> this point has to be refined
        if (Double.isNaN(straightStart))
        {
          assert startPoint.previous != null;
          straightStart = startPoint.uValue;
        }
      }
      else if (!Double.isNaN(straightStart))
      {
        final int count = (int) Math.round((startPoint.uValue - straightStart) / spanDiff) + 1;
        _addToQueueHybrid(pending, startPoint, stepper, startPoint.uValue - 0.5 * spanDiff, -spanDiff, count, maxKnotDistance);
        straightStart = Double.NaN;
      }
      if (!Double.isNaN(straightStart))
      {
        final int count = (int) Math.round((startPoint.uValue - straightStart) / spanDiff) + 2;
        _addToQueueHybrid(pending, startPoint.next, stepper, startPoint.uValue + 0.5 * spanDiff, -spanDiff, count, maxKnotDistance);
      }

      while (!pending.isEmpty())
      {
        final RecursiveFitPointRunner runner = pending.removeFirst();
        runner.run(
                   pending::add,
                   maxSquaredDist,
                   maxKnotDistance
                  );
        if (FWD_DIFF_CHECK)
        {
          // Find maximal error that is bigger than maxSquaredDist
          MutableDoubleIndexable maxErr = MutableDoubleIndexable.viewArray(maxSquaredDist, Double.NaN);
          first.forEach(p -> {
            double distSquared = pointAccess.distSquared(calcPoint(p.getParam(), knotVector), p.getPoint());
            if (distSquared > maxErr.get(0))
            {
              maxErr.set(0, distSquared);
              maxErr.set(1, p.getParam());
            }
          });
          if (!Double.isNaN(maxErr.get(1)))
          {
            throw new RuntimeException(String.format(Locale.US, "HYB: Found a maximal error of %f for parameter %f!", maxErr.get(0), maxErr.get(1)));
          }
        }
      }

      if (FWD_DIFF_CHECK)
      {
        // Check ordering of the parameters and the maximal deviation
        if (!_checkValid(first))
        {
          throw new RuntimeException("Invalid forward difference algorithm result");
        }
        MutableDoubleIndexable maxErr = MutableDoubleIndexable.viewArray(maxSquaredDist, Double.NaN);
        first.forEach(p -> {
          double distSquared = pointAccess.distSquared(calcPoint(p.getParam(), knotVector), p.getPoint());
          if (distSquared > maxErr.get(0))
          {
            maxErr.set(0, distSquared);
            maxErr.set(1, p.getParam());
          }
        });
        if (!Double.isNaN(maxErr.get(1)))
        {
          throw new RuntimeException(String.format("FWD: Found a maximal error of %f for parameter %f!", maxErr.get(0), maxErr.get(1)));
        }
      }

    }   // i < validSpans.length - 1

    return first;
  }

  default void _addToQueue(@NotNull final Collection<RecursiveFitPointRunner> queue,
                           @NotNull final KnotVector.DoubleLinkedPoint<P> startPoint,
                           @Nullable final ForwardDifference<P, MP> fwd,
                           @Nullable final UnaryOperator<CurveStepper<P, MP>> tweaker,
                           @NotNull final KnotVector knotVector,
                           final double u,
                           final double uStep,
                           final int count,
                           final double maxKnotDistance)
  {
    final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();

    // The existing forward difference is reused through the tweaker. This is done only when
    // transforming it is cheaper than fresh evaluation for count points.
    if (fwd != null && tweaker != null)
    {
      if (ForwardDifference.isForwardTransformFaster(knotVector.getDegree(), pointAccess, count))
      {
        final CurveStepper<P, MP> stepper = tweaker.apply(fwd);
        if (stepper != null)
        {
          if (Math.abs(uStep) < maxKnotDistance)
          {
            queue.add(new StraightForwardRunner<>(startPoint, stepper, count));
          }
          else
          {
            queue.add(new CheckingForwardRunner<>(knotVector, this, startPoint, stepper, count));
          }
          return;
        }
      }
      if (Math.abs(uStep) < maxKnotDistance)
      {
        queue.add(new StraightDirectCalcRunner<>(knotVector, this, startPoint, u, uStep, count));
      }
      else
      {
        // The tweaker result is not checked for null here, unlike the branch above.
        queue.add(new CheckingForwardRunner<>(knotVector, this, startPoint, tweaker.apply(fwd), count));
      }
    }
    else if (ForwardDifference.isForwardDiffFaster(knotVector.getDegree(), pointAccess, count))
    {
      final ForwardDifference<P, MP> fwd2 = ForwardDifference.createFrom(knotVector, this, u, uStep);
      if (fwd2 != null)
      {
        if (Math.abs(uStep) < maxKnotDistance)
        {
          queue.add(new StraightForwardRunner<>(startPoint, fwd2, count));
        }
        else
        {
          queue.add(new CheckingForwardRunner<>(knotVector, this, startPoint, fwd2, count));
        }
      }
      else
      {
        if (Math.abs(uStep) < maxKnotDistance)
        {
          queue.add(new StraightDirectCalcRunner<>(knotVector, this, startPoint, u, uStep, count));
        }
        else
        {
          queue.add(new CheckingDirectCalcRunner<>(knotVector, this, startPoint, u, uStep, count));
        }
      }
    }
    else if (Math.abs(uStep) < maxKnotDistance)
    {
      queue.add(new StraightDirectCalcRunner<>(knotVector, this, startPoint, u, uStep, count));
    }
    else
    {
      queue.add(new CheckingDirectCalcRunner<>(knotVector, this, startPoint, u, uStep, count));
    }
  }

  default void _addToQueueHybrid(@NotNull final Collection<RecursiveFitPointRunner> queue,
                                 @NotNull final KnotVector.DoubleLinkedPoint<P> startPoint,
                                 @NotNull final HybridCurveStepper<P, MP> ch,
                                 final double u,
                                 final double uStep,
                                 final int count,
                                 final double maxKnotDistance)
  {
    // Each refinement gets a fresh stepper starting at u with the given (negative) step, taking
    // the curve and access from the span's stepper.
    final HybridCurveStepper<P, MP> stepper = new HybridCurveStepper<>(ch.getDegree(), u, uStep, ch.getPointAccess(), ch.getCurve());

    if (Math.abs(uStep) < maxKnotDistance)
    {
      queue.add(new StraightHybridRunner<>(stepper, startPoint, count));
    }
    else
    {
      queue.add(new CheckingHybridRunner<>(stepper, startPoint, count));
    }
  }

  /**
   * This returns true if the parameters along the next chain never decrease. Equal neighbours are
   * allowed.
   */
  static <PT extends Coordinates> boolean _checkValid(@NotNull KnotVector.DoubleLinkedPoint<PT> start)
  {
    double oldU = start.uValue;
    for (KnotVector.DoubleLinkedPoint<PT> p = start.next; p != null; p = p.next)
    {
      double nu = p.uValue;
      if (nu < oldU)
      {
        return false;
      }
      oldU = nu;
    }

    return true;
  }

  @NotNull
  default <R> List<R> calcFitPointsForwardDifferenceNew(@NotNull KnotVector knotVector,
                                                        double u1,
                                                        double u2,
                                                        @NotNull Function1<? extends R, ? super P> converter,
                                                        double maxSquaredDistance,
                                                        double maxKnotDistance)
  {
    final List<R> result = new LinkedList<>();

    // Step 1: Splitting the area into possible sub-areas
    final double[] uValues;
    {
      final DoubleIndexable validSpans = knotVector.getValidKnotSpans();
      final int i1 = validSpans.binarySearch(u1);
      final int i2 = Math.abs(validSpans.binarySearch(u2));

      uValues = new double[i2 - Math.abs(i1) + ((i1 < 0) ? 1 : 0) + 1];
      int i = 0;
      if (i1 < 0) uValues[i++] = u1;
      for (int j = Math.abs(i1); j < i2; ++j)
      {
        uValues[i++] = validSpans.get(j);
      }
      uValues[i] = u2;
    }

    for (int i = 0; i < uValues.length - 1; ++i)
    {
      final double a = uValues[i];
      final double b = uValues[i + 1];
      // Each sub-area is split into exactly 64 forward steps. The loop adds 65 points, including
      // the sub-area end.
      final ForwardDifference<P, MP> forward = ForwardDifference.createFrom(knotVector, this, a, (b - a) / 64.0);
      if (forward == null)
      {
        Debug.error("Unsupported degree for forward difference: %0", knotVector.getDegree());
        return calcFitPointsForwardDifference(knotVector, u1, u2, maxSquaredDistance, maxKnotDistance)
            .getPoints(converter);
      }
      for (int j = 0; j < 64; ++j, forward.forward())
      {
        result.add(converter.apply(forward.getCurrentPoint()));
      }
      result.add(converter.apply(forward.getCurrentPoint()));
    }

    // last point
    result.add(converter.apply(calcPoint(u2, knotVector)));

    return result;
  }

  /**
   * Provides an array of points that are calculated at a fixed interval, multiple times per span.
   *
   * @param knotVector       fitting knotVector.
   * @param pointsPerSegment number of points per segment, at least 1
   * @return list of evenly spaced fit points
   * @throws IllegalArgumentException if {@code pointsPerSegment} is less than 1 or the knotVector does not fit
   *                                  this control polygon
   */
  @NotNull
  default List<P> calcFitPoints(@NotNull KnotVector knotVector, int pointsPerSegment)
  {
    if (pointsPerSegment < 1)
    {
      throw new IllegalArgumentException("pointsPerSegment has to be at least 1, but is " + pointsPerSegment);
    }

    knotVector.checkMatch(this);

    // For degree 1 the control points are the fit points.
    if (knotVector.getDegree() == 1)
    {
      // Simple case: linear curve
      return asList();
    }

    final DoubleIndexable validSpans = knotVector.getValidKnotSpans();
    // The initial capacity fits one point per sample plus the final point.
    final List<P> result = new ArrayList<>((validSpans.size() - 1) * pointsPerSegment + 1);

    double previousSpan = validSpans.get(0);
    for (int span = 1; span < validSpans.size(); ++span)
    {
      final double u = validSpans.get(span);
      final double step = (u - previousSpan) / pointsPerSegment;
      final double maxDiff = 0.5 * step;

      final ForwardDifference<P, MP> fwd = ForwardDifference.createWhenFast(knotVector, this, previousSpan, step, pointsPerSegment);
      if (fwd == null)
      {
        for (int i = 0; i < pointsPerSegment; ++i)
        {
          result.add(calcPoint(previousSpan + i * step, knotVector));
        }
      }
      else
      {
        // The forward loop stops half a step before the last sample, so float drift cannot add a
        // sample at the span end.
        final double maxU = u - step - maxDiff;
        result.add(fwd.getCurrentPoint());
        while (fwd.getCurrentParameter() < maxU)
        {
          fwd.forward();
          result.add(fwd.getCurrentPoint());
        }
      }

      previousSpan = u;
    }
    // The final point is evaluated directly at the last valid knot, because span loops never
    // include their end.
    result.add(calcPoint(previousSpan, knotVector)); // "last" point

    return result;
  }

  /**
   * Provides an array of parametric points that are calculated at a fixed interval, multiple times per span.
   *
   * @param knotVector       fitting knotVector.
   * @param pointsPerSegment number of points per segment, at least 1
   * @return indexable of evenly spaced fit points
   * @throws IllegalArgumentException if {@code pointsPerSegment} is less than 1 or the knotVector does not fit
   *                                  this control polygon
   */
  @NotNull
  default Indexable<ParametricLinePoint<P>> calcParamFitPoints(@NotNull KnotVector knotVector, int pointsPerSegment)
  {
    if (pointsPerSegment < 1)
    {
      throw new IllegalArgumentException("pointsPerSegment has to be at least 1, but is " + pointsPerSegment);
    }

    knotVector.checkMatch(this);

    if (knotVector.getDegree() == 1)
    {
      // This is a simple case: a linear curve. This reduces to a mapping of each point in the control polygon
      return Indexable.viewByIndex(size(), l -> ParametricLinePoint.view(knotVector.get(l + 1), get(l)));
    }

    final DoubleIndexable validSpans = knotVector.getValidKnotSpans();
    final List<ParametricLinePoint<P>> result = new ArrayList<>((validSpans.size() - 1) * pointsPerSegment + 1);

    double previousSpan = validSpans.get(0);
    for (int span = 1; span < validSpans.size(); ++span)
    {
      final double u = validSpans.get(span);
      double step = (u - previousSpan) / pointsPerSegment;
      final double maxDiff = 0.5 * step;
      final ForwardDifference<P, MP> fwd = ForwardDifference.createWhenFast(knotVector, this, previousSpan, step, pointsPerSegment);
      if (fwd == null)
      {
        for (int i = 0; i < pointsPerSegment; ++i)
        {
          final double p = previousSpan + i * step;
          result.add(ParametricLinePoint.view(p, calcPoint(p, knotVector)));
        }
      }
      else
      {
        final double maxU = u - step - maxDiff;
        result.add(ParametricLinePoint.view(fwd.getCurrentParameter(), fwd.getCurrentPoint()));
        while (fwd.getCurrentParameter() < maxU)
        {
          fwd.forward();
          result.add(ParametricLinePoint.view(fwd.getCurrentParameter(), fwd.getCurrentPoint()));
        }
      }
      previousSpan = u;
    }
    result.add(ParametricLinePoint.view(previousSpan, calcPoint(previousSpan, knotVector))); // "last" point

    return Indexable.viewList(result);
  }

  /**
   * Provides an array of 3D points that are calculated at a fixed interval, multiple times per span.
   * <p/>
   * This knot vector has to fit to this control polygon.
   *
   * @param knotVector       fitting knotVector.
   * @param pointsPerSegment number of points per segment, at least 1
   * @return indexable of evenly spaced fit points
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon
   */
  @NotNull
  default Indexable<IPoint3D> calcFitPoints3D(@NotNull KnotVector knotVector,
                                              int pointsPerSegment)
  {
    return Indexable.viewList(calcFitPoints(knotVector, pointsPerSegment),
                              getPointAccess()::toPoint3D);
  }

  /**
   * Provides an array of 2D points that are calculated at a fixed interval, multiple times per span.
   * <p/>
   * This knot vector has to fit to this control polygon.
   *
   * @param knotVector       fitting knotVector.
   * @param pointsPerSegment number of points per segment, at least 1
   * @return indexable of evenly spaced fit points
   * @throws IllegalArgumentException if the knotVector does not fit this control polygon
   */
  @NotNull
  default Indexable<IPoint2D> calcFitPoints2D(@NotNull KnotVector knotVector,
                                              int pointsPerSegment)
  {
    return Indexable.viewList(calcFitPoints(knotVector, pointsPerSegment),
                              getPointAccess()::toPoint2D);
  }

  /**
   * Calculates a copy of this control polygon, transformed by the given transformation.
   *
   * @param trafo 2D coordinate transformation
   * @return transformed copy, never null
   */
  @NotNull
  default ControlPolygon<P, MP, D, PE, DE> transformed(@NotNull final Transformation2D trafo)
  {
    // An identity transformation returns this instance, not a copy.
    if (trafo.isIdentity()) return this;

    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    return new ImmutableControlPolygon<>(pointAccess,
                                         size(),
                                         Types.view(this,
                                                    p -> pointAccess.getTransformedPoint(trafo, p)));
  }

  /**
   * Calculates a copy of this control polygon, transformed by the given transformation.
   *
   * @param trafo 3D coordinate transformation
   * @return transformed copy, never null
   */
  @NotNull
  default ControlPolygon<P, MP, D, PE, DE> transformed(@NotNull final Transformation3D trafo)
  {
    if (trafo.isIdentity()) return this;

    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    return new ImmutableControlPolygon<>(pointAccess,
                                         size(),
                                         Types.view(this,
                                                    p -> pointAccess.getTransformedPoint(trafo, p)));
  }

  /**
   * Calculates a transformed version of this control polygon that is always a three-dimensional projection. In
   * detail, the result is a {@link ControlPolygon} containing only {@link IPoint3D} instances as points and
   * {@link IVector3D} instances as vectors.
   *
   * @param trafo 3D coordinate transformation
   * @return transformed copy of this instance
   */
  @NotNull
  default ControlPolygon<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull final Transformation3D trafo)
  {
    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();

    // Rational points or a projective transformation require homogeneous coordinates. Otherwise a
    // plain 3D map is enough.
    if (!trafo.isProjective() && !pointAccess.isRational())
    {
      // Non-rational AND non-projective: no need to go "homogeneous"
      return new ImmutableControlPolygon<>(PointAccess.NON_RATIONAL_3D,
                                           size(),
                                           Types.view(this,
                                                      p -> trafo.mult(pointAccess.toPoint3D(p))));
    }
    else
    {
      // Rational OR projective: homogeneous coordinates are required
      return projected(trafo);
    }
  }

  /**
   * Calculates a homogeneous transformed version of this control polygon. In detail, the result is a
   * {@link ControlPolygon} containing only {@link IPoint3D} instances as points and
   * {@link IVector3D} instances as vectors, but treated as the projections of type {@link IHomCoords3D}.
   *
   * @param trafo Homogeneous (projective) transformation
   * @return Homogeneous transformed copy of this instance as {@code ControlPolygon<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D>}
   */
  @NotNull
  default ControlPolygon<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull final Transformation3D trafo)
  {
    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    return new ImmutableControlPolygon<>(PointAccess.RATIONAL_3D,
                                         size(),
                                         Types.view(this,
                                                    p -> pointAccess.getProjectedPoint3D(trafo, p)));
  }

  /**
   * Creates a "reversed" view of this instance.
   *
   * @return the reversed view
   */
  @NotNull
  default ControlPolygon<P, MP, D, PE, DE> reversed()
  {
    return new ControlPolygon<P, MP, D, PE, DE>()
    {
      public @NotNull PointAccess<P, MP, D, PE, DE> getPointAccess()
      {
        return ControlPolygon.this.getPointAccess();
      }

      public @NotNull ControlPolygon<P, MP, D, PE, DE> copy()
      {
        return new ImmutableControlPolygon<>(this);
      }

      public int size()
      {
        return ControlPolygon.this.size();
      }

      public P get(int index)
      {
        // The view maps index i to size-1-i. Reversing the view again returns the original
        // instance.
        return ControlPolygon.this.get(size() - index - 1);
      }

      @Override
      @NotNull
      public ControlPolygon<P, MP, D, PE, DE> reversed()
      {
        return ControlPolygon.this;
      }
    };
  }

  /**
   * Provides an indexable for the 2D points as defined by the polygon.
   *
   * @return indexable
   */
  @NotNull
  default Indexable<IPoint2D> asPoints2D()
  {
    final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    return new Indexable.Base<IPoint2D>()
    {
      public int size()
      {
        return ControlPolygon.this.size();
      }

      public IPoint2D get(int index)
      {
        return pointAccess.toPoint2D(ControlPolygon.this.get(index));
      }
    };
  }

  /**
   * Provides an indexable for the 2D points as defined by the polygon, after transforming them with the given
   * 2D coordinate transformation.
   *
   * @param trafo 2D coordinate transformation for the points
   * @return indexable
   */
  @NotNull
  default Indexable<IPoint2D> asPoints2D(@NotNull final Transformation2D trafo)
  {
    final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    return new Indexable.Base<IPoint2D>()
    {
      public int size()
      {
        return ControlPolygon.this.size();
      }

      public IPoint2D get(int index)
      {
        return trafo.mult(pointAccess.toPoint2D(ControlPolygon.this.get(index)));
      }
    };
  }

  /**
   * Provides an indexable for the 3D points as defined by the polygon.
   *
   * @return indexable
   */
  @NotNull
  default Indexable<IPoint3D> asPoints3D()
  {
    final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    return new Indexable.Base<IPoint3D>()
    {
      public int size()
      {
        return ControlPolygon.this.size();
      }

      public IPoint3D get(int index)
      {
        return pointAccess.toPoint3D(ControlPolygon.this.get(index));
      }
    };
  }

  /**
   * Provides an indexable for the 3D points as defined by the polygon, after transforming them with the given
   * 3D coordinate transformation.
   *
   * @param trafo 3D coordinate transformation for the points
   * @return indexable
   */
  @NotNull
  default Indexable<IPoint3D> asPoints3D(@NotNull final Transformation3D trafo)
  {
    final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    return new Indexable.Base<IPoint3D>()
    {
      public int size()
      {
        return ControlPolygon.this.size();
      }

      public IPoint3D get(int index)
      {
        return trafo.mult(pointAccess.toPoint3D(ControlPolygon.this.get(index)));
      }
    };
  }

  /**
   * Calculates all derivatives up to the requested <code>degree</code>.
   *
   * @param knotVector used for finding the span of u
   * @param parameter  parameter value
   * @param degree     degree of wanted derivatives (number of derivatives equals degree)
   * @return all calculated values. See {@link PointAndDerivatives#getNumCoordinates()}.
   * @throws IllegalArgumentException if any parameter is invalid
   */
  @NotNull
  default PointAndDerivatives<P, D> calcPointAndDerivatives(@NotNull KnotVector knotVector, double parameter,
                                                            int degree)
  {
    return calcPointAndDerivatives(knotVector, this, parameter, degree);
  }

  default void storeXml(@NotNull SimpleXmlWriter xmlWriter)
  {
    PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
    xmlWriter.begin(
                    XML_TAG_CONTROL_POLYGON,
                    "version", 1,
                    XML_ATTR_POINT_ACCESS, pointAccess,
                    XML_ATTR_NUM_POINTS, size()
                   );
    for (P point : this)
    {
      pointAccess.pointToXML(xmlWriter, point);
    }
    xmlWriter.end(XML_TAG_CONTROL_POLYGON);
  }

  @NotNull
  @SuppressWarnings({"rawtypes", "unchecked"})
  static ControlPolygon<?, ?, ?, ?, ?> fromXmlElement(@NotNull Element xml) throws SAXException
  {
    XmlTool.checkTagAndVersion(xml, XML_TAG_CONTROL_POLYGON, 1);
    PointAccess access = PointAccess.fromString(XmlTool.getValue(xml, XML_ATTR_POINT_ACCESS));
    int count = XmlTool.getIntValue(xml, XML_ATTR_NUM_POINTS);
    NodeList children = xml.getElementsByTagName("p");
    // The point count attribute must match the number of p children. Otherwise reading fails and
    // no partial polygon is built.
    if (count != children.getLength())
    {
      throw new SAXException(String.format("Mismatch between number of child nodes (%d) and expected points (%d)!",
                                           children.getLength(), count));
    }
    Coordinates[] points = access.makePointArray(count);
    for (int i = 0; i < count; ++i)
    {
      points[i] = access.xmlToPoint((Element) children.item(i));
    }

    return access.makeControlPolygon(Indexable.viewArray(points));
  }

  /**
   * Calculates all derivatives up to the requested <code>degree</code>.
   * <p/>
   * Note that the highest possible derivative value is limited by the degree of the knot vector.
   *
   * @param knotVector     parameter vector
   * @param controlPolygon control polygon
   * @param parameter      parameter value
   * @param degree         degree of wanted derivatives (number of derivatives equals degree)
   * @return all calculated values. See {@link PointAndDerivatives#getNumCoordinates()}.
   * @throws IllegalArgumentException if any parameter is invalid
   */
  @NotNull
  static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates>
  PointAndDerivatives<TP, TD> calcPointAndDerivatives(@NotNull KnotVector knotVector,
                                                      @NotNull ControlPolygon<TP, TMP, TD, ?, ?> controlPolygon,
                                                      double parameter,
                                                      int degree)
  {
    knotVector.checkMatch(controlPolygon);

    // Normalize it ...
    parameter = knotVector.normalizeParameter(parameter);

    // At inner knots (and at the ends of periodic curves) the values of both neighbouring spans are
    // calculated, so the derivatives can have different incoming and outgoing values.

    final int p = knotVector.getDegree();
    final int span = knotVector.findSpan(parameter);
    // The multiplicity is capped at the degree. It decides whether left and right span values
    // differ.
    final int mult = Math.min(p, knotVector.getMultiplicity(parameter));
    final int numRequestedDers = Math.min(p, degree);

    OrderedPair<TP, List<TD>> valuesNParam =
    _calculateDerivativesAndFitPoint(knotVector, controlPolygon,
                                     p,
                                     span, parameter,
                                     numRequestedDers);

    PointAccess<TP, TMP, TD, ?, ?> pointAccess = controlPolygon.getPointAccess();
    PointAndDerivatives<TP, TD> result;

    // Both span sides are evaluated only at inner knots or at periodic ends. At non-periodic ends,
    // the one-sided value is used.
    if (mult != 0 && (knotVector.isPeriodic() | (parameter != knotVector.getMinParameterValue() && parameter != knotVector.getMaxParameterValue())))
    {
      // Inner knot or periodic end point
      boolean useOutgoing;
      OrderedPair<TP, List<TD>> valuesNParamNext = null;
      OrderedPair<TP, List<TD>> valuesNParamPrev = null;

      // At the periodic start, the incoming side is the end of the last span.
      if (parameter == knotVector.getMinParameterValue())
      {
        assert knotVector.isPeriodic();
        valuesNParamNext = valuesNParam;
        valuesNParamPrev = _calculateDerivativesAndFitPoint(knotVector, controlPolygon,
                                                            p,
                                                            knotVector.lastSpan(), knotVector.getMaxParameterValue(),
                                                            numRequestedDers);
        useOutgoing = true;
      }
      else if (parameter == knotVector.getMaxParameterValue())
      {
        assert knotVector.isPeriodic();
        valuesNParamPrev = valuesNParam;
        valuesNParamNext = _calculateDerivativesAndFitPoint(knotVector, controlPolygon,
                                                            p,
                                                            knotVector.firstSpan(), knotVector.getMinParameterValue(),
                                                            numRequestedDers);
        useOutgoing = false;
      }
      else
      {
        valuesNParamNext = valuesNParam;
        // At an inner knot, the span before it lies mult spans back. There the incoming values are
        // evaluated at the same parameter.
        valuesNParamPrev = _calculateDerivativesAndFitPoint(knotVector, controlPolygon,
                                                            p,
                                                            span - mult, parameter,
                                                            numRequestedDers);
        useOutgoing = true;
      }

      // The point is the mean of both sides. They coincide for a continuous curve, and averaging
      // smooths rounding differences.
      TP nplus1 = pointAccess.mid(valuesNParamPrev.first,
                                  valuesNParamNext.first);

      result = new PointAndDerivatives<>(parameter, nplus1, degree, useOutgoing);

      for (int i = 0; i < numRequestedDers; ++i)
      {
        result.derivatives.addDerivative(ParametricCurve.Derivative.create(valuesNParamPrev.second.get(i),
                                                                           valuesNParamNext.second.get(i)));
      }
    }
    else
    {
      // Non-knot parameter or end point of a non-periodic curve
      result = new PointAndDerivatives<>(parameter, valuesNParam.first, degree, true);
      valuesNParam.second.forEach(d -> result.derivatives.addDerivative(ParametricCurve.Derivative.create(d)));
    }

    // Derivatives above the curve degree are padded with zero until the requested count is
    // reached.
    result.finish(pointAccess.zeroDerivative());

    return result;
  }

  @NotNull
  static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> OrderedPair<TP, List<TD>>
  _calculateDerivativesAndFitPoint(@NotNull KnotVector knotVector,
                                   @NotNull ControlPolygon<TP, TMP, TD, ?, ?> controlPolygon,
                                   int degree, int span, double parameter,
                                   int numRequestedDers)
  {
    // Row k of the returned table holds the k-th derivatives of the basis functions for this span.
    TwoDimensionalDoubleReadAccess ders = knotVector.dersBasisFuns(span, parameter);
    // Ders contains a 2D array for storing the basis function results:
    // #0: Function values
    // #i: Derivation of order i (of the non-rational part)

    PointAccess<TP, TMP, TD, ?, ?> pointAccess = controlPolygon.getPointAccess();
    List<TD> derivatives = new ArrayList<>(numRequestedDers);

    TMP temp = pointAccess.makeMutablePoint();
    for (int j = 0; j <= degree; ++j)
    {
      double w = ders.getValueAt(0, j);
      // Zero weights are skipped, which saves work on zero basis values.
      if (w != 0)
      {
        // The point coefficient!
        pointAccess.directAddMultiplied(temp, controlPolygon.get(span - degree + j), w);
      }
    }

    TP evaluated = pointAccess.toElement(temp);

    for (int k = 1; k <= numRequestedDers; ++k)
    {
      // The accumulator is reused, so it must be cleared before each derivative order.
      pointAccess.nullify(temp);
      for (int j = 0; j <= degree; ++j)
      {
        double w = ders.getValueAt(k, j);
        if (w != 0)
        {
          pointAccess.directAddMultiplied(temp, controlPolygon.get(span - degree + j), w);
        }
      }

      derivatives.add(pointAccess.toDerivative(temp));
    }

    return OrderedPair.create(evaluated, derivatives);
  }

  @NotNull
  static ControlPolygon<?, ?, ?, IPoint2D, IVector2D> fromHom2D(@NotNull Collection<? extends IHomCoords2D> coordinates)
  {
    boolean rational = false;
    for (IHomCoords2D coords : coordinates)
    {
      // A single weight other than 1 makes the whole polygon rational. Otherwise the weights are
      // dropped.
      if (coords.getW() != 1.0)
      {
        rational = true;
        break;
      }
    }

    if (rational)
    {
      return new RationalControlPolygon2D(coordinates);
    }
    else
    {
      return new NonRationalControlPolygon2D(coordinates.size(), Types.view(coordinates, IHomCoords2D::toPoint2D));
    }
  }

  @NotNull
  static ControlPolygon<?, ?, ?, IPoint3D, IVector3D> fromHom3D(@NotNull Collection<? extends IHomCoords3D> coordinates)
  {
    boolean rational = false;
    for (IHomCoords3D coords : coordinates)
    {
      if (coords.getW() != 1.0)
      {
        rational = true;
        break;
      }
    }

    if (rational)
    {
      return new RationalControlPolygon3D(coordinates);
    }
    else
    {
      return new NonRationalControlPolygon3D(coordinates.size(), Types.view(coordinates, IHomCoords3D::toPoint3D));
    }
  }

  /**
   * Class for storing a single point of the curve along with its derivative information.
   */
  public class PointAndDerivatives<P extends Coordinates, D extends Coordinates>
  {
    @NotNull
    final P point;
    final Derivatives<D> derivatives;
    final boolean standard;
    final Function<ParametricCurve.Derivative<D>, D> standardAccess;

    PointAndDerivatives(double u, @NotNull P point, int requestedDerivatives, @NotNull boolean standard)
    {
      this.point = point;
      this.derivatives = new Derivatives<>(u, requestedDerivatives);
      this.standard = standard;
      // The flag selects whether getCoordinates returns outgoing (true) or incoming derivatives.
      this.standardAccess = standard ?
                            ParametricCurve.Derivative::getOutgoing :
                            ParametricCurve.Derivative::getIncoming;
    }

    /**
     * Creates a transformed copy.
     *
     * @param access   point access method
     * @param original original instance
     * @param tr       transformation to use
     */
    private PointAndDerivatives(@NotNull PointAccess<P, ?, D, ?, ?> access,
                                @NotNull PointAndDerivatives<P, D> original,
                                @NotNull Transformation3D tr)
    {
      this.point = access.getTransformedPoint(tr, original.point);
      this.derivatives = original.derivatives.transformed(access, tr);
      this.standard = original.standard;
      this.standardAccess = original.standardAccess;
    }

    public double getU()
    {
      return derivatives.getParameterValue();
    }

    /**
     * Gives the evaluated point.
     *
     * @return point on the curve
     */
    @NotNull
    public P getPoint()
    {
      return point;
    }

    /**
     * Gives the number of coordinates that are provided including the point itself.
     *
     * @return number of coordinates: number of derivatives + 1
     */
    public int getNumCoordinates()
    {
      return derivatives.size() + 1;
    }

    /**
     * Gives the coordinates as requested. The first element (at position 0) is always the point itself.
     * All other elements represent the derivative of the corresponding order, outgoing or incoming depending
     * on the standard flag.
     *
     * @param index point/coordinate index: 0 is the point; otherwise the derivative of order {@code index}
     * @return coordinates for that index
     */
    @NotNull
    public Coordinates getCoordinates(int index)
    {
      // Index 0 is the point, and index k is the k-th derivative, stored at k-1.
      return (index == 0) ? point : this.standardAccess.apply(derivatives.get(index - 1));
    }

    @NotNull
    public Indexable<ParametricCurve.Derivative<D>> getDerivatives()
    {
      return derivatives.getDerivatives();
    }

    @NotNull
    public ParametricCurve.Derivative<D> getDerivative(int requestedOrder)
    {
      return derivatives.get(requestedOrder);
    }

    void finish(@NotNull D zeroValue)
    {
      derivatives.finish(zeroValue);
    }

    /**
     * Creates a transformed instance of this object.
     *
     * @param access    point access helper
     * @param transform coordinate transformation
     * @return transformed instance (a copy) of this instance, never null
     */
    @NotNull
    PointAndDerivatives<P, D> transformed(@NotNull PointAccess<P, ?, D, ?, ?> access,
                                          @NotNull Transformation3D transform)
    {
      return new PointAndDerivatives<>(access, this, transform);
    }
  }

  class Derivatives<D extends Coordinates> implements Indexable<ParametricCurve.Derivative<D>>
  {
    @NotNull
    final private List<ParametricCurve.Derivative<D>> derivatives;
    final private int requestedDerivatives;
    private final double parameterValue;

    private boolean jumping;

    Derivatives(double parameterValue, int requestedDerivatives)
    {
      this.parameterValue = parameterValue;
      this.derivatives = new ArrayList<>(requestedDerivatives);
      this.requestedDerivatives = requestedDerivatives;
    }

    private Derivatives(@NotNull PointAccess<?, ?, D, ?, ?> access,
                        @NotNull Derivatives<D> original,
                        @NotNull Transformation3D tr)
    {
      this.parameterValue = original.parameterValue;
      this.derivatives = Types.map(original.derivatives, (ParametricCurve.Derivative<D> derivative) -> derivative.transformed(access, tr));
      this.requestedDerivatives = original.requestedDerivatives;
      this.jumping = original.jumping;
    }

    public double getParameterValue()
    {
      return parameterValue;
    }

    @NotNull
    public Indexable<ParametricCurve.Derivative<D>> getDerivatives()
    {
      return Indexable.viewList(derivatives);
    }

    /**
     * Flag whether any derivative is a "jumping" one.
     *
     * @return true if a derivative is "jumping"
     */
    public boolean isJumping()
    {
      return jumping;
    }

    void addDerivative(@NotNull ParametricCurve.Derivative<D> derivative)
    {
      derivatives.add(derivative);
      // This stays true once any added derivative jumps.
      jumping |= derivative.isJumping();
    }

    public int size()
    {
      return derivatives.size();
    }

    @NotNull
    public ParametricCurve.Derivative<D> get(int index)
    {
      return derivatives.get(index);
    }

    void finish(@NotNull D zeroValue)
    {
      while (derivatives.size() < requestedDerivatives)
      {
        derivatives.add(ParametricCurve.Derivative.create(zeroValue));
      }
    }

    /**
     * Creates a transformed instance of this object.
     *
     * @param access    point access helper
     * @param transform coordinate transformation
     * @return transformed instance (a copy) of this instance, never null
     */
    @NotNull
    Derivatives<D> transformed(@NotNull PointAccess<?, ?, D, ?, ?> access,
                               @NotNull Transformation3D transform)
    {
      return new Derivatives<>(access, this, transform);
    }
  }
}
