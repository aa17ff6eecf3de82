package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Implements a spline curve, represented by knots {@link #knots} and De-Boor points {@link #deBoor}.
 * <ul>
 * <li>knots are of type double[], sorted in ascending order and count {@code k}
 * <li>Degree {@code p} is given by {@code k = (|deBoor|) + p + 1}.
 * <li>{@code knots[p] = startParam} and {@code knots[k-p-1] = endParam} represents the parameter range
 * of the curve.
 * <li>point at parameter {@code startParam} is at {@code deBoor[0]}, at parameter {@code endParam}
 * at {@code deBoor[|deBoor|-1]}.
 * <li>The {@code deBoor} points are homogenous points, represented by {@link HomCoords3D}.
 * Where the
 * weight factors are all 1, we represent a non-rational spline curve.
 * </ul>
 */
@Deprecated
public class SplineCurve {
  /* ------------------------- fields ------------------------- */

  /** The degree of this instance. */
  private final int degree;

  /** The knots of this instance. */
  @Nullable private double[] knots;

  /** The DeBoor points. */
  @Nullable private HomCoords3D[] deBoor;

  /**
   * The cached result of isRational().
   */
  @Nullable private Boolean rational;

  /**
   * Multiplied by the diagonal of the control point box to get the absolute tolerance in
   * createWideCurveBorders.
   */
  private static final double PROJECTION_EUCLID_EPSILON_FACTOR = 1E-9;
  /**
   * Cosine limit at which _project accepts a position as lying on the perpendicular.
   */
  private static final double PROJECTION_COSINE_EPSILON = 1E-9;

  /* ------------------------- constants ------------------------- */

  /** An approximate factor for projecting curves. */
  private static final double APPROX1 = 0.5 * 2;
  /** An approximate factor for projecting curves. */
  private static final double APPROX2 = 0.5;
  /** Maximal iteration for projecting curves. */
  private static final int MAX_ITER = 8 * 512;

  /* ------------------------- internal classes ------------------------- */

  /**
   * Stores the projection information for a position on this curve, including
   * position, parameter and so on.
   */
  public final class ProjectionInfo implements Comparable<ProjectionInfo> {
    private final double u;
    @NotNull private final IPoint3D target;
    private final Point3D position = new Point3D();
    @NotNull private final Vector3D deltaNormalized;
    @Nullable private final Vector3D[] derivativesNormalized;
    private final double distance;
    private Vector3D planeNormal;
    /**
     * Computes {@code deltaNormalized * derivativesNormalized[0]}.
     * This is &gt; 0 for deltas pointed in the direction of the curve (both normalized) and
     * results in 0 for perpendicular deltas.
     */
    private final double dervInDelta;

    /**
     * Creates a new instance of this class.
     */
    private ProjectionInfo(double u, @NotNull IPoint3D target) {
      this.u = u;
      this.target = target;
      // Fills position with the curve point at u and returns the first and second derivatives.
      this.derivativesNormalized = calcDerivatives(u, 2, position);
      this.deltaNormalized = new Vector3D(position.minus(target));
      // distance must be read before normalize() below, which would make it 1.
      this.distance = deltaNormalized.length();
      this.deltaNormalized.normalize();
      for (Vector3D vector : this.derivativesNormalized) vector.normalize();
      this.dervInDelta = deltaNormalized.mult(derivativesNormalized[0]);
    }

    /**
     * Returns {@code true} when the curve in this position probably has
     * a 'incoming' tangent towards the target.
     * (However, that may not be true when the target is a singular point on
     * the curve.)
     */
    public boolean hasIncomingTangent() {
      // dervInDelta is the cosine between the tangent and position - target. A negative value
      // means moving on along the curve gets closer to the target. The 1E-8 band makes a
      // perpendicular tangent count as both incoming and outgoing.
      return dervInDelta < 1E-8;
    }

    /**
     * Returns {@code true} when the curve in this position probably has
     * a 'outgoing' tangent.
     * (However, that may not be true when the target is a singular point on
     * the curve.)
     */
    public boolean hasOutgoingTangent() {
      return dervInDelta > -1E-8;
    }

    public double getDervInDelta() {
      return dervInDelta;
    }

    private Vector3D getPlaneNormal() {
      if (planeNormal == null) {
        // Cached on first use. It is zero when delta and tangent are parallel, which makes
        // hasIncomingCurvature() false.
        planeNormal = deltaNormalized.cross(derivativesNormalized[0]);
      }
      return planeNormal;
    }

    /**
     * Returns {@code true} when the curve comes 'from the left' if viewed from
     * the target.
     * Result is only valid when the curve has no incoming tangent,
     * i.e. {@code hasIncomingTangent() == false}.
     */
    public boolean hasIncomingCurvature() {
      // Sign of the triple product between the plane normal and the curvature normal t' x t''.
      return getPlaneNormal().mult(derivativesNormalized[0].cross(derivativesNormalized[1])) > 0;
    }

    /**
     * Returns the position of this info object.
     * @return the position of this info object (modifiable)
     */
    @NotNull
    public Point3D getPosition() {
      return position;
    }

    /**
     * Returns the target of this info object.
     * @return the target of this info object
     */
    @NotNull
    public IPoint3D getTarget() {
      return target;
    }

    /**
     * Returns the distance of the position to the target.
     * @return a non-negative distance value
     */
    public double getDistance() {
      return distance;
    }


    /**
     * Returns the U parameter of this info position.
     * @return the U parameter of this info position
     */
    public double getU() {
      return u;
    }

    @Override
    public int compareTo(@NotNull ProjectionInfo o) {
      // Orders by distance only, so two infos at different u with equal distance compare as 0.
      return Double.compare(distance, o.distance);
    }
  }

  /**
   * Stores projection information for an interval of this curve.
   */
  public final class ProjectionInterval {
    @NotNull private final ProjectionInfo start;
    @NotNull private final ProjectionInfo end;
    @NotNull private final Vector3D delta;

    /**
     * Creates a new instance of this class, describing a region between two
     * points.
     * @param start the start position
     * @param end the end position
     */
    public ProjectionInterval(@NotNull ProjectionInfo start, @NotNull ProjectionInfo end) {
      this.start = start;
      this.end = end;
      this.delta = end.getPosition().minus(start.getPosition());
    }

    /**
     * Creates a new instance of this class, describing a single point.
     * @param single the position info
     */
    public ProjectionInterval(@NotNull ProjectionInfo single) {
      this(single, single);
    }

    /**
     * Finds the nearest position of this interval and registers it in the {@code result} object.
     * @param result the result object to be used and modified
     */
    public void findNearest(@NotNull ProjectionResult result) {
      if (isPoint()) {
        result.addInterval(this);
        return;
      }
      final ProjectionInfo nearer = getNearerInfo();
      final double epsilon = result.getEpsilon();
      // Stops when the target is hit or the interval has shrunk below epsilon; otherwise bisection
      // would go on around a point lying on the curve.
      if (nearer.getDistance() <= epsilon || delta.length() <= epsilon) {
        result.addInterval(this);
        return;
      }
      if (mayNeedSplit(epsilon)) {
        // Bisects in parameter space. Both halves share the middle info object, which later lets
        // getIntervals join them again.
        ProjectionInfo middle = new ProjectionInfo(0.5 * (start.getU() + end.getU()), start.getTarget());
        new ProjectionInterval(start, middle).findNearest(result);
        new ProjectionInterval(middle, end).findNearest(result);
      }
      else result.addInterval(this);
    }

    /**
     * Returns {@code true} when this interval needs to be split up,
     * i.e. it might not be the best position. {@code false} otherwise.
     * @param epsilon some equality threshold
     * @return {@code true} when this interval needs to be split up,
     * i.e. it might not be the best position. {@code false} otherwise.
     */
    private boolean mayNeedSplit(double epsilon) {
      if (start == end) return false;
      // Both ends are equally far and the distance is stationary at both, so there is nothing to
      // search between them.
      if (Math.abs(start.getDistance() - end.getDistance()) <= epsilon
          && Math.abs(start.getDervInDelta()) < 1E-8
          && Math.abs(end.getDervInDelta()) < 1E-8
          ) return false;
      // The minimum lies inside only if the distance still falls when moving from the nearer end
      // into the interval. From start that means a tangent towards the target; from end, a tangent
      // pointing away.
      if (start.getDistance() <= end.getDistance()) {
        if (start.hasIncomingTangent()) return true;
      } else {
        if (end.hasOutgoingTangent()) return true;
      }
      return false;
    }

    /**
     * Returns the distance of the nearer position on this interval to the
     * target.
     * @return a distance value greater or equal to 0
     */
    public double getNearerDistance() {
      return Math.min(start.getDistance(), end.getDistance());
    }

    /**
     * Returns the info for the start position of this interval.
     * @return the modifiable info for the start of this interval
     */
    @NotNull
    public ProjectionInfo getStartInfo() {
      return start;
    }

    /**
     * Returns the info for the end position of this interval.
     * @return the modifiable info for the end of this interval
     */
    @NotNull
    public ProjectionInfo getEndInfo() {
      return end;
    }

    @NotNull
    public ProjectionInfo getNearerInfo() {
      return start.getDistance() <= end.getDistance() ? start : end;
    }

    @NotNull
    public ProjectionInfo getFarerInfo() {
      return start.getDistance() <= end.getDistance() ? end : start;
    }

    /**
     * Returns {@code true} when this interval only describes a single position,
     * {@code false} otherwise.
     * @return {@code true} when this interval only describes a single position,
     * {@code false} otherwise.
     */
    public boolean isPoint() {
      return start == end;
    }

    /**
     * Returns {@code true} when this interval probably only describes a single position,
     * {@code false} otherwise.
     * @return {@code true} when this interval only describes a single position,
     * {@code false} otherwise.
     */
    public boolean isPoint(double epsilon) {
      return delta.length() <= epsilon;
    }

    /**
     * Returns a vector pointing from the start of this interval to the end.
     * The returned value represents 'approximately' the tangent vector at the
     * start of this interval on the curve.
     * @return a vector pointing from the start of this interval to the end
     */
    @NotNull
    public Vector3D getDelta() {
      return delta;
    }
  }

  /**
   * Stores the result of a projection to the curve.
   */
  public class ProjectionResult {
    @NotNull private final List<ProjectionInterval> intervals = new LinkedList<ProjectionInterval>();
    private final double epsilon;
    private double minimalDist = Double.MAX_VALUE;

    private ProjectionResult(double epsilon) {
      this.epsilon = epsilon;
    }

    /**
     * Adds an intervals to this result object. It might add some curve region
     * when the distance is (almost) zero.
     * @param interval the interval to be added
     */
    public void addInterval(@NotNull ProjectionInterval interval) {
      final double dist = interval.getNearerDistance();
      // Keeps only intervals whose nearer end lies within epsilon of the best distance so far. A
      // clearly worse interval is dropped.
      if (dist-minimalDist > epsilon) return;
      // A clearly better interval discards everything collected before.
      if (dist-minimalDist < -epsilon) {
        minimalDist = dist;
        intervals.clear();
      } else if (dist < minimalDist) {
        minimalDist = dist;
        for (ListIterator<ProjectionInterval> it = intervals.listIterator(); it.hasNext();) {
          ProjectionInterval pi = it.next();
          if (pi.getNearerDistance()-dist > epsilon) it.remove();
        }
      }
      // When the far end is not within epsilon, only the nearer end is kept, so both ends of a
      // stored interval are near the minimum when added.
      if (interval.getFarerInfo().getDistance()-minimalDist > epsilon) {
        interval = new ProjectionInterval(interval.getNearerInfo());
      }
      intervals.add(interval);
    }

    /**
     * Returns the found intervals for the projection of the target's point
     * to onto the curve.
     * Adjacent intervals are merged.
     * @return a list of projection intervals
     */
    @NotNull
    public List<ProjectionInterval> getIntervals() {
      List<ProjectionInterval> list = new ArrayList<ProjectionInterval>(intervals.size());
      ProjectionInterval last = null;
      for (ProjectionInterval pi : intervals) {
        // Intervals stay in insertion order, which is ascending u from project(). Pieces from one
        // bisection share an info object, so exact equality of u finds neighbours.
        if (last == null || last.getEndInfo().getU() != pi.getStartInfo().getU()) {
          last = pi;
          list.add(last);
        } else {
          list.set(list.size()-1, last = new ProjectionInterval(last.getStartInfo(), pi.getEndInfo()));
        }
      }
      return list;
    }

    /**
     * Returns the epsilon (equality) threshold used in this result for
     * comparing distance values.
     * @return the epsilon (equality) threshold used in this result
     */
    public double getEpsilon() {
      return epsilon;
    }

    /**
     * Returns the minimal distance found so far.
     * @return a non-negative double value
     */
    public double getMinimalDistance() {
      return minimalDist;
    }
  }

  /* ------------------------- constructors ------------------------- */

  /**
   * Creates a new instance of this class, with degree {@code degree}.
   * The created instance is empty, unless there are added times and
   * control points.
   * @param degree the degree of the new instance.
   */
  public SplineCurve(int degree) {
    this.degree = degree;
  }

  /**
   * Creates a new instance of this class, with degree {@code degree}
   * and containing the given times and control points.
   * @param controlPoints the control points to be used in the new instance
   * @param times the times to be used in the new instance
   * @param degree the degree of the new instance.
   */
  public SplineCurve(int degree, @NotNull double[] times, @NotNull IPoint3D[] controlPoints) {
    this.degree = degree;
    addKnots(times);
    addControlPoints(controlPoints);
  }

  /**
   * Creates a new instance of this class, with degree {@code degree}
   * and containing the given times and control points.
   * @param controlPoints the control points to be used in the new instance
   * @param times the times to be used in the new instance
   * @param degree the degree of the new instance.
   */
  public SplineCurve(int degree, @NotNull double[] times, @NotNull HomCoords3D[] controlPoints) {
    this.degree = degree;
    addKnots(times);
    addControlPoints(controlPoints);
  }

  /**
   * Creates a new instance of this class, with degree {@code degree}
   * and containing the given times and control points.
   * @param controlPoints the control points to be used in the new instance
   * @param times the times to be used in the new instance
   * @param degree the degree of the new instance.
   */
  public SplineCurve(int degree, @NotNull Collection<Double> times, @NotNull Collection<HomCoords3D> controlPoints) {
    this.degree = degree;
    addKnots(times);
    addControlPoints(controlPoints);
  }

  /**
   * Creates a new instance of this class as a duplicate of the passed curve.
   * @param curve the curve to be duplicated
   * @throws NullPointerException when {@code curve == null}
   */
  public SplineCurve(@NotNull SplineCurve curve) {
    this.degree = curve.degree;
    // Knots come before control points. Both go into new arrays, so the duplicate shares no array
    // with curve.
    if (curve.knots != null) this.addKnots(curve.knots);
    if (curve.deBoor != null) this.addControlPoints(curve.deBoor);
  }

  /* ------------------------- members ------------------------- */

  /**
   * Returns whether this instance is rational, i.e. whether some control points
   * have a weight other than 1.
   * @return {@code true} if this instance is rational
   */
  public boolean isRational() {
    if (deBoor == null) return false;
    if (rational == null) {
      // Cached until the control points change; every method that adds or changes points resets it
      // to null.
      rational = Boolean.FALSE;
      for (HomCoords3D point : deBoor) {
        // Exact comparison with 1.
        if (point.w != 1) {
          rational = Boolean.TRUE;
          break;
        }
      }
    }
    return rational;
  }

  /**
   * Adds a single control point to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * Note that knots are not modified.
   * @param point the control point to add
   */
  public void addControlPoint(@NotNull IPoint3D point) {
    addControlPoint(point, 1);
  }

  /**
   * Adds a single control point to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * Note that knots are not modified.
   * @param point the control point to add
   */
  public void addControlPoint(@NotNull IPoint2D point) {
    addControlPoint(new HomCoords3D(point, 1));
  }

  /**
   * Adds a single control point to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * Note that knots are not modified.
   * @param point the control point to add
   * @param w its weight
   */
  public void addControlPoint(@NotNull IPoint3D point, double w) {
    addControlPoint(point.getX(), point.getY(), point.getZ(), w);
  }

  /**
   * Adds a single control point to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * Note that knots are not modified.
   * @param point the control point to add
   */
  public void addControlPoint(@NotNull HomCoords3D point) {
    addControl(new HomCoords3D(point));
  }

  /**
   * Adds a single control point to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * Note that knots are not modified.
   * @param point the control point to add
   */
  public void addControlPoint(@NotNull HomCoords2D point) {
    addControl(new HomCoords3D(point));
  }

  /**
   * Adds a single control point to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * Note that knots are not modified.
   * @param x x-component of the control point to add 
   * @param y y-component of the control point to add
   * @param z z-component of the control point to add
   * @param w weight of the control point to add
   */
  public void addControlPoint(double x, double y, double z, double w) {
    // Stored in homogeneous form, with the coordinates multiplied by the weight. Example: (2, 4,
    // 6) with w = 0.5 is stored as (1, 2, 3, 0.5).
    addControl(new HomCoords3D(w*x, w*y, w*z, w));
  }

  /**
   * Adds a single control point to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * In this case, the new control point has weight 1, i.e. this method
   * is ment to be used for non-rational splines.
   * Note that knots are not modified.
   * @param x x-component of the control point to add
   * @param y y-component of the control point to add
   * @param z z-component of the control point to add
   */
  public void addControlPoint(double x, double y, double z) {
    addControlPoint(x, y, z, 1);
  }

  /**
   * Adds the given contol points to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * All new control point have weight 1, i.e. this method
   * is ment to be used for non-rational splines.
   * Note that knots are not modified.
   * @param controlPoints the control points to add
   */
  public void addControlPoints(@NotNull IPoint3D[] controlPoints) {
    HomCoords3D[] arr = new HomCoords3D[controlPoints.length];
    for (int i = controlPoints.length-1; i >= 0; --i) {
      arr[i] = new HomCoords3D(controlPoints[i]);
    }
    addControls(arr);
  }

  /**
   * Adds the given contol points to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * All new control point have weight 1, i.e. this method
   * is ment to be used for non-rational splines.
   * Note that knots are not modified.
   * @param controlPoints the control points to add
   */
  public void addControlPoints(@NotNull IPoint2D[] controlPoints) {
    HomCoords3D[] arr = new HomCoords3D[controlPoints.length];
    for (int i = controlPoints.length-1; i >= 0; --i) {
      arr[i] = new HomCoords3D(controlPoints[i]);
    }
    addControls(arr);
  }

  /**
   * Adds the given contol points to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * Note that knots are not modified.
   * @param controlPoints the control points to add
   */
  public void addControlPoints(@NotNull HomCoords3D[] controlPoints) {
    HomCoords3D[] arr = new HomCoords3D[controlPoints.length];
    for (int i = controlPoints.length-1; i >= 0; --i) {
      arr[i] = new HomCoords3D(controlPoints[i]);
    }
    addControls(arr);
  }

  /**
   * Adds the given contol points to this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * Note that knots are not modified.
   * @param controlPoints the control points to add
   */
  public void addControlPoints(@NotNull Collection<HomCoords3D> controlPoints) {
    addControls(controlPoints.toArray(new HomCoords3D[controlPoints.size()]));    
  }

  /**
   * Adds a homogenous control point to this instance.
   * No copy is made, i.e. {@code point} is stored in this instance.
   * This may result in creating a new array instance, containing old and
   * new control point.
   * @param point the homogenous point to add
   */
  private void addControl(HomCoords3D point) {
    rational = null;
    if (deBoor == null) {
      // Each call grows the array by one, so adding n points singly copies O(n²) references.
      deBoor = new HomCoords3D[] { point };
    } else {
      HomCoords3D[] arr = new HomCoords3D[deBoor.length+1];
      System.arraycopy(deBoor, 0, arr, 0, deBoor.length);
      arr[deBoor.length] = point;
      deBoor = arr;
    }
  }

  /**
   * Adds the given homogenous points to this instance.
   * No copy is made, i.e. {@code points} is stored in this instance.
   * This may result in creating a new array instance, containing old and
   * new control points.
   * @param points the homogenous points to add
   */
  private void addControls(@NotNull HomCoords3D[] points) {
    rational = null;
    int len;
    if (deBoor == null) {
      len = 0;
      deBoor = new HomCoords3D[points.length];
    } else {
      len = deBoor.length;
      HomCoords3D[] arr = new HomCoords3D[len+points.length];
      System.arraycopy(deBoor, 0, arr, 0, deBoor.length);
      deBoor = arr;
    }
    System.arraycopy(points, 0, deBoor, len, points.length);
  }

  /**
   * Returns the interval of valid parameters for this curve.
   * @return the parameter interval, or {@code null} when this curve is
   * invalid.
   */
  @Nullable
  public Interval getParameterInterval() {
    if (!isValid()) return null;
    assert (knots != null);
    //noinspection ConstantConditions
    return new BasicInterval(knots[degree], knots[knots.length-degree-1]);
  }

  /**
   * Add a group of knots to this instance.
   * May result in creating a new array instance, containing old and
   * new knots.
   * @param times the knots to add
   */
  public void addKnots(@NotNull double[] times) {
    // Values are appended unsorted. The caller keeps the whole array ascending, or isValid()
    // fails.
    int len;
    if (knots == null) {
      len = 0;
      knots = new double[times.length];
    } else {
      len = knots.length;
      double[] arr = new double[len+times.length];
      System.arraycopy(knots, 0, arr, 0, len);
      knots = arr;
    }
    System.arraycopy(times, 0, knots, len, times.length);
  }


  /**
   * Add a group of knots to this instance.
   * May result in creating a new array instance, containing old and
   * new knots.
   * NOTE: Unlinke in addKnots(double[]), the {@code values} collection is of type
   * {@code Collection<Double>} and not double[]. This method is slower in the double[] case!
   * @param values the knot values to add
   */
  public void addKnots(@NotNull Collection<Double> values) {
    double[] temp = new double[values.size()];
    int index = 0;
    for (Double d : values) {
      temp[index++] = d;
    }
    addKnots(temp);
  }


  /**
   * Add a single knot with given multiplicity to this instance.
   * May result in creating a new array instance, containing old and
   * new knot.
   * @param time the knot to add
   * @param multiplicity how often to add
   */
  public void addKnot(double time, int multiplicity) {
    // Appends multiplicity copies of time; 0 leaves the content unchanged.
    int len;
    if (knots == null) {
      len = 0;
      knots = new double[multiplicity];
    } else {
      len = knots.length;
      double[] arr = new double[len+multiplicity];
      System.arraycopy(knots, 0, arr, 0, len);
      knots = arr;
    }
    for (int i = knots.length-1; i >= len; --i) {
      knots[i] = time;
    }
  }

  /**
   * Add a single knot to this instance.
   * May result in creating a new array instance, containing old and
   * new knot.
   * @param time the knot to add
   */
  public void addKnot(double time) {
    addKnot(time, 1);
  }

  /**
   * Replaces all knots of this instance with {@code newKnots}. A copy of {@code newKnots}
   * is made, i.e. further modifications of {@code newKnots} do not influence the knots
   * of this instance.
   * @param newKnots the values to set
   */
  public void setKnots(@Nullable double[] newKnots) {
    if (newKnots == null) {
      knots = null;
    } else {
      knots = new double[newKnots.length];
      System.arraycopy(newKnots, 0, knots, 0, newKnots.length);
    }
  }

  /**
   * Returns the multiplicity of knot {@code u} in the underlying B-spline.
   * This mainly is the amount of occurances of {@code u} in {@code knots}.
   * @param u the u value
   * @return the multiplicity
   */
  public int getMultiplicity(double u) {
    if (knots == null) return 0;
    int i = 0;
    // Scans from the end and stops at the first knot below u, relying on ascending order. Example:
    // knots {0,0,1,1,1,2} and u = 1 give 3.
    for (int len = knots.length-1; len >= 0; --len) {
      if (knots[len] < u) break;
      if (knots[len] == u) ++i;
    }
    return i;
  }

  /**
   * Inserts knot {@code u} into this instance {@code times} times. {@code times} is
   * silently cut down if required.
   * @param u the u value of the new knot
   * @param times how often to insert
   * @return the used multiplicity of {@code u} in this spline curve
   * @throws RuntimeException when the curve is not valid
   */
  public int performKnotInsertion(double u, int times) {
    if (!isValid()) throw new RuntimeException("Invalid spline curve!");
    assert (knots != null && deBoor != null);
    final int multiplicity = getMultiplicity(u);
    // times is capped at degree, and nothing is inserted when u already occurs at least that
    // often. Example: degree 3, u present twice and times 5 give one insertion and a result of 3.
    if (times > degree) times = degree;
    if (times < multiplicity) return multiplicity;
    // Two buffers sized for the final result. ci selects the current one and each pass writes the
    // other, so one insertion reads only the state left by the previous one.
    HomCoords3D[][] deBoor_ = new HomCoords3D[2][this.deBoor.length+times-multiplicity];
    double[][] knots_ = new double[2][this.knots.length+times-multiplicity];
    int ik = knots.length;
    int i = deBoor.length;
    int ci = 0;
    System.arraycopy(deBoor, 0, deBoor_[ci], 0, i);
    System.arraycopy(knots, 0, knots_[ci], 0, ik);
    int k = 0;

    for (int j = 1; j < times-multiplicity+1; ++j) {
      // Copies the current knot row and puts u just before the first knot greater than u, so equal
      // knots stay together. k becomes the span index of u in the row before this insertion.
      for (int l = k, m = k, dide = 0, len = ik; l < len; ++l, ++m) {
        if (dide == 0 && knots[l] > u) {
          knots_[1-ci][m++] = u;
          k = l-1;
          dide = 1;
        }
        knots_[1-ci][m] = knots_[ci][l];
      }
      // k is kept below the current number of control points, for u at or past the last knot.
      if (k >= i) k = i-1;
      int l = 0;
      // Control points below k-degree+1 stay as they are. Points k-degree+1..k become blends of
      // two neighbours, and the rest move up by one index, giving one point more per pass.
      for (; l < k-degree+1; ++l) {
        deBoor_[1-ci][l] = deBoor_[ci][l];
      }
      if (isRational()) {
        for (; l < k+1; ++l) {
          // X = (u - t[l]) / (t[l+degree] - t[l]) weights point l against point l-1, including w,
          // so rational points are mixed in homogeneous form. Example: t[l] = 0, t[l+degree] = 2
          // and u = 0.5 give 1/4 of P[l] and 3/4 of P[l-1].
          final double X = (u-knots_[ci][l]) / (knots_[ci][l+degree]-knots_[ci][l]);
          final double Y = 1-X;
          final HomCoords3D dbp1 = deBoor_[ci][l-1];
          final HomCoords3D dbp2 = deBoor_[ci][l];
          deBoor_[1-ci][l] = new HomCoords3D(
            X*dbp2.x+Y*dbp1.x,
            X*dbp2.y+Y*dbp1.y,
            X*dbp2.z+Y*dbp1.z,
            X*dbp2.w+Y*dbp1.w
          );
        }
      } else {
        // Non-rational curves keep w at exactly 1 instead of blending the weights.
        for (; l < k+1; ++l) {
          final double X = (u-knots_[ci][l]) / (knots_[ci][l+degree]-knots_[ci][l]);
          final double Y = 1-X;
          final HomCoords3D dbp1 = deBoor_[ci][l-1];
          final HomCoords3D dbp2 = deBoor_[ci][l];
          deBoor_[1-ci][l] = new HomCoords3D(
            X*dbp2.x+Y*dbp1.x,
            X*dbp2.y+Y*dbp1.y,
            X*dbp2.z+Y*dbp1.z,
            1
          );
        }
      }
      for (; l <= i; ++l) {
        deBoor_[1-ci][l] = deBoor_[ci][l-1];
      }
      ++ik;
      ++i;
      ci = 1-ci;
    }
    knots = knots_[ci];
    deBoor = deBoor_[ci];
    // Returns the capped count, which equals the multiplicity of u afterwards.
    return times;
  }

  /**
   * Returns the sub-curve of this instance for cutting a segment of the curve
   * given by start and end parameter.
   * @param start the u start value
   * @param end the u end value
   * @return the sub-curve, or {@code null} when this curve is invalid
   * or {@code end <= start}
   */
  @Nullable
  public SplineCurve getSubCurve(double start, double end) {
    if (!isValid() || end <= start) return null;
    assert (knots != null && deBoor != null);
    // Works on a copy, because the knot insertions below must not change this curve.
    SplineCurve curve = new SplineCurve(degree, knots, deBoor);
    assert (curve.knots != null && curve.deBoor != null);

    double[] arr = getKnotSpans();
    // The requested range is clamped to the first and last distinct knot.
    start = Math.max(arr[0], start);
    end = Math.min(arr[arr.length-1], end);
    // Inserting start and end degree times makes the curve pass through a control point at both
    // parameters. The control points between them then describe the piece alone.
    curve.performKnotInsertion(start, degree);
    curve.performKnotInsertion(end, degree);

    SplineCurve next = new SplineCurve(degree);
    int ind1 = findSpan(degree, start, curve.knots);
    int ind2 = findSpan(degree, end, curve.knots);
    if (end < curve.knots[curve.knots.length-degree-1]) ind2 -= degree;
    int ind3 = ind1-degree;
    next.deBoor = new HomCoords3D[ind2-ind3+1];
    System.arraycopy(
      curve.deBoor,
      ind3,
      next.deBoor,
      0,
      next.deBoor.length);
    double[] arr2 = new double[next.deBoor.length+degree+1];
    System.arraycopy(
      curve.knots,
      ind1-degree+1,
      arr2,
      1,
      arr2.length-2);
    // Repeats the outer knots once more, so the new knot vector starts and ends with degree+1
    // equal values.
    arr2[0] = arr2[1];
    arr2[arr2.length-1] = arr2[arr2.length-2];
    next.knots = arr2;
    return next;
  }

  /**
   * Returns the degree of this curve.
   * NOTE: Degree is first-level, i.e. a line has degree 1, not 0 or 2.
   * @return the degree of this curve
   */
  public int getDegree() {
    return degree;
  }

  /**
   * Searches for parameter {@code u} in the given knots. Will not fit
   * {@code u == knots[knots.length-1]} to a valid span.
   * @param u the parameter search for
   * @return the index i in knots with {@code knots[i] <= u < knots[i+1]}
   * and {@code i >= degree} and {@code i < knots.length-degree-1}.
   */
  private static int findSpan(int degree, double u, @NotNull double[] knots) {
    int n = knots.length-1-degree-1;
    // u equal to the last valid parameter knots[n+1] is mapped to the last span n, because the
    // search below needs knots[mid] <= u < knots[mid+1] and would never find it. Example: degree 2
    // and knots {0,0,0,1,2,2,2} give n = 3, so u = 2 returns 3, u = 1.5 returns 3 and u = 0.5
    // returns 2.
    if (u == knots[n+1]) return n;
    int low = degree;
    int high = n+1;
    int mid = (low + high) / 2;
    // Binary search over the spans degree..n. i keeps the previous mid, and the loop ends once mid
    // stops changing. So u below the range ends at span degree, and u above it ends at span n,
    // instead of looping forever.
    for (int i = mid-1; (u < knots[mid] || u >= knots[mid+1]) && i != mid; i = mid, mid = (low+high)/2) {
      if (u < knots[mid]) high = mid;
      else low = mid;
    }
    return mid;
  }

  /**
   * Computes non-vanishing basis functions.
   * See <em>The NURBS Book</em>.
   * @param i span of {@code u}
   * @param u value of u
   * @param p degree of the spline curve
   * @param knots knots of the spline curve in the form {@code knots[0..m]}
   * @param N output basis functions, {@code N[0..p]}, {@code N[j]} is <em>i-p+j</em>th
   * non-vanishing basis function of degree {@code p}, evaluated at {@code u}
   */
  public static void basisFuns(int i, double u, int p, double[] knots, double[] N) {
    double[] left = new double[p+1];
    double[] right = new double[p+1];
    // Builds the p+1 nonzero basis values in place, one degree at a time. N needs length p+1 or
    // more, and a span with knots[i] < knots[i+1] keeps every divisor positive. The values add up
    // to 1. Example: p = 1, knots {0,0,1,1}, i = 1 and u = 0.25 give N = {0.75, 0.25}.
    N[0] = 1;
    for (int j = 1; j <= p; ++j) {
      left[j] = u-knots[i+1-j];
      right[j] = knots[i+j]-u;
      double saved = 0;
      for (int r = 0; r < j; ++r) {
        final double temp = N[r]/(right[r+1]+left[j-r]);
        N[r] = saved+right[r+1]*temp;
        saved = left[j-r]*temp;
      }
      N[j] = saved;
    }
  }

  /**
   * compute nonzero basis functions and their derivatives.
   * First section is A2.2 modified to store functions and knot<br>
   * differences.
   * See <em>The NURBS Book</em>.
   * @param i span of {@code u}
   * @param u value of u at which to compute derivatives
   * @param p degree of curve
   * @param knots knot vector in the form {@code knots[0..m]}
   * @param ders the computed derivatives in the form {@code ders[k][j]}
   * ({@code 0 <= k <= m} hold).
   * {@code ders} must be large enough to hold {@code [0..m][0..p]}.
   * {@code ders[k][j]} is <em>k</em>th derivative at {@code u} of the basis function
   * {@code N[i-p+j][p]} ({@code 0 <= j <= p}).
   */
  private static void dersBasisFuns(int i, double u, int p, @NotNull double[] knots, double[][] ders) {
    final int m = knots.length-1;
    double ndu[][] = new double[p+1][p+1];
    double[][] a = new double[2][p+1];
    double[] left = new double[p+1];
    double[] right = new double[p+1];

    // ndu holds the basis values on and above the diagonal and the knot differences below it, so
    // the derivative pass reuses the divisors of the first pass.
    ndu[0][0] = 1;
    for (int j = 1; j <= p; ++j) {
      left[j] = u-knots[i+1-j];
      right[j] = knots[i+j]-u;
      double saved = 0;
      for (int r = 0; r < j; ++r) {
        ndu[j][r] = right[r+1] + left[j-r];
        final double temp = ndu[r][j-1] / ndu[j][r];
        ndu[r][j] = saved+right[r+1]*temp;
        saved = left[j-r]*temp;
      }
      ndu[j][j] = saved;
    }
    for (int j = 0; j <= p; ++j) {
      ders[0][j] = ndu[j][p];
    }

    // compute derivatives
    for (int r = 0; r <= p; ++r) {
      // a has only two rows. s1 holds the coefficients of order k-1 and s2 receives those of order
      // k; they are swapped after each order.
      int s1 = 0, s2 = 1; // alternative rows in array a
      a[0][0] = 1;
      // compute k-th derivative
      for (int k = 1; k <= m; ++k) {
        double d = 0;
        int rk = r-k;
        int pk = p-k;
        if (r >= k) {
          a[s2][0] = a[s1][0]/ndu[pk+1][rk];
          d = a[s2][0]*ndu[rk][pk];
        }
        int j1 = (rk >= -1) ? 1 : -rk;
        int j2 = (r-1 <= pk) ? k-1 : p-r;
        for (int j = j1; j <= j2; ++j) {
          a[s2][j] = (a[s1][j]-a[s1][j-1])/ndu[pk+1][rk+j];
          d += a[s2][j]*ndu[rk+j][pk];
        }
        if (r <= pk) {
          a[s2][k] = -a[s1][k-1]/ndu[pk+1][r];
          d += a[s2][k]*ndu[r][pk];
        }
        ders[k][r] = d;
        int j = s1; // swap rows
        s1 = s2;
        s2 = j;
      }
    }
    // multiply through by the correct factors
    int r = p;
    for (int k = 1; k <= m; k++) {
      for (int j = 0; j <= p; j++) ders[k][j] *= r;
      r *= p-k;
    }
  }


  /**
   * Returns the decomposition of this instance in to a set of Bezier-curves.
   * @return the set of Bezier-sections
   */
  @Nullable
  public BezierCurveSegment[] decomposeCurve() {
    if (!isValid()) {
      Debug.warn("Trying to decompose invalid spline curve!");
      return null;
    }
    assert (knots != null && deBoor != null);
    // The extraction below needs clamped knots. A clamped copy is used so this curve stays
    // unchanged.
    if (!isClamped()) {
      SplineCurve copy = new SplineCurve(this);
      copy.makeClamped();
      return copy.decomposeCurve();
    }
    // m is the index of the last knot.
    final int m = deBoor.length-1+degree+1;
    int a = degree;
    int b = degree+1;
    HomCoords3D[] nextBezier = new HomCoords3D[degree+1];
    HomCoords3D[] leftBezier = new HomCoords3D[degree-1];
    List<BezierCurveSegment> bezierSegmentList = new LinkedList<BezierCurveSegment>();
    int i;
    for (i = 0; i <= degree; ++i) nextBezier[i] = deBoor[i];
    double[] alphas = new double[degree];
    // Both branches do the same insertions. The rational one blends w as well; the other keeps w
    // at exactly 1.
    if (isRational()) {
      while (b < m) {
        i = b;
        // Advances b over knots equal to knots[b]; mult is the multiplicity of that knot.
        for (; b < m-1 && knots[b+1] == knots[b]; ++b);
        final int mult = b-i+1;
        // A knot already of multiplicity degree or more needs no insertion to split off a segment.
        if (mult < degree) {
          final double numer = knots[b]-knots[a];
          // Compute alphas
          for (int j = degree; j > mult; --j) {
            // alphas[j-mult-1] = (knots[b]-knots[a]) / (knots[a+j]-knots[a]), used to raise
            // knots[b] to multiplicity degree.
            alphas[j-mult-1] = numer/(knots[a+j]-knots[a]);
          }
          final int r = degree-mult;
          for (int j = 1; j <= r; ++j) {
            final int save = r-j;
            final int s = mult+j;
            for (int k = degree; k >= s; --k) {
              HomCoords3D dbk = nextBezier[k];
              HomCoords3D dbk1 = nextBezier[k-1];
              final double alpha = alphas[k-s];
              final double qHat = 1-alpha;
              nextBezier[k] = new HomCoords3D(
                alpha*dbk.x+qHat*dbk1.x,
                alpha*dbk.y+qHat*dbk1.y,
                alpha*dbk.z+qHat*dbk1.z,
                alpha*dbk.w+qHat*dbk1.w
              );
            }
            // The last point of each round is part of the next segment's start. leftBezier
            // collects these points in reverse round order.
            if (b < m) leftBezier[save] = nextBezier[degree];
          }
        }
        bezierSegmentList.add(new BezierCurveSegment(nextBezier));
        if (b < m) {
          for (i = 0; i < leftBezier.length; ++i) {
            nextBezier[i] = leftBezier[i];
          }
          if (b < m-1) {
            // Fills the rest of the next segment with the original control points that follow.
            for (i = degree-Math.min(mult, degree); i <= degree; ++ i) {
              nextBezier[i] = deBoor[b-degree+i];
            }
          }
          a = b;
          ++b;
        }
      }
    } else {
      while (b < m) {
        i = b;
        for (; b < m-1 && knots[b+1] == knots[b]; ++b);
        final int mult = b-i+1;
        if (mult < degree) {
          final double numer = knots[b]-knots[a];
          // Compute alphas
          for (int j = degree; j > mult; --j) {
            alphas[j-mult-1] = numer/(knots[a+j]-knots[a]);
          }
          final int r = degree-mult;
          for (int j = 1; j <= r; ++j) {
            final int save = r-j;
            final int s = mult+j;
            for (int k = degree; k >= s; --k) {
              final double alpha = alphas[k-s];
              final double qHat = 1-alpha;
              HomCoords3D dbk = nextBezier[k];
              HomCoords3D dbk1 = nextBezier[k-1];
              nextBezier[k] = new HomCoords3D(
                alpha*dbk.x+qHat*dbk1.x,
                alpha*dbk.y+qHat*dbk1.y,
                alpha*dbk.z+qHat*dbk1.z,
                1
              );
            }
            if (b < m) leftBezier[save] = nextBezier[degree];
          }
        }
        bezierSegmentList.add(new BezierCurveSegment(nextBezier));
        if (b < m) {
          for (i = 0; i < leftBezier.length; ++i) {
            nextBezier[i] = leftBezier[i];
          }
          if (b < m-1) {
            for (i = degree-Math.min(mult, degree); i <= degree; ++ i) {
              nextBezier[i] = deBoor[b-degree+i];
            }
          }
          a = b;
          ++b;
        }
      }
    }
    BezierCurveSegment[] arr = new BezierCurveSegment[bezierSegmentList.size()];
    for (i = arr.length-1; i >= 0; --i) {
      arr[i] = bezierSegmentList.get(i);
    }
    return arr;
  }

  /* ------------------------- creating approximate indents ------------------------- */

  /**
   * Returns an approximate fit of this curve.
   * This instance is evaluated at its valid parameter interval.
   * @param fitTolerance a positive double-value specifying by how least the
   * approximation can change.
   * @param knotTolerance a positive double value, specifying by how much the
   * spline may be subdivided. {@code knotTolerance * average of knot spans = min delta knot}
   * @return a list of points on the spline curve, spaced appropriate to
   * reflect curvature radius, or {@code null} when this curve is invalid
   * @throws RuntimeException when {@code fitTolerance <= 0} or {@code knotTolerance < = 0}.
   */
  @Nullable
  public Point3D[] createFitPoints(double fitTolerance, double knotTolerance) {
    if (fitTolerance <= 0) throw new RuntimeException("fitTolerance must be greater than 0!");
    if (knotTolerance <= 0) throw new RuntimeException("knotTolerance must be greater than 0!");
    if (!isValid()) return null;
    assert (this.knots != null && this.deBoor != null);
    // Works on a copy, because the knots are rescaled below and this curve must stay untouched.
    double[] knots = this.knots.clone();
    HomCoords3D[] deBoor = this.deBoor;
    double[] N = new double[degree+1];
    // normalize knots to a parameter range of deBoor.length-degree
    double knot0 = knots[degree];
    // Maps the valid range onto [0, deBoor.length-degree]. Example: degree 3, 6 control points and
    // range 2..8 give normFactor 0.5 and range 0..3.
    double normFactor = (deBoor.length-degree) / (knots[knots.length-degree-1]-knot0);
    double last = Double.NEGATIVE_INFINITY;
    double avgKnotSpan = deBoor.length - degree;
    for (int i = knots.length-1; i >= 0; --i) {
      knots[i] = normFactor*(knots[i]-knot0);
      // Keeps the smallest positive gap between neighbouring knots whose upper value is positive,
      // starting from the whole range. Example: normalized knots 0,0,0,0,1,2,3,3,3,3 give 1.
      if (last > 0) {
        final double delta = last-knots[i];
        if (delta > 0 && delta < avgKnotSpan) avgKnotSpan = delta;
      }
      last = knots[i];
    }
    final double minDeltaKnot = knotTolerance*avgKnotSpan;
    // Seeds the list with the start, then the midpoint and end of every non-empty span, so each
    // neighbouring pair lies in one knot span. insertFitPoints relies on that to reuse the span of
    // the left point.
    LinkedPoint first = new LinkedPoint(knots[degree], calcPoint(knots[degree], knots, deBoor, N));
    LinkedPoint end = first;
    for (int i = degree+1; i < knots.length-degree; ++i) {
      if (knots[i] > knots[i-1]) {
        final double m = 0.5*(knots[i]+knots[i-1]);
        LinkedPoint p0 = new LinkedPoint(m, calcPoint(m, knots, deBoor, N));
        end.insertAfter(p0);
        p0.insertAfter(end = new LinkedPoint(knots[i], calcPoint(knots[i], knots, deBoor, N)));
      }
    }
    // Distances are compared squared, so the tolerance is squared once here.
    final double sqrFitTol = fitTolerance*fitTolerance;
    // Points inserted after p are visited by this loop as well.
    for (LinkedPoint p = first; p.next != null; p = p.next) {
      insertFitPoints(sqrFitTol, minDeltaKnot, findSpan(degree, p.uValue, knots), p, knots, deBoor, N);
    }
    return first.getPoints();
  }

  /**
   * Helper method for createFitPoints.
   * @param fitTol see createFitPoints
   * @param minDelta see createFitPoints
   * @param span see findSpan
   * @param p first LinkedPoint
   * @param knots the knots
   * @param deBoor the control points
   * @param N cache array
   */
  private void insertFitPoints(
      double fitTol, double minDelta, int span, @NotNull LinkedPoint p, double[] knots, HomCoords3D[] deBoor, double[] N)
  {
    LinkedPoint q = p.next;
    final Vector3D delta = q.point.minus(p.point);
    // A chord already shorter than the tolerance needs no refinement.
    if (delta.lengthSquared() < fitTol) return;
    final double m = 0.5*(q.uValue+p.uValue);
    Point3D pm = calcPoint(span, m, knots, deBoor, N);
    Point3D pm2 = p.point.plus(delta.mult(0.5));
    if (pm == null) throw new RuntimeException("Internal error: Invalid fit point calculation!");
    // Squared distance of the curve midpoint from the chord midpoint. Any nonzero deviation adds
    // the curve midpoint, even below the tolerance.
    double d = pm.minus(pm2).lengthSquared();
    LinkedPoint z = null;
    if (d > 0) {
      z = new LinkedPoint(m, pm);
      p.insertAfter(z);
      // No further refinement once the parameter gap reaches minDelta; this bounds the recursion
      // depth.
      if (z.uValue-p.uValue <= minDelta) return;
    }

    if (d < fitTol) return;
    assert z != null;
    // Left half first: z sits right after p, so both halves are refined in order.
    insertFitPoints(fitTol, minDelta, span, p, knots, deBoor, N);
    insertFitPoints(fitTol, minDelta, span, z, knots, deBoor, N);
  }

  /**
   * Simple singly linked list node holding a curve point and its parameter.
   */
  static class LinkedPoint {
    LinkedPoint next;
    final Point3D point;
    final double uValue;

    public LinkedPoint(double uValue, Point3D point) {
      this.uValue = uValue;
      this.point = point;
    }

    public void insertAfter(@NotNull LinkedPoint p) {
      p.next = this.next;
      this.next = p;
    }

    @NotNull
    public Point3D[] getPoints() {
      int i = 0;
      // Counts first so the array has exactly one slot per node.
      for (LinkedPoint p = this; p != null; p = p.next) i++;
      Point3D[] ret = new Point3D[i];
      i = 0;
      for (LinkedPoint p = this; p != null; p = p.next) ret[i++] = p.point;
      return ret;
    }
  }

  /**
   * Returns the point for parameter {@code u}.
   * @param u the parameter of the point
   * @param knots the knots of the spline curve
   * @param deBoor the control points of the spline curve
   * @param N result array, must have length {@code degree+1}
   * @return the point on the curve
   */
  @Nullable
  private Point3D calcPoint(double u, @NotNull double[] knots, @NotNull HomCoords3D[] deBoor, double[] N) {
    return calcPoint(findSpan(degree, u, knots), u, knots, deBoor, N);
  }

  /**
   * Returns the point for parameter {@code u}.
   * @param u the parameter of the point
   * @param span the span in the knots of {@code u} - see findSpan
   * @param knots the knots of the spline curve
   * @param deBoor the control points of the spline curve
   * @param N result array, must have length {@code degree+1}
   * @return the point on the curve
   */
  @Nullable
  private Point3D calcPoint(int span, double u, double[] knots, @NotNull HomCoords3D[] deBoor, double[] N) {
    if (!isValid()) return null;
    basisFuns(span, u, degree, knots, N);
    // Sums the homogeneous points; conversion to a Cartesian point happens once at the end.
    HomCoords3D point = new HomCoords3D(0,0,0,0);
    for (int i = 0; i <= degree; ++i) {
      point.add(deBoor[span-degree+i].mult(N[i]));
    }
    return point.toPoint();
  }

  /**
   * Returns the best approximating spline curve using chord-length parametrization.
   * @param degree the degree of the approximation
   * @param fitPoints a List of at least {@code degree+1} fit points. The curve goes through them
   * @param startDerivative the derivative at the first point
   * @param endDerivative the derivative at the last point
   * @return the best approximating spline curve
   */
  @NotNull
  public static SplineCurve getChordApproximation(
    int degree, @NotNull List<? extends IPoint3D> fitPoints,
    @NotNull IVector3D startDerivative, @NotNull IVector3D endDerivative)
  {
    // calculate knots
    double[] knots = new double[fitPoints.size()+degree+3];
    int index = 0;
    double s = 0;
    // Knots are degree zeros, then the cumulative chord length of each point (the first is 0 as
    // well), then the last value degree more times. Example, degree 3 and points (0,0,0), (3,4,0),
    // (3,4,12): 0,0,0,0,5,17,17,17,17.
    for (int i = 0; i < degree; ++i) {
      knots[index++] = 0;
    }
    IPoint3D lastPt = null;
    for (IPoint3D pt : fitPoints) {
      if (lastPt != null) {
        s += (pt.minus(lastPt)).length();
      }
      knots[index++] = s;
      lastPt = pt;
    }
    for (int i = 0; i < degree; ++i) {
      knots[index] = knots[index-1];
      ++index;
    }

    return calculateApproximation(degree, knots, fitPoints, startDerivative, endDerivative);
  }

  /**
   * Returns the best approximating spline curve using square-root-chord-length parametrization.
   * @param degree the degree of the approximation
   * @param fitPoints a List of at least {@code degree+1} fit points. The curve goes through them
   * @param startDerivative the derivative at the first point
   * @param endDerivative the derivative at the last point
   * @return the best approximating spline curve
   */
  @NotNull
  public static SplineCurve getSqrtChordApproximation(
    int degree, @NotNull List<? extends IPoint3D> fitPoints,
    @NotNull IVector3D startDerivative, @NotNull IVector3D endDerivative)
  {
    // calculate knots
    double[] knots = new double[fitPoints.size()+degree+3];
    int index = 0;
    double s = 0;
    // As in getChordApproximation, but summing the square root of each chord length. Example:
    // chords 4 and 9 give 0,0,0,0,2,5,5,5,5 for degree 3.
    for (int i = 0; i < degree; ++i) {
      knots[index++] = 0;
    }
    IPoint3D lastPt = null;
    for (IPoint3D pt : fitPoints) {
      if (lastPt != null) {
        s += Math.sqrt((pt.minus(lastPt)).length());
      }
      knots[index++] = s;
      lastPt = pt;
    }
    for (int i = 0; i < degree; ++i) {
      knots[index] = knots[index-1];
      ++index;
    }

    return calculateApproximation(degree, knots, fitPoints, startDerivative, endDerivative);
  }

  /**
   * Returns the best approximating spline curve using uniform parametrization.
   * @param degree the degree of the approximation
   * @param fitPoints a List of at least {@code degree+1} fit points. The curve goes through them
   * @param startDerivative the derivative at the first point
   * @param endDerivative the derivative at the last point
   * @return the best approximating spline curve
   */
  @NotNull
  public static SplineCurve getUniformApproximation(
    int degree, @NotNull List<? extends IPoint3D> fitPoints,
    @NotNull IVector3D startDerivative, @NotNull IVector3D endDerivative)
  {
    // calculate knots
    double[] knots = new double[fitPoints.size()+degree+3];
    int index = 0;
    for (int i = 0; i < degree; ++i) {
      knots[index++] = 0;
    }
    int i = 0;
    for (; i < fitPoints.size(); ++i) knots[index++] = i;
    // The trailing knots take the value fitPoints.size(). Example, degree 3 and 3 points:
    // 0,0,0,0,1,2,3,3,3.
    for (int j = 0; j < degree; ++j) knots[index++] = i;

    return calculateApproximation(degree, knots, fitPoints, startDerivative, endDerivative);
  }

  /**
   * The curve goes through first and last control point.
   * The ones in the middle are calculated using least squares approximation.
   * @param degree the degree of the approximation
   * @param knots the knots of the approximation
   * @param fitPoints a List of at least {@code degree+1} fit points. The curve goes through them
   * @param startDerivative the derivative at the first point
   * @param endDerivative the derivative at the last point
   * @return the best approximating spline curve
   */
  @NotNull
  private static SplineCurve calculateApproximation(
    int degree, @NotNull double[] knots, @NotNull List<? extends IPoint3D> fitPoints,
    @NotNull IVector3D startDerivative, @NotNull IVector3D endDerivative)
  {
    // calculate least square best approximation
    int cnt = fitPoints.size(); // number of fit points
    int q = cnt+degree+1;
    double[][] a = new double[cnt+3][];
    double[] N = new double[degree+1];
    for (int ii = 0; ii <= cnt; ++ii) {
      a[ii] = new double[cnt+3];
      // Row ii holds the nonzero basis values at knots[ii+degree+1], placed at the column of their
      // first control point.
      final double ubar = knots[ii+degree+1];
      final int span = findSpan(degree, ubar, knots);
      basisFuns(span, ubar, degree, knots, N);
      System.arraycopy(N, 0, a[ii], span-degree, N.length);
    }
    LUDecompositor decomp = new LUDecompositor(a);

    double[] x = new double[cnt];
    Point3D[] cps = new Point3D[cnt];
    cps[0] = new Point3D(fitPoints.get(0));
    for (int ii = 1; ii < cnt-1; ++ii) cps[ii] = new Point3D();
    cps[cnt-1] = new Point3D(fitPoints.get(cnt-1));
    // One decomposition serves all three coordinates. The first and last control points stay fixed
    // at the end fit points.
    for (Coordinate coord : Coordinate.COORDS_3D) {
      for (int i = 1; i < cnt-1; ++i) {
        final double xi = fitPoints.get(i).get(coord);
        x[i] = xi;
      }
      decomp.solve(x, x);
      for (int i = 1; i < cnt-1; ++i) {
        cps[i].set(coord, x[i]);
      }
    }
    return new SplineCurve(degree, knots, cps);
  }

  /**
   * Returns the result of the spline interpolation of the given fitpoints.
   * The created spline curve is of degree 3 and clamped.
   * The only difference to #calculateCubicSplineInterpolation is that this method
   * tries to avoid extrem control points, which might result in gaps and high callenges
   * during later evaluation.<br>
   * Hence this method might not create a curve interpolating the given points!
   * @param fitPoints a List of at least 2 fit points
   * @param pointParam the strategy for determining the knot positions
   * @return SplineCurve the result of the spline interpolation
   * @throws IllegalArgumentException if there are less than 2 fit points
   */
  @NotNull
  public static SplineCurve calculateCubicSplineInterpolationFallback(
      @NotNull CubicKnotParametrization pointParam,
      @NotNull List<? extends IPoint3D> fitPoints)
  {
    if (fitPoints.size() < 2) throw new IllegalArgumentException(
        "Not enough fix points (need at least 2): " + fitPoints.size()
    );

    final double[] knots_v = pointParam.getFixPointParametrization(fitPoints);

    // Two or three points are handled in closed form. The iteration below reads three points at
    // each end.
    if (fitPoints.size() == 2) return calculateCubicSplineInterpolationFallback2Points(knots_v, fitPoints);
    if (fitPoints.size() == 3) return calculateCubicSplineInterpolationFallback3Points(knots_v, fitPoints);

    /* ***********************************************************************************
     * We could use arbitrary tangents at ends, but to avoid extrem control points,
     * we scale the fit points first.
     */
    VariableBounds3D bounds = new BoundingBox3D();
    bounds.addAll(fitPoints);
    if (!bounds.isValid()) throw new InternalError(
        "Cannot determine spline interpolation: fix points have no bounds!"
    );
    IVector3D center_v = bounds.getExtent();
    // Each axis is scaled by 1/16 of the box extent, and an axis of zero extent by 1, so nothing
    // is divided by 0. Example: extent (32, 8, 0) gives factors (2, 0.5, 1), so after centering
    // the points lie within plus or minus 8 on the first two axes.
    Vector3D length = new Vector3D(
        center_v.getX() > 0 ? center_v.getX()/16 : 1,
        center_v.getY() > 0 ? center_v.getY()/16 : 1,
        center_v.getZ() > 0 ? center_v.getZ()/16 : 1
    );
    IPoint3D offset = bounds.getCenter();
    final Transformation3D trafoIn = TrafoUtil.createScaling3D(1/length.x, 1/length.y, 1/length.z)
        .mult(TrafoUtil.createInverseTranslation3D(offset));
    final Transformation3D trafoOut = TrafoUtil.createTranslation3D(offset).mult(TrafoUtil.createScaling3D(
        length.x, length.y, length.z
    ));

    // All fitting happens in the scaled space; trafoOut maps the result back at the end.
    fitPoints = Types.map(new ArrayList<IPoint3D>(fitPoints.size()), fitPoints, trafoIn::mult);

    int maxInd = knots_v.length-1;
    // The first start slope estimate is 3/(t1-t0) * ((P1-P0) - 0.5*(P2-P1)), with t taken from the
    // parametrization.
    double startDerivativeFactor = 3/(knots_v[1]-knots_v[0]);
    IVector3D startDerivative = fitPoints.get(1).minus(fitPoints.get(0))
        .mult(1.0)
        .minus(fitPoints.get(2).minus(fitPoints.get(1)).mult(0.5))
        .mult(startDerivativeFactor);
    double endDerivativeFactor = 3/(knots_v[maxInd]-knots_v[maxInd-1]);
    IVector3D endDerivative = fitPoints.get(maxInd).minus(fitPoints.get(maxInd-1))
        .mult(1.0)
        .minus(fitPoints.get(maxInd-1).minus(fitPoints.get(maxInd-2)).mult(0.5))
        .mult(endDerivativeFactor);

    // iterate until the end derivatives no longer change
    double invStartDenominator = 1/startDerivative.lengthSquared();
    double invEndDenominator = 1/endDerivative.lengthSquared();
    // nd1 is (t1 + t2 - 2*t0)/(t1 - t0), and nd2 is its mirror at the end. Example: t = 0, 1, 2
    // give nd1 = 3.
    double nd1 = (knots_v[1]+knots_v[2]-2*knots_v[0])/(knots_v[1]-knots_v[0]);
    double nd2 = (2*knots_v[maxInd]-knots_v[maxInd-1]-knots_v[maxInd-2])/(knots_v[maxInd]-knots_v[maxInd-1]);
    double oldRange = 8.988465674311579E307;
    double curRange = 8.988465674311579E307;
    SplineCurve spline = null;
    int lim = 4096;
    // Repeats the interpolation, each time taking new end derivatives from the first and last
    // three control points. It stops once their squared change, relative to the first estimates,
    // sums to 1E-20 or less. After 4096 rounds it gives up with InternalError.
    while (oldRange + curRange > 1E-20) {
      IVector3D lastStartDerivative = startDerivative;
      IVector3D lastEndDerivative = endDerivative;
      spline = calculateCubicSplineInterpolation(knots_v, fitPoints, startDerivative, endDerivative);
      HomCoords3D[] controls = spline.getControlPoints();
      assert controls != null;
      Point3D controlStart1 = controls[0].toPoint();
      assert controlStart1 != null;
      Point3D controlStart2 = controls[1].toPoint();
      assert controlStart2 != null;
      Point3D controlStart3 = controls[2].toPoint();
      assert controlStart3 != null;
      startDerivative = controlStart2.minus(controlStart1)
          .plus(controlStart3.minus(controlStart1).mult(1.0/nd1))
          .mult(0.5)
          .mult(startDerivativeFactor);
      oldRange = invStartDenominator * startDerivative.minus(lastStartDerivative).lengthSquared();

      Point3D controlEnd1 = controls[controls.length-1].toPoint();
      assert controlEnd1 != null;
      Point3D controlEnd2 = controls[controls.length-2].toPoint();
      assert controlEnd2 != null;
      Point3D controlEnd3 = controls[controls.length-3].toPoint();
      assert controlEnd3 != null;
      endDerivative = controlEnd1.minus(controlEnd2)
          .plus((controlEnd1.minus(controlEnd3)).mult(1.0/nd2))
          .mult(0.5)
          .mult(endDerivativeFactor);
      curRange = invEndDenominator * endDerivative.minus(lastEndDerivative).lengthSquared();

      if (--lim <= 0) throw new InternalError("Cannot determine spline interpolation!");
    }
    assert spline != null;
    // Transforming the control points transforms the whole curve, so the result holds in the
    // original space.
    spline.applyTransformation(trafoOut);
    return spline;
  }

  /**
   * Calculates spline interpolation of two fit points.
   * We just create the spline curve between the two points.
   * @param knots_v the already normalized parameter values of our fit points
   * @param fitPoints the fit points
   * @return the spline interpolation
   */
  @NotNull
  private static SplineCurve calculateCubicSplineInterpolationFallback2Points(
      @NotNull double[] knots_v, @NotNull List<? extends IPoint3D> fitPoints) {
    assert knots_v.length == 2;
    assert fitPoints.size() == 2;

    // Knots are t0 four times and t1 four times, which makes one cubic segment. Example: t = {0,
    // 5} give 0,0,0,0,5,5,5,5.
    double[] knots = new double[knots_v.length + 3 * 2];
    Arrays.fill(knots, 0, 4, knots_v[0]);
    System.arraycopy(knots_v, 0, knots, 3, knots_v.length);
    Arrays.fill(knots, 4, 8, knots_v[1]);

    // Inner control points at one and two thirds make a straight segment traversed at constant
    // speed.
    IVector3D delta = fitPoints.get(1).minus(fitPoints.get(0)).mult(1/3.0);

    IPoint3D[] controls = {
        fitPoints.get(0), fitPoints.get(0).plus(delta), fitPoints.get(1).minus(delta), fitPoints.get(1)
    };

    return new SplineCurve(3, knots, controls);
  }

  /**
   * Calculates spline interpolation of three fit points.
   * @param knots_v the already normalized parameter values of our fit points
   * @param fitPoints the fit points
   * @return the spline interpolation
   */
  @NotNull
  private static SplineCurve calculateCubicSplineInterpolationFallback3Points(
      @NotNull double[] knots_v, @NotNull List<? extends IPoint3D> fitPoints)
  {
    assert knots_v.length == 3;
    assert fitPoints.size() == 3;

    final double m0 = knots_v[1]-knots_v[0];
    final double m1 = knots_v[2]-knots_v[1];
    final int iMaxInd = knots_v.length-1;
    // Knots are t0 four times, t1 once and t2 four times: two cubic segments with five control
    // points.
    double[] knots = new double[knots_v.length + 3 * 2];
    Arrays.fill(knots, 0, 3, knots_v[0]);
    System.arraycopy(knots_v, 0, knots, 3, knots_v.length);
    Arrays.fill(knots, iMaxInd+4, iMaxInd+7, knots_v[iMaxInd]);

    double[] N = new double[4];
    // knots[4] = t1 <= t1 < knots[5] = t2, so 4 is the span of t1. N[3] is 0 there and is left
    // out.
    basisFuns(4, knots_v[1], 3, knots, N);
    // controls[1] and controls[3] lie on the lines from the end points to controls[2], at
    // fractions m0/(2*m0+m1) and m1/(m0+2*m1). Putting them into P(t1) = fitPoints[1] leaves
    // controls[2] as the only unknown. Example: m0 = m1 gives 1/3 for both fractions.
    final double sN0 = N[0]*(m0+m1)/(2*m0+m1);
    final double sN2 = N[2]*(m0+m1)/(2*m1+m0);

    Vector3D d0 = new Vector3D(fitPoints.get(0));
    Vector3D d1 = new Vector3D(fitPoints.get(1));
    Vector3D d2 = new Vector3D(fitPoints.get(2));
    Vector3D d1_ = d1.minus(d0.mult(sN0));
    d1_.sub(d2.mult(sN2));
    d1_.scale(1/(N[0] * m0 /(2*m0+m1) + N[1] + N[2] * m1/(m0+2*m1)));

    IPoint3D[] controls = new IPoint3D[5];
    controls[0] = fitPoints.get(0);
    controls[2] = new ImmutablePoint3D(d1_);
    controls[4] = fitPoints.get(2);

    final IVector3D delta0 = controls[2].minus(controls[0]);
    final IVector3D delta2 = controls[2].minus(controls[4]);
    controls[1] = controls[0].plus(delta0.mult(m0 /(2*m0+m1)));
    controls[3] = controls[4].plus(delta2.mult(m1 /(m0+2*m1)));

    return new SplineCurve(3, knots, controls);
  }

  /**
   * Returns the result of the spline interpolation of the given fitpoints and end derivatives.
   * The created spline curve is of degree 3 and clamped.
   * @param fitPoints a List of at least 2 fit points
   * @param startDerivative the derivative at the first point
   * @param endDerivative the derivative at the last point
   * @param pointParam the strategy for determining the knot positions
   * @return SplineCurve the result of the spline interpolation
   * @throws IllegalArgumentException if there are less than 2 fit points
   */
  @NotNull
  public static SplineCurve calculateCubicSplineInterpolation(
    @NotNull CubicKnotParametrization pointParam,
    @NotNull List<? extends IPoint3D> fitPoints,
    @NotNull IVector3D startDerivative, @NotNull IVector3D endDerivative)
  {
    if (fitPoints.size() < 2) throw new IllegalArgumentException(
        "Not enough fix points (need at least 2): " + fitPoints.size()
    );
    final double[] knots_v = pointParam.getFixPointParametrization(fitPoints);
    return calculateCubicSplineInterpolation(knots_v, fitPoints, startDerivative, endDerivative);
  }

  /**
   * Returns the result of the spline interpolation of the given fitpoints and end derivatives
   * using the given knot values.
   * The created spline curve is of degree 3 and clamped.
   * @param knots_v knots valued ordered s.t. that they match the fitPoints
   * @param fitPoints a List of at least 2 fit points
   * @param startDerivative the derivative at the first point
   * @param endDerivative the derivative at the last point
   * @return SplineCurve the result of the spline interpolation
   */
  @NotNull
  private static SplineCurve calculateCubicSplineInterpolation(
      @NotNull double[] knots_v, @NotNull List<? extends IPoint3D> fitPoints,
      @NotNull IVector3D startDerivative, @NotNull IVector3D endDerivative)
  {
    final int maxInd = knots_v.length-1;
    // Knots are t0 three extra times, all t, then tn three extra times, i.e. multiplicity 4 at
    // both ends. There are n+3 control points for n+1 fit points.
    double[] knots = new double[knots_v.length + 3*2];
    Arrays.fill(knots, 0, 3, knots_v[0]);
    System.arraycopy(knots_v, 0, knots, 3, knots_v.length);
    Arrays.fill(knots, maxInd+4, maxInd+7, knots_v[maxInd]);

    // calculate all controls using Thomas algorithm
    IPoint3D[] controls = new IPoint3D[knots_v.length+2];
    // Placeholder only; every slot is overwritten below.
    Arrays.fill(controls, IPoint3D.ZERO);
    controls[0] = fitPoints.get(0);
    // The clamped start slope is 3*(C1-C0)/(t1-t0). knots[4] is t1 and serves as t1 - t0, which
    // holds since every CubicKnotParametrization starts at 0.
    controls[1] = fitPoints.get(0).plus(startDerivative.mult(knots[4] / 3));
    controls[maxInd+2] = fitPoints.get(maxInd);
    // Mirror at the end: C[n+1] = Pn - D1*(tn - t(n-1))/3.
    controls[maxInd+1] = fitPoints.get(maxInd).minus(endDerivative.mult(
        (knots[maxInd+3] - knots[maxInd+2]) / 3 ));
    // The tridiagonal system for controls[2..maxInd] is solved by forward elimination, with htrafo
    // as pivot and htrafos as multipliers, then back substitution.
    if (maxInd > 1) {
      double[] N = new double[4];
      double htrafo;
      double[] htrafos = new double[maxInd+1];

      basisFuns(4, knots[4], 3, knots, N);
      htrafo = N[1];
      Point3D delta = new Point3D(fitPoints.get(1));
      minusMult(delta, controls[1], N[0]);
      divide(delta, htrafo);
      controls[2] = delta;
      for (int i = 3; i < maxInd; ++i) {
        htrafos[i] = N[2] / htrafo;
        basisFuns(i+2, knots[i+2], 3, knots, N);
        htrafo = N[1] - N[0]*htrafos[i];
        delta = new Point3D(fitPoints.get(i - 1));
        minusMult(delta, controls[i - 1], N[0]);
        divide(delta, htrafo);
        controls[i] = delta;
      }
      htrafos[maxInd] = N[2] / htrafo;
      basisFuns(maxInd+2, knots[maxInd+2], 3, knots, N);
      htrafo = N[1] - N[0]*htrafos[maxInd];
      delta = new Point3D(fitPoints.get(maxInd - 1));
      // The last row also holds the known controls[maxInd+1].
      minusMult(delta, controls[maxInd + 1], N[2]);
      minusMult(delta, controls[maxInd - 1], N[0]);
      divide(delta, htrafo);
      controls[maxInd] = delta;
      //Back substitution
      if(maxInd > 2) {
        for (int i = maxInd - 1; i >= 2; --i) {
          // Slots 2..maxInd were filled with new Point3D objects above, so the cast holds and the
          // update works in place.
          minusMult((Point3D)controls[i], controls[i + 1], htrafos[i + 1]);
        }
      }else
      {
        // three fit points: no back substitution
        mult(delta, 3/4.0);
      }
    }
    return new SplineCurve(3, knots, controls);

  }

  /**
   * Multiplies every coordinate of {@code point} with {@code factor}.
   * @param point the point
   * @param factor the factor
   */
  private static void mult(@NotNull Point3D point, double factor) {
    point.setFrom(factor*point.getX(), factor*point.getY(), factor*point.getZ());
  }

  /**
   * Divides every coordinate of {@code point} by {@code divisor}.
   * @param point the point
   * @param divisor the divisor
   */
  private static void divide(@NotNull Point3D point, double divisor) {
    mult(point, 1/divisor);
  }

  /**
   * Subtracts {@code other} from {@code point}.
   * {@code point} is modified.
   * @param point the point
   * @param other the other coordinate
   */
  private static void minus(@NotNull Point3D point, @NotNull Coordinates3D other) {
    point.setFrom(point.x-other.getX(), point.y-other.getY(), point.z-other.getZ());
  }

  /**
   * Multiplies every coordinate of {@code other} with {@code factor} and subtracts the result
   * from {@code point}.
   * {@code point} is modified.
   * @param point the point
   * @param other the other coordinates
   * @param factor the factor
   */
  private static void minusMult(@NotNull Point3D point, @NotNull Coordinates3D other, double factor) {
    point.setFrom(point.x-factor*other.getX(), point.y-factor*other.getY(), point.z-factor*other.getZ());
  }

  /* ------------------------- math ------------------------- */

  /**
   * Creates a degree elevated clone of this curve.
   * Note: This only works when {@code isClamped()} holds!
   * @param degreeplus the degree of the elevated curve
   * @return an elevated clone, this curve when {@code degreeplus} equals its degree,
   * or {@code null} when {@code degreeplus} is less than the degree or the curve is invalid.
   */
  @Nullable
  public SplineCurve getElevatedCurve(int degreeplus) {
    if (degreeplus < degree || !isValid()) return null;
    // The same degree returns this instance itself, not a copy.
    if (degreeplus == degree) return this;
    final HomCoords3D[] controlPoints = deBoor;
    final int p = degree;
    final int n = deBoor.length;
    final int t = degreeplus-degree;
    final int m = n+p;
    final int ph = degreeplus;
    final int ph2 = ph/2;

    // coefficients for degree elevating the Bezier segments
    double[][] bezalfs = new double[ph+1][p+1];
    bezalfs[0][0] = bezalfs[ph][p] = 1.0;
    for (int i = 1; i <= ph2; i++) {
      final double inv = 1.0 / getBinomialCoefficient(ph, i);
      final int mpi = Math.min(p, i);
      for (int j = Math.max(0, i-t); j <= mpi; j++) {
        bezalfs[i][j] = inv*getBinomialCoefficient(p, j)*getBinomialCoefficient(t, i-j);
      }
    }
    for (int i = ph2+1; i < ph; i++) {
      final int mpi = Math.min(p, i);
      for (int j = Math.max(0, i-t); j <= mpi; j++) {
        bezalfs[i][j] = bezalfs[ph-i][p-j];
      }
    }

    int mh = ph;
    int kind = ph+1;
    int r = -1;
    int a = p;
    int b = p+1;
    int cind = 1;
    double ua = knots[0];
    HomCoords3D[] bpts = new HomCoords3D[p+1];
    HomCoords3D[] ebpts = new HomCoords3D[ph+1];
    HomCoords3D[] nextbpts = new HomCoords3D[p-1];
    HomCoords3D[] qw = new HomCoords3D[(controlPoints.length+p+1)/p*ph];
    double[] uh = new double[qw.length+ph+1];
    double[] alfs = new double[p+1];
    qw[0] = controlPoints[0];
    for (int i = 0; i <= ph; i++) uh[i] = ua;
    // initialize first Bezier segment
    System.arraycopy(controlPoints, 0, bpts, 0, p+1);
    // For each distinct interior knot this splits off one Bezier segment by knot insertion,
    // elevates it, then removes the surplus copies of the previous knot.
    while (b < m) {
      final int i = b;
      while (b < m && knots[b] == knots[b+1]) b++;
      final int mul = b-i+1;
      mh += mul+t;
      final double ub = knots[b];
      final int oldr = r;
      r = p-mul;
      // lbz and rbz select which elevated points are new; the outer ones are shared with the
      // neighbouring segments.
      final int lbz = oldr > 0 ? (oldr+2)/2 : 1;
      final int rbz = r > 0 ? ph-(r+1)/2 : ph;
      if (r > 0) {
        // insert knot to get Bezier segment
        final double numer = ub-ua;
        for (int k = p; k > mul; k--) alfs[k-mul-1] = numer/(knots[a+k]-ua);
        for (int j = 1; j <= r; j++) {
          final int save = r-j;
          final int s = mul+j;
          for (int k = p; k >= s; k--) {
            bpts[k] = bpts[k].mult(alfs[k-s]).plus(bpts[k-1].mult(1.0-alfs[k-s]));
          }
          nextbpts[save] = bpts[p];
        }
      }
      // degree elevate Bezier segment
      for (int i2 = lbz; i2 <= ph; i2++) {
        ebpts[i2] = new HomCoords3D(0, 0, 0, 0);
        final int mpi = Math.min(p, i2);
        for (int j = Math.max(0, i2-t); j <= mpi; j++) {
          ebpts[i2] = ebpts[i2].plus(bpts[j].mult(bezalfs[i2][j]));
        }
      }
      // remove knot ua oldr times
      if (oldr > 1) {
        int first = kind-2;
        int last = kind;
        final double den = ub-ua;
        final double bet = (ub-uh[kind-1])/den;
        for (int tr = 1; tr < oldr; tr++) {
          int i2 = first;
          int j = last;
          int kj = j-kind+1;
          while (j-i2 > tr) {
            if (i2 < cind) {
              final double alf = (ub-uh[i2])/(ua-uh[i2]);
              qw[i2] = qw[i2].mult(alf).plus(qw[i2-1].mult(1.0-alf));
            }
            if (j >= lbz) {
              if (j-tr <= kind-ph+oldr) {
                final double gam = (ub-uh[j-tr])/den;
                ebpts[kj] = ebpts[kj].mult(gam).plus(ebpts[kj+1].mult(1.0-gam));
              } else {
                ebpts[kj] = ebpts[kj].mult(bet).plus(ebpts[kj+1].mult(1.0-bet));
              }
            }
            i2++;
            j--;
            kj--;
          }
          first--;
          last++;
        }
      }
      // load knot ua
      if (a != p) {
        for (int i2 = 0; i2 < ph-oldr; i2++) uh[kind++] = ua;
      }
      // load control points
      for (int j = lbz; j <= rbz; j++) qw[cind++] = ebpts[j];
      if (b < m) {
        // set up for next segment
        System.arraycopy(nextbpts, 0, bpts, 0, r);
        System.arraycopy(controlPoints, b-p+r, bpts, r, p+1-r);
        a = b;
        b++;
        ua = ub;
      } else {
        // end knot
        for (int i2 = 0; i2 <= ph; i2++) uh[kind+i2] = ub;
      }
    }
    SplineCurve curve = new SplineCurve(degreeplus);
    curve.deBoor = new HomCoords3D[cind];
    System.arraycopy(qw, 0, curve.deBoor, 0, cind);
    curve.knots = new double[cind+degreeplus+1];
    System.arraycopy(uh, 0, curve.knots, 0, curve.knots.length);
    return curve;
  }

  /**
   * Computes the homogeneous curve derivatives.
   * @param span span of u (saves binary search in findSpan())
   * @param nd number of desired derivatives
   * @param u parameter u which to evaluate C
   * @param knots knot vector
   * @param controlPoints Ctrl points with w factor
   * @param ders cache array for the basis function derivatives
   * @return the point and its derivatives, or {@code null} when this curve is invalid
   */
  @Nullable
  private HomCoords3D[] calcDerivatives(int span, int nd, double u, @NotNull double[] knots, HomCoords3D[] controlPoints,
                                        double[][] ders)
  {
    if (!isValid()) return null;
    dersBasisFuns(span, u, degree, knots, ders);
    int l = Math.min(degree, nd);
    HomCoords3D[] skl = new HomCoords3D[l+1];
    for (int k = 0; k <= l; k++) {
      skl[k] = new HomCoords3D(0, 0, 0, 0);
      for (int i = 0; i <= degree; ++i) {
        skl[k].add(controlPoints[span - degree + i].mult(ders[k][i]));
      }
    }
    return skl;
  }

  /* ------------------------- some methods ------------------------- */

  /**
   * Returns an array consisting of {@code cnt} points along the spline curve.
   * The first point is at {@code minimalKnotValue}, the last at {@code maximalKnotValue}.
   * @param cnt number of points to evaluate
   * @return array with points on the curve, of length {@code cnt}
   * @throws InternalError when the curve is not valid
   * @see #getMaximalKnotValue()
   * @see #getMinimalKnotValue()
   */
  @NotNull
  public Point3D[] createFitPoints(int cnt) {
    if (!isValid()) {
      throw new InternalError("Invalid spline curve!");
    }
    double[] knots = this.knots;
    assert (knots != null);
    HomCoords3D[] deBoor = this.deBoor;
    double[] N = new double[degree+1];
    Point3D[] arr = new Point3D[cnt];
    //noinspection ConstantConditions
    final double delta = (knots[knots.length-degree-1] - knots[degree]) / (cnt-1);
    for (int i = 0; i < cnt; ++i) {
      arr[i] = calcPoint(delta * i + knots[degree], knots, deBoor, N);
    }
    return arr;
  }

  /**
   * Returns the smallest possible parameter for {@code calcPoint}.
   * @return the smallest possible parameter for {@code calcPoint} or
   * {@code Double.NaN} when invalid.
   */
  public double getMinimalKnotValue() {
    if (!isValid()) return Double.NaN;
    assert (knots != null);
    return knots[degree];
  }

  /**
   * Returns the largest possible parameter for {@code calcPoint}.
   * @return the largest possible parameter for {@code calcPoint} or
   * {@code Double.NaN} when invalid.
   */
  public double getMaximalKnotValue() {
    if (!isValid()) return Double.NaN;
    assert (knots != null);
    return knots[knots.length-degree-1];
  }

  /**
   * Returns the point on this spline curve for parameter {@code u}.
   * Faster than {@code calcDerivatives} because it does not evaluate
   * the derivatives.
   * @param u the parameter to evaluate
   * @return the corresponding point, or {@code null} when the curve is invalid
   * or {@code u} is out of range
   */
  @Nullable
  public Point3D calcPoint(double u) {
    // Out-of-range parameters give null before any evaluation; the end parameter itself is
    // allowed.
    if (knots == null || u < knots[degree] || u > knots[knots.length-degree-1]) return null;
    double[] N = new double[degree+1];
    return calcPoint(u, knots, deBoor, N);
  }

  /**
   * Calculates the derivatives of the spline curve at the given parameter.
   * NOTE: No check is made that {@code u} is in range!
   * @param u the parameter
   * @param derivateOrder the maximal order of the derivatives
   * @param result can be {@code null} or one point to be filled with the point of the curve
   * at {@code u}
   * @return an array of all derivatives, of length {@code derivateOrder},
   * beginning with the first derivate in [0], or {@code null} when this instance is
   * invalid
   */
  @Nullable
  public Vector3D[] calcDerivatives(double u, int derivateOrder, @Nullable Point3D result) {
    if (!isValid()) return null;
    HomCoords3D[] hcd = calcDerivatives(
        findSpan(degree, u, knots),
        derivateOrder,
        u,
        knots,
        deBoor,
        new double[knots.length][degree + 1]
    );
    // hcd[k] is the k-th derivative (A(k), w(k)) of the homogeneous curve (w*C, w); those above
    // the degree are zero. The quotient rule gives C(k) = (A(k) - sum binom(k,j) w(j) C(k-j)) / w
    // for j = 1..k, with C(0) the point. Non-rational curves (w = 1, w(j) = 0) get A(k) itself.
    Point3D point = hcd[0].toPoint();
    if (result != null) result.setFrom(point);
    Vector3D[] result_ = new Vector3D[derivateOrder];
    for (int k = 1; k <= derivateOrder; ++k) {
      Vector3D derivative = k < hcd.length ? hcd[k].toVector() : new Vector3D();
      double binom = 1;
      for (int j = 1; j <= k && j < hcd.length; ++j) {
        binom = binom * (k - j + 1) / j;
        derivative.sub((j == k ? new Vector3D(point) : result_[k-j-1]).mult(binom * hcd[j].w));
      }
      result_[k-1] = derivative.mult(1 / hcd[0].w);
    }
    return result_;
  }

  /**
   * Returns the distinct knot values of this curve in ascending order.
   * @return an array of the distinct knot values
   */
  @NotNull
  public double[] getKnotSpans() {
    // knots must not be null. Runs of equal neighbours collapse to one value. Example:
    // {0,0,0,1,2,2,2} gives {0,1,2}.
    double[] knots;
    if (this.knots.length > 0) {
      knots = new double[this.knots.length];
      knots[0] = this.knots[0];
      int lastIndex = 0;
      for (int i = 1; i < this.knots.length; ++i) {
        if (this.knots[i] != knots[lastIndex]) {
          knots[++lastIndex] = this.knots[i];
        }
      }
      double[] arr = new double[lastIndex+1];
      System.arraycopy(knots, 0, arr, 0, arr.length);
      knots = arr;
    } else {
      knots = new double[0];
    }
    return knots;
  }

  /**
   * Returns a list of curve intervals, which are those nearest
   * to the given point.<br>
   * The maximum distance allowed from the target is specified in relation
   * to the curves extend by the factor {@code relTolerance}.
   * @param pt a point
   * @param relTolerance limiting threshold
   * @param numSubdivideSteps number of sub division steps, multiplied by the degree
   * @return a list of projection intervals,
   * or an empty list when the curve is invalid
   */
  public List<ProjectionInterval> project(
      @NotNull IPoint3D pt, double relTolerance,
      int numSubdivideSteps)
  {
    if (!isValid()) return Collections.emptyList();
    Bounds3D bounds = getControlPolygonBounds();
    IVector3D ext = bounds.getMaximalCorner().minus(bounds.getMinimalCorner());
    double len = Math.max(ext.getX(), Math.max(ext.getY(), ext.getZ()));
    // epsilon is relative to the largest side of the control polygon box. Example: extent (10, 4,
    // 0) and relTolerance 1E-3 give 0.01.
    double epsilon = len * relTolerance;
    // Uses numSubdivideSteps * degree equal parameter steps from the first to the last distinct
    // knot, each then refined by bisection. A count of 0 gives an empty list.
    int cnt = numSubdivideSteps * degree;
    double[] knotSpans = getKnotSpans();
    double u = knotSpans[0];
    double delta = (knotSpans[knotSpans.length-1]-u)/cnt;
    ProjectionInfo lastPoint = new ProjectionInfo(u, pt);
    ProjectionResult result = new ProjectionResult(epsilon);

    for (int i = 1; i <= cnt; ++i) {
      ProjectionInfo nextPoint = new ProjectionInfo(u+i*delta, pt);
      new ProjectionInterval(lastPoint, nextPoint).findNearest(result);
      lastPoint = nextPoint;
    }
    return result.getIntervals();
  }

  /**
   * Returns the parameter of the point on this curve, which is most close to the given point.
   * @param pt the point
   * @param relTolerance internal tolerance for equality
   * @param numSubdivideSteps number of sub division steps, multiplied by the degree
   * @return the parameter {@code u} of the nearest position, or {@code Double.NaN} when this curve is invalid
   */
  public double simpleProject(@NotNull IPoint3D pt, double relTolerance, int numSubdivideSteps) {
    // Stays NaN when project() returns no interval, as for an invalid curve.
    double param = Double.NaN;
    double dist = Double.MAX_VALUE;
    for (ProjectionInterval interval : project(pt, relTolerance, numSubdivideSteps)) {
      ProjectionInfo info = interval.getNearerInfo();
      if (info.getDistance() < dist) {
        dist = info.getDistance();
        param = info.getU();
      }
    }
    return param;
  }

  /**
   * Calculates a {@code u} parameter on this curve near to {@code point}, using a grid search
   * followed by a Newton iteration. The iteration stops when the distance between
   * <em>P(u)</em> and {@code point} is at most {@code epsilon}, or when
   * abs(cos(angle)) between (P(u)-point) and the first derivative is at most
   * {@code cosEpsilon}, whichever comes first.
   * @param point the target point defining the final condition
   * @param epsilon the accepted absolute distance to target
   * @param cosEpsilon the accepted cosine value
   * @param perSpan number of grid tests per knot span, multiplied by the degree
   * @return the calculated <em>u</em> parameter of the spline curve
   */
  private double _project(@NotNull Point3D point, double epsilon, double cosEpsilon, int perSpan) {

    int cnt = perSpan * degree;
    double[] knotSpans = getKnotSpans();
    double minKnot = knotSpans[0];
    double maxKnot = knotSpans[knotSpans.length-1];
    double param = 0;

    double distSqu = Double.MAX_VALUE;
    for (int i = 0 ; i < knotSpans.length-1; ++i) {
      double delta = (knotSpans[i+1]-knotSpans[i])/cnt;
      double u = knotSpans[i];
      // The last span gets one sample more, so its end knot is tested too.
      int j = (i == knotSpans.length-2 ? 1 : 0);
      for (j = (cnt+j); j > 0; --j) {
        // Math.min keeps the accumulated u from overshooting maxKnot through rounding.
        Point3D p = calcPoint(Math.min(u, maxKnot));
        if (p != null) {
          double sqrDist = (p.x-point.x)*(p.x-point.x) + (p.y-point.y)*(p.y-point.y) + (p.z-point.z)*(p.z-point.z);
          if (sqrDist < distSqu) {
            distSqu = sqrDist;
            param = u;
          }
        }
        u += delta;
      }
    }

    Point3D p = calcPoint(minKnot);
    // Closed means exact equality of the points at both ends of the range.
    boolean closed = p.equals(calcPoint(maxKnot));

    double[][] ders = new double[knots.length][degree+1];
    // On a closed curve a best grid hit at the start may belong to the end of the range. The side
    // of the target relative to both end tangents decides where Newton starts.
    if (closed && param == minKnot) {
      Vector3D startDelta = point.minus(p);
      Vector3D[] startDer = calcDerivatives(minKnot, 1, null);
      Vector3D[] endDer = calcDerivatives(maxKnot, 1, null);
      Vector3D x = startDer[0].cross(endDer[0]);
      if (x.lengthSquared() == 0) {
        // tangent vectors are linear dependant
        if (startDer[0].mult(startDelta) < 0) {
          // point is (probably?!) left of the start tangent vector
          // therefor go to maxKnot
          param = maxKnot;
        }
      } else {
        Vector3D startTang = x.cross(startDer[0]);
        Vector3D endTang = x.cross(endDer[0]);
        startTang.normalize();
        endTang.normalize();
        Vector3D z = startTang.plus(endTang);
        z = z.cross(x);
        if (z.mult(startDelta) < 0) {
          // point is (probably?!) left of the start and end tangent vector
          // therefor go to maxKnot
          param = maxKnot;
        }
      }
    }

    // Each end may be reached once by a Newton step; reaching it again ends the search there.
    boolean alreadyTestedStart = (param == minKnot);
    boolean alreadyTestedEnd = (param == maxKnot);

    int loops = 512; // just to avoid infinite loops
    double u = param;
    double lastReferenceParam = param;
    while (true) {
      HomCoords3D[] skl = calcDerivatives(findSpan(degree, u, knots), 2, u, knots, deBoor, ders);
      Point3D apu = skl[0].toPoint();
      Vector3D temp = apu.minus(point);
      Vector3D delta1 = skl[0].plus(skl[1]).toPoint().minus(apu);
      Vector3D delta2 = skl[0].plus(skl[2]).toPoint().minus(apu);
      // Cosine between the first derivative and P(u) - point; 0 means point lies on the
      // perpendicular through P(u).
      double dervTest = Math.abs(delta1.mult(temp)/delta1.length()/temp.length());

      if (apu.minus(point).length() <= epsilon || dervTest <= cosEpsilon) {
        return u;
      }

      // Newton step
      final double lastU = u;
      // Newton step for f(u) = P'(u)·(P(u) - point): u -= f/f', with f' = P''·(P - point) + |P'|².
      u = u - (delta1.mult(temp)/(delta2.mult(temp)+delta1.lengthSquared()));

      if (u < minKnot) u = minKnot;
      else if (u > maxKnot) u = maxKnot;
      if (u == minKnot) {
        if (alreadyTestedStart) return u;
        else alreadyTestedStart = true;
      } else if (u == maxKnot) {
        if (alreadyTestedEnd) return u;
        else alreadyTestedEnd = true;
      }

      // Stops when the step moves the point by about epsilon or less, measured as |P'| times the
      // parameter change.
      if (Math.abs(delta1.length()*(u-lastU)) <= epsilon) {
        return u;
      }
      // Every 512 steps u is stored as a reference. Landing on exactly that value again means a
      // cycle, and the current u is returned.
      if (loops-- == 0) {
        lastReferenceParam = u;
        loops = 512;
      }
      if (u == lastReferenceParam) {
        // we are moving in a circle
        return u;
      }
    }
  }

  /**
   * Returns a pair of curves, describing the bounds of a curve where {@code this}
   * describes the inner axis of the border.
   * @param width the width of the area to be generated
   * @param closed {@code true} when both ends of the created lines should be connected, {@code false} otherwise
   * @return a pair of curves, of length {@code 2}
   */
  @NotNull
  public SplineCurve[] createWideCurveBorders(double width, boolean closed) {
    double[] cpWidths = new double[deBoor.length];
    for (int i = deBoor.length-1; i >= 0; --i) {
      cpWidths[i] = width;
    }
    return createWideCurveBorders(cpWidths, closed);
  }

  /**
   * Returns a pair of curves, describing the bounds of a curve where {@code this}
   * describes the inner axis of the border.
   * @param startW start width of the area to be generated
   * @param endW end width of the area to be generated
   * @param connectEnds whether the curve shall be connected
   * @return a pair of curves, of length {@code 2}
   */
  @NotNull
  public SplineCurve[] createWideCurveBorders(double startW, double endW, boolean connectEnds) {
    if (startW == endW) {
      return createWideCurveBorders(startW, connectEnds);
    } else {
      double res = 0;
      // Total length of the control polygon.
      for (int i = deBoor.length-2; i >= 0; --i) {
        res += deBoor[i+1].toPoint().minus(deBoor[i].toPoint()).length();
      }
      double[] cpWidths = new double[deBoor.length];
      double k = (endW-startW)/res;
      res = 0;
      for (int i = 0; i < deBoor.length; i++) {
        cpWidths[i] = startW+res*k;
        if (i+1 < deBoor.length) res += deBoor[i+1].toPoint().minus(deBoor[i].toPoint()).length();
      }
      return createWideCurveBorders(cpWidths, connectEnds);
    }
  }

  /**
   * Returns a pair of curves, describing the bounds of a curve where {@code this}
   * describes the inner axis of the border.
   * In other words, {@code cpWidth[i]} is the maximal distance from the new curve
   * to {@code deBoor[i]}.
   * @param cpWidths the width of each deBoor point
   * @param connectEnds whether the curve shall be connected
   * @return a pair of curves, of length {@code 2}
   * @throws RuntimeException when {@code cpWidths.length != deBoor.length}
   */
  @NotNull
  public SplineCurve[] createWideCurveBorders(@NotNull double[] cpWidths, boolean connectEnds) {
    if (cpWidths.length != deBoor.length) {
      throw new RuntimeException(
          "Length of cpWidths parameter ("
              +cpWidths.length
              +") does not match number of control points ("
              +deBoor.length
              +")!");
    }
    SplineCurve misUa = new SplineCurve(this.getDegree());
    SplineCurve leU = new SplineCurve(this.getDegree());
    misUa.setKnots(knots);
    leU.setKnots(knots);
    Point3D[] derP = new Point3D[deBoor.length];
    Point3D minPoint = deBoor[0].toPoint();
    Point3D maxPoint = new Point3D(minPoint);
    derP[0] = new Point3D(minPoint);

    for (int i = 0; i < deBoor.length; i++) {
      derP[i] = deBoor[i].toPoint();
      double pointX = derP[i].x;
      double pointY = derP[i].y;
      double pointZ = derP[i].z;
      if (pointX < minPoint.x) {
        minPoint.x = pointX;
      } else if (pointX > maxPoint.x) {
        maxPoint.x = pointX;
      }
      if (pointY < minPoint.y) {
        minPoint.y = pointY;
      } else if (pointY > maxPoint.y) {
        maxPoint.y = pointY;
      }
      if (pointZ < minPoint.z) {
        minPoint.z = pointZ;
      } else if (pointZ > maxPoint.z) {
        maxPoint.z = pointZ;
      }
    }
    // Absolute tolerance for the projections: 1E-9 times the diagonal of the control point box.
    double minDist = maxPoint.minus(minPoint).length()*PROJECTION_EUCLID_EPSILON_FACTOR;

    double[][] ders = new double[knots.length][degree+1];
    HomCoords3D derp1_P_u = null;
    HomCoords3D derp2_Q_u = null;
    final int s_anfang = connectEnds ? 1 : 0;
    final int s_ende = connectEnds ? derP.length-1 : derP.length;
    if (connectEnds) {
      HomCoords3D[] samples_P_der = calcDerivatives(findSpan(degree, knots[degree], knots), 1, knots[degree], knots, deBoor, ders);
      HomCoords3D[] samples_Q_der = calcDerivatives(findSpan(degree, knots[knots.length-degree-1], knots),
          1, knots[knots.length-degree-1], knots, deBoor, ders);
      // With connected ends, both end points use one normal from the sum of start and end
      // tangents, so the borders meet at the joint. The loop below then skips the first and last
      // point.
      Vector3D wtf = samples_P_der[1].toVector().plus(samples_Q_der[1].toVector());
      // The tangent is rotated by -90 degrees in the XY plane. z is ignored, so the borders are
      // offset within XY only.
      Vector3D ctrl_n = new Vector3D(wtf.y, -wtf.x, 0.0);
      ctrl_n.normalize();
      Vector3D ctrl_w = ctrl_n.mult(cpWidths[0]/2);
      Vector3D ctrl_w2 = ctrl_n.mult(cpWidths[s_ende]/2);
      misUa.addControlPoint(deBoor[0].translate(ctrl_w));
      derp1_P_u = deBoor[s_ende].translate(ctrl_w2);
      ctrl_w.scale(-1.0);
      ctrl_w2.scale(-1.0);
      leU.addControlPoint(deBoor[0].translate(ctrl_w));
      derp2_Q_u = deBoor[s_ende].translate(ctrl_w2);
    }

    for (int k = s_anfang; k < s_ende; ++k) {
      // Each control point is projected onto the curve to find where to take the tangent for its
      // offset.
      double u = _project(derP[k], minDist, PROJECTION_COSINE_EPSILON, 4);
      HomCoords3D[] samples_der = calcDerivatives(findSpan(degree, u, knots), 1, u, knots, deBoor, ders);
      Vector3D wtf = samples_der[1].toVector();
      Vector3D ctrl_n = new Vector3D(wtf.y, -wtf.x, 0.0);
      ctrl_n.normalize();
      ctrl_n.scale(cpWidths[k]/2);
      // misUa gets the offset along the normal and leU the opposite one; both keep this curve's
      // knots and degree.
      misUa.addControlPoint(deBoor[k].translate(ctrl_n));
      ctrl_n.scale(-1.0);
      leU.addControlPoint(deBoor[k].translate(ctrl_n));
    }

    // Added last so the end points follow the inner ones.
    if (connectEnds) {
      misUa.addControlPoint(derp1_P_u);
      leU.addControlPoint(derp2_Q_u);
    }

    return new SplineCurve[] { misUa, leU };
  }

  @NotNull
  public double[] getKnots() {
    if (knots == null) return Empty.DOUBLE_ARRAY;
    return knots.clone();
  }

  @Nullable
  public HomCoords3D[] getControlPoints() {
    // Returns a new array of new point objects, or null when there are no control points.
    return deepCopy(deBoor);
  }

  /**
   * Returns the number of belonging kots.
   * @return the number of knots
   */
  public int getNumberOfKnots() {
    return knots != null ? knots.length : 0;
  }

  /**
   * Returns the number of contrl points.
   * @return the number of control points
   */
  public int getNumberOfControlPoints() {
    return deBoor != null ? deBoor.length : 0;
  }

  @Nullable
  static HomCoords3D[] deepCopy(@Nullable HomCoords3D[] points) {
    if (points == null) return null;
    HomCoords3D[] retval = new HomCoords3D[points.length];
    for (int i = 0; i < points.length; ++i) {
      retval[i] = new HomCoords3D(points[i]);
    }
    return retval;
  }

  /**
   * Replaces the control point with given index.
   * @param i the index of the control point to replace; 0 <= {@code i} < {@code getNumberOfControlPoints()} must hold.
   * @param cp the new control point
   * @return {@code true} if the point was replaced, {@code false} otherwise
   */
  public boolean exchangeControlPoint(int i, @NotNull IPoint3D cp) {
    return exchangeControlPoint(i, new HomCoords3D(cp));
  }

  /**
   * Replaces the control point with given index.
   * @param i the index of the control point to replace; 0 <= {@code i} < {@code getNumberOfControlPoints()} must hold.
   * @param cp the new control point
   * @return {@code true} if the point was replaced, {@code false} otherwise
   */
  public boolean exchangeControlPoint(int i, @NotNull HomCoords3D cp) {
    if (i >= 0 && i < getNumberOfControlPoints()) {
      // Writes into the stored point object instead of replacing the slot. w may change, so the
      // rational cache is reset.
      HomCoords3D old = deBoor[i];
      old.x = cp.x;
      old.y = cp.y;
      old.z = cp.z;
      old.w = cp.w;
      rational = null;
      return true;
    }
    return false;
  }

  /**
   * Returns the General path for this shape by calculating points and splitting into
   * lines and curves.
   * @param clipped {@code true} when the shape shall ne closed
   * @param accuracy see Accuracy class
   * @return GeneralPath describing the outer borders of the curve
   */
  @Nullable
  public Shape toShape(boolean clipped, @NotNull Accuracy accuracy) {
    double epsilon = getAbsoluteEpsilon(accuracy);
    if (!isValid()) return null;
    GeneralShape path = GeometryTool.createGeneralShape(Winding.EvenOdd);
    // Rational curves and degrees above 3 have no matching path element, so they are sampled as a
    // polyline. Otherwise each Bezier segment of degree 1 to 3 becomes one path element. The
    // Bezier branch reads x and y directly, which are Cartesian there since all weights are 1; z
    // is dropped.
    if (isRational() || degree > 3) {
      // The absolute epsilon is the fit tolerance, and 2E-3 limits subdivision relative to the
      // knot spacing.
      Point3D[] points = createFitPoints(Math.abs(epsilon), 2E-3);
      assert (points != null);
      for (int i = 0; i < points.length; ++i) {
        if (i == 0) path.moveTo(points[i].x, points[i].y);
        else path.lineTo(points[i].x, points[i].y);
      }
    } else {
      BezierCurveSegment[] arr = decomposeCurve();
      if (arr == null) return null;
      for (int i = 0; i < arr.length; ++i) {
        HomCoords3D[] hcs = arr[i].getControlPoints();
        if (i == 0) {
          path.moveTo(hcs[0].x, hcs[0].y);
        }
        switch (hcs.length) {
          case 2:
            path.lineTo(hcs[1].x, hcs[1].y);
            break;
          case 3:
            path.quadTo(hcs[1].x, hcs[1].y, hcs[2].x, hcs[2].y);
            break;
          case 4:
            path.curveTo(
                hcs[1].x, hcs[1].y,
                hcs[2].x, hcs[2].y,
                hcs[3].x, hcs[3].y);
            break;
        }
      }
    }
    if (clipped) path.closePath();
    path.adjustSize();
    return path;
  }

  /**
   * Returns {@code true} when every coefficient in this instance is sane.
   * At least, {@code deBoor} and {@code knots} must be set and
   * {@code deBoor.length + p + 1 == knots.length} must hold.
   * @return {@code true} when every coefficient in this instance is sane
   */
  public boolean isValid() {
    // Example: degree 2 with 3 control points needs exactly 6 knots.
    if (deBoor == null || knots == null || deBoor.length < degree+1
        || knots.length != deBoor.length + degree + 1) return false;
    if (!MathUtil.isSane(knots[0])) return false;
    for (int i = 1; i < knots.length; ++i) {
      if (!MathUtil.isSane(knots[i]) || knots[i] < knots[i-1]) return false;
    }
    for (HomCoords3D point : deBoor) {
      if (!point.isSane()) return false;
    }
    return true;
  }

  /**
   * Returns {@code true} when the first {@code p+1} knots are equal and
   * the last {@code p+1} knots are equal, with {@code p} being the degree.
   * @return {@code true} when this instance is clamped
   */
  public boolean isClamped() {
    if (knots == null || knots.length < degree+1) return false;
    // Example for degree 2: {0,0,0,1,1,1} is clamped, while {0,0,1,2,2,2} is not.
    for (int i = 0; i < degree; ++i) {
      if (knots[i] != knots[i + 1]) return false;
    }
    for (int i = knots.length-degree; i < knots.length; ++i) {
      if (knots[i] != knots[i-1]) return false;
    }
    return true;
  }

  public boolean isClampedAtStart() {
    if (knots == null || knots.length < degree+1) return false;
    for (int i = 0; i < degree; ++i) {
      if (knots[i] != knots[i + 1]) return false;
    }
    return true;
  }

  public boolean isClampedAtEnd() {
    if (knots == null || knots.length < degree+1) return false;
    for (int i = knots.length-degree; i < knots.length; ++i) {
      if (knots[i] != knots[i-1]) return false;
    }
    return true;
  }

  /**
   * Modifies this curve s.t. it is clamped.
   * {@code knots[p]} will be the begin and {@code knots[length-p-1]} the end of the
   * new parameter range, if they are not already defined like this.
   */
  public void makeClamped() {
    makeClampedAtStart();
    makeClampedAtEnd();
  }

  /**
   * Modifies this curve s.t. it is clamped at start.
   * The beginning of the new parameter range will be {@code knots[p]}.
   */
  public void makeClampedAtStart() {
    if (isValid()) {
      assert (deBoor != null && knots != null);
      double startU = knots[degree];
      // If the start knot is below full multiplicity, it is raised to degree copies by insertion.
      // Then the leading knots and the control points in front of it are dropped.
      if (getMultiplicity(startU) < degree+1) {
        performKnotInsertion(startU, degree);
        double[] left = new double[knots.length-degree+1];
        left[0] = startU;
        System.arraycopy(knots, degree, left, 1, knots.length-degree);
        HomCoords3D[] dblLeft = new HomCoords3D[deBoor.length-degree+1];
        System.arraycopy(deBoor, degree-1, dblLeft, 0, deBoor.length-degree+1);
        this.knots = left;
        this.deBoor = dblLeft;
      } else {
        // At full multiplicity but preceded by other knots: the first dv knots and the first dv
        // control points are cut off.
        if (knots[0] != knots[degree]) {
          int dv = 1;
          while (this.knots[dv] != this.knots[degree]) ++dv;
          double[] left = new double[knots.length-dv];
          System.arraycopy(knots, dv, left, 0, left.length);
          HomCoords3D[] dblLeft = new HomCoords3D[deBoor.length-dv];
          System.arraycopy(deBoor, dv, dblLeft, 0, dblLeft.length);
          this.knots = left;
          this.deBoor = dblLeft;
        }
      }
    }
  }

  /**
   * Modifies this curve s.t. it is clamped at end.
   * The end of the new parameter range will be {@code knots[length-p-1]}.
   */
  public void makeClampedAtEnd() {
    if (isValid()) {
      assert (knots != null);
      double startU = knots[knots.length-degree-1];
      // If the end knot is below full multiplicity, it is raised to degree copies by insertion.
      // Then the trailing knots and control points behind it are dropped.
      if (getMultiplicity(startU) < degree+1) {
        performKnotInsertion(startU, degree);
        double[] left = new double[knots.length-degree+1];
        left[left.length-1] = startU;
        System.arraycopy(knots, 0, left, 0, knots.length-degree);
        HomCoords3D[] dblLeft = new HomCoords3D[deBoor.length-degree+1];
        System.arraycopy(deBoor, 0, dblLeft, 0, deBoor.length-degree+1);
        this.knots = left;
        this.deBoor = dblLeft;
      } else {
        // At full multiplicity but followed by other knots: the last dv knots and the last dv
        // control points are cut off.
        if (knots[knots.length-1] != knots[knots.length-degree-1]) {
          double val = knots[knots.length-degree-1];
          int dv = 1;
          while (knots[knots.length-dv-1] != val) ++dv;
          double[] left = new double[knots.length-dv];
          System.arraycopy(knots, 0, left, 0, left.length);
          HomCoords3D[] dblLeft = new HomCoords3D[deBoor.length-dv];
          System.arraycopy(deBoor, 0, dblLeft, 0, dblLeft.length);
          this.knots = left;
          this.deBoor = dblLeft;
        }
      }
    }
  }

  /**
   * Returns the bounds of the control polygon that describe this instance.
   * NOTE: If this instance is not valid, the returned bounds will be
   * invalid as well!
   * @return the bounds of the control polygon
   * @see #isValid()
   */
  @NotNull
  public Bounds3D getControlPolygonBounds() {
    BoundingBox3D retval = new BoundingBox3D();
    if (deBoor != null) {
      for (int i = deBoor.length-1; i >= 0; --i) {
        Point3D pt = deBoor[i].toPoint();
        if (pt != null) retval.add(pt);
      }
    }
    return retval;
  }
  /* ------------------------- static helper methods ------------------------- */

  private static final Map<Pair<Integer>, Integer> binomialCoefficients = new HashMap<Pair<Integer>, Integer>();

  /**
   * Returns the binomial coefficient {@code <n k>}.
   * @param n integer
   * @param k integer
   * @return {@code <n k>}
   */
  private static int getBinomialCoefficient(int n, int k) {
    if (k < 0 || k > n) return 0;
    // Uses C(n,k) = C(n,n-k), so both share one cache entry. Example: C(5,4) is computed as C(5,1)
    // = 5.
    if (2*k > n) k = n-k;
    if (k == 0) return 1;

    // use cache
    final Pair<Integer> dim = new Pair<Integer>(n, k);
    Integer retval = binomialCoefficients.get(dim);
    if (retval == null) {
      // Pascal's rule, with each result stored in the cache.
      retval = getBinomialCoefficient(n-1, k-1) + getBinomialCoefficient(n-1, k);
      binomialCoefficients.put(dim, retval);
    }
    return retval;
  }

  /**
   * Applies the given transformation to this spline curve.
   * @param trafo the transformation to apply
   */
  public void applyTransformation(@NotNull Transformation3D trafo) {
    if (deBoor != null) {
      if (!trafo.isIdentity()) {
        for (int i = deBoor.length-1; i >= 0; --i) {
          // Points are transformed in place. w may change, so the rational cache is cleared.
          trafo.transform(deBoor[i]);
        }
        rational = null;
      }
    }
  }

  /**
   * Returns the curve transformed by so the given transformation of control points.
   * @param trafo the transformation to be applied to the control points
   * @return the transformed curve. This will be a different instance.
   */
  @Nullable
  public SplineCurve getTransformed(@NotNull Transformation3D trafo) {
    // The constructor copies the knot array and wraps each control point in a new HomCoords3D.
    SplineCurve returner = new SplineCurve(degree, this.knots == null ? Empty.DOUBLE_ARRAY : this.knots, this.deBoor);
    returner.applyTransformation(trafo);
    return returner;
  }

  /**
   * Returns the absolute distance epsilon for this curve.
   * This is done by evaluating the size of the bounds of this curve
   * (by using the control point bounds, which may be larger than
   * the actual bounds of the curve) and the given {@link Accuracy} object.
   * @param epsilon the relative epsilon
   * @return the absolute epsilon value
   */
  private double getAbsoluteEpsilon(@NotNull Accuracy epsilon) {
    Bounds3D bounds = getControlPolygonBounds();
    if (bounds.isValid()) {
      IVector3D ext = bounds.getMaximalCorner().minus(bounds.getMinimalCorner());
      return epsilon.getEpsilon(Math.max(ext.getX(), Math.max(ext.getY(), ext.getZ())));
    }
    return epsilon.getEpsilon();
  }

  /* ------------------------- static members ------------------------- */

  /**
   * Returns a spline curve describing the straight line between {@code start}
   * and {@code end}.
   * @param start the start point
   * @param end the end point
   * @return a spline representing the line
   */
  @NotNull
  public static SplineCurve createLine(@NotNull IPoint3D start, @NotNull IPoint3D end) {
    SplineCurve retval = new SplineCurve(1);
    retval.addControlPoint(start);
    retval.addControlPoint(end);
    // Degree 1 with clamped knots, so the parameter runs from 0 at start to 1 at end.
    retval.setKnots(new double[] { 0, 0, 1, 1 });
    return retval;
  }

  /**
   * Returns a spline instance describing the given arc on the plane spanned by X and Y axis.
   * Algorithm is taken from The NURBS Book.
   * @param c the center point of the arc in object coordinate space
   * @param xAxis X axis of the arc. Its length is taken as radius of the arc
   * @param zAxis Z axis, to be taken for the arc
   * @param angle the angle of the arc. Direction given by right hand rule
   * @return a spline curve describing the arc, or {@code null} when the parameters are invalid,
   * i.e. {@code angle == ZERO} or any axis has length {@code 0}
   */
  @Nullable
  public static SplineCurve createArc(IPoint3D c, @NotNull IVector3D xAxis, @NotNull IVector3D zAxis, double angle) {
    if (angle == 0) return null;
    if (xAxis.lengthSquared() == 0 || zAxis.lengthSquared() == 0) return null;

    // Arcs of 0.9*pi or more are split in half, and full turns become a circle. The single
    // quadratic segment below uses tan(angle/2) and weight cos(angle/2), which grow large and drop
    // towards 0 near pi. Example: 0.9*pi gives tan of about 6.31 and weight of about 0.156.
    if (Math.abs(angle) >= Math.PI*0.9) {
      if (Math.abs(angle) >= 2*Math.PI) return createCircle(c, xAxis, zAxis);
      // one loop, but still more than a half circle...
      final double alpha = angle*0.5;
      Vector3D u = new Vector3D(xAxis);
      u.normalize();
      Vector3D v = new Vector3D(zAxis.cross(u));
      v.normalize();
      // y1 is xAxis rotated by alpha around zAxis with its length kept, so the second half starts
      // where the first ends.
      Vector3D y1 = u.mult(Math.cos(alpha)).plus(v.mult(Math.sin(alpha)));
      y1.scale(xAxis.length());
      return join(
          createArc(c, xAxis, zAxis, alpha),
          createArc(c, y1, zAxis, alpha));
    }

    final Vector3D xAxis2 = new Vector3D(xAxis);
    xAxis2.normalize();
    final Vector3D yAxis2 = new Vector3D(zAxis.cross(xAxis2));
    yAxis2.normalize();
    final Vector3D zAxis2 = new Vector3D(zAxis);
    zAxis2.normalize();

    // The unit arc from (1,0,0) to (cos a, sin a, 0) is one rational quadratic segment, with the
    // middle point where the end tangents meet. Example: a = pi/2 gives (1,1,0) with weight √2/2,
    // about 0.7071.
    double wp = Math.cos(0.5*angle);
    SplineCurve retval = new SplineCurve(2);
    retval.addControlPoint(1, 0, 0, 1);
    retval.addControlPoint(1, Math.tan(0.5*angle), 0, wp);
    retval.addControlPoint(Math.cos(angle), Math.sin(angle), 0, 1);

    retval.setKnots(new double[] { 0, 0, 0, 1, 1, 1 });

    Transformation3D trafo1 = TrafoUtil.createTranslation3D(c);
    Matrix3X3 matCoords = new Matrix3X3(
        xAxis2.x, yAxis2.x, zAxis2.x,
        xAxis2.y, yAxis2.y, zAxis2.y,
        xAxis2.z, yAxis2.z, zAxis2.z);
    Transformation3D trafo3 = TrafoUtil.createScaling3D(xAxis.length());
    // Combines translation to c, the frame of xAxis, zAxis x xAxis and zAxis, and uniform scaling
    // by the length of xAxis.
    retval.applyTransformation(trafo1.mult(matCoords).mult(trafo3));
    return retval;
  }

  /**
   * Returns a spline instance describing the given circle, lying on a plane perpendicular
   * to {@code zAxis}.
   * @param c the center point of the circle in object coordinate space
   * @param radius radius of the circle
   * @param zAxis Z-axis of the new coordinate system
   * @return a spline curve describing the circle, or {@code null} when
   * the parameters are invalid because {@code zAxis.lengthSquared() == 0}.
   */
  @Nullable
  public static SplineCurve createCircle(IPoint3D c, double radius, @NotNull IVector3D zAxis) {
    IVector3D test1 = zAxis.cross(IVector3D.X_AXIS);
    IVector3D test2 = zAxis.cross(IVector3D.Y_AXIS);
    // Takes the longer cross product with the X or Y axis, so the x direction stays well defined
    // when zAxis is close to one of them.
    Vector3D xAxis = new Vector3D(test1.lengthSquared() > test2.lengthSquared() ? test1 : test2);
    xAxis.normalize();
    xAxis.scale(radius);
    return createCircle(c, xAxis, zAxis);
  }

  /**
   * Returns a spline instance describing the given circle on the plane spanned by X and Y axis.
   * Algorithm is taken from The NURBS Book.
   * @param c the center point of the circle in object coordinate space
   * @param xAxis X-axis of the new coordinate system. Its length is taken as radius of the circle
   * @param zAxis Z-axis of the new coordinate system
   * @return a spline curve describing the circle, or {@code null} when
   * the parameters are invalid, i.e. any axis has length {@code 0}
   */
  @Nullable
  public static SplineCurve createCircle(IPoint3D c, @NotNull IVector3D xAxis, @NotNull IVector3D zAxis) {
    if (xAxis.lengthSquared() == 0 || zAxis.lengthSquared() == 0) return null;

    final double WEIGHT = 0.5*Math.sqrt(2);
    SplineCurve retval = new SplineCurve(2);

    // Four 90-degree quadratic arcs joined at double knots, so the curve passes through control
    // points 2, 4 and 6, with weight √2/2 at the corners. The parameter runs from 0 to 2*pi, with
    // the quarter points at multiples of pi/2. Nine points and degree 2 need these 12 knots.
    retval.setKnots(new double[] { 0, 0, 0, Math.PI*0.5, Math.PI*0.5,
        Math.PI, Math.PI, Math.PI*1.5, Math.PI*1.5, Math.PI*2, Math.PI*2, Math.PI*2});

    retval.addControlPoint(1, 0, 0, 1); // 0
    retval.addControlPoint(1, 1, 0, WEIGHT); // 1
    retval.addControlPoint(0, 1, 0, 1); // 2
    retval.addControlPoint(-1, 1, 0, WEIGHT); // 3
    retval.addControlPoint(-1, 0, 0, 1); // 4
    retval.addControlPoint(-1, -1, 0, WEIGHT); // 5
    retval.addControlPoint(0, -1, 0, 1); // 6
    retval.addControlPoint(1, -1, 0, WEIGHT); // 7
    retval.addControlPoint(1, 0, 0, 1); //8

    Vector3D xAxis2 = new Vector3D(xAxis);
    xAxis2.normalize();
    Vector3D yAxis2 = new Vector3D(zAxis.cross(xAxis2));
    yAxis2.normalize();
    Vector3D zAxis2 = new Vector3D(zAxis);
    if (!zAxis2.normalize()) return null;

    Transformation3D trafo1 = TrafoUtil.createTranslation3D(c);
    Matrix3X3 matCoords = new Matrix3X3(
        xAxis2.x, yAxis2.x, zAxis2.x,
        xAxis2.y, yAxis2.y, zAxis2.y,
        xAxis2.z, yAxis2.z, zAxis2.z);
    Transformation3D trafo3 = TrafoUtil.createScaling3D(xAxis.length());
    retval.applyTransformation(trafo1.mult(matCoords).mult(trafo3));
    return retval;
  }

  /**
   * Creates a curve consisting of curve1 and curve2.
   * If both curves does not have the same degree, the curve with the lower degree will be elevated.
   * The spline curve is then joined or a simple line is added
   * @param curve1 the first curve
   * @param curve2 the second curve
   * @return a new spline curve constructed of curve1 and curve2; {@code null} when both curves are {@code null}; if
   * one curve is {@code null}, the other is returned.
   */
  @Nullable
  public static SplineCurve join(@Nullable SplineCurve curve1, @Nullable SplineCurve curve2) {
    if (curve1 == null) return curve2;
    if (curve2 == null) return curve1;

    int degree = Math.max(curve1.getDegree(), curve2.getDegree());
    // The lower degree curve is elevated to match; elevation expects clamped knots.
    if (curve1.getDegree() != degree) curve1 = curve1.getElevatedCurve(degree);
    if (curve2.getDegree() != degree) curve2 = curve2.getElevatedCurve(degree);
    SplineCurve result = new SplineCurve(degree);
    final HomCoords3D[] controlPoints1 = curve1.getControlPoints();
    final HomCoords3D[] controlPoints2 = curve2.getControlPoints();
    final double[] knots1 = curve1.getKnots();
    final double[] knots2 = curve2.getKnots();
    final double maxU1 = knots1[knots1.length-1]; // <b>old</b> maximum knot value (of knots1)
    final double del_u = maxU1 - knots2[0];

    // Exact equality of the homogeneous end points decides whether the curves touch.
    if (controlPoints1[controlPoints1.length-1].equals(controlPoints2[0])) {
      result.addControlPoints(controlPoints1);
      for (int i = 1; i < controlPoints2.length; ++i) result.addControlPoint(controlPoints2[i]);
      // The shared point appears once. knots1 loses its last knot, and knots2 loses its first
      // degree+1 and is shifted to continue after maxU1, leaving the joint knot with multiplicity
      // degree. Example, degree 2: {0,0,0,1,1,1} and {0,0,0,1,1,1} give {0,0,0,1,1,2,2,2} with 5
      // control points.
      double[] knots = new double[knots1.length+knots2.length-degree-2];
      int r = knots1.length-1;
      System.arraycopy(knots1, 0, knots, 0, r);
      for (int i = degree+1; i < knots2.length; ++i) {
        knots[r++] = knots2[i]+del_u;
      }
      result.setKnots(knots);
      return result;
    } else {
      // Curves that do not touch are bridged by a straight line, which the recursive join elevates
      // to the common degree.
      SplineCurve line = new SplineCurve(1);
      line.addControl(controlPoints1[controlPoints1.length-1]);
      line.addControl(controlPoints2[0]);
      line.setKnots(new double[] { 0, 0, 1, 1 });
      SplineCurve con = join(curve1, line);
      return join(con, curve2);
    }
  }


  /**
   * Enum for initialisation algorithm for knots.
   */
    public enum CubicKnotParametrization {
      /**
       * The curve's knots is taken as the chord length between the fit points.
       */
      Chord {
        @Override
        @NotNull
        protected double[] getKnotParametrization(@NotNull Collection<? extends IPoint3D> fitPoints) {
          // Cumulative chord length starting at 0. Example: points (0,0,0), (3,4,0), (3,4,12) give
          // 0, 5, 17.
          double[] knots = new double[fitPoints.size()];
          double s = 0;
          int index = 0;
          IPoint3D lastPt = null;
          for (IPoint3D pt : fitPoints) {
            if (lastPt != null) s += (pt.minus(lastPt)).length();
            knots[index++] = s;
            lastPt = pt;
          }

          return knots;
        }
      },

      /**
       * The curve's knots is taken as the sqrt of chord length between the fit points.
       */
      SquareRoot {
        @Override
        @NotNull
        protected double[] getKnotParametrization(@NotNull Collection<? extends IPoint3D> fitPoints) {
          // Cumulative square root of each chord length. Example: chords 4 and 9 give 0, 2, 5.
          double[] knots = new double[fitPoints.size()];
          double s = 0;
          int index = 0;
          IPoint3D lastPt = null;
          for (IPoint3D pt : fitPoints) {
            if (lastPt != null) s += Math.sqrt((pt.minus(lastPt)).length());
            knots[index++] = s;
            lastPt = pt;
          }

          return knots;
        }
      },

      /**
       * The curve's knots are calculated uniform, i.e. with the distance 1 between two consecutive fit points.
       */
      Uniform {
        @Override
        @NotNull
        protected double[] getKnotParametrization(@NotNull Collection<? extends IPoint3D> fitPoints) {
          double[] knots = new double[fitPoints.size()];
          for (int i = 0; i < knots.length; i++) {
            knots[i] = i;
          }
          return knots;
        }
      };

      /**
       * Returns the parametrization of the knots for #calculateCubicSplineInterpolation.
       *
       * @param fitPoints the fit points
       *
       * @return the knots in {@code double[] }
       *
       * @throws IllegalArgumentException when there are less than 2 fit points
       */
      @NotNull
      public double[] getFixPointParametrization(@NotNull Collection<? extends IPoint3D> fitPoints) {
        if (fitPoints.size() < 2) throw new IllegalArgumentException("Not enough fix points, need at least 4!");
        return getKnotParametrization(fitPoints);
      }

      @NotNull
      protected abstract double[] getKnotParametrization(@NotNull Collection<? extends IPoint3D> fitPoints);
    }
}
