package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Represents a Bezier segment as a sequence (list) of control points.
 */
public abstract class BezierSegment<P extends Coordinates,
                                    MP extends MutableCoordinates,
                                    D extends Coordinates,
                                    PE extends Coordinates,
                                    DE extends Coordinates>
{
  /** List of control points. Might NOT contain null. */
  @NotNull
  protected final List<P> points;

  /** Associated PointAccess object. Might NOT be null. */
  @NotNull
  private final PointAccess<P, MP, D, PE, DE> pointAccess;

  /**
   * At least two control points are required, so the degree is always at least 1. The points are
   * copied through the point access, so later changes to the given collection do not affect the
   * segment.
   */
  protected
  BezierSegment(@NotNull PointAccess<P, MP, D, PE, DE> pointAccess, @NotNull Collection<P> points) {
    if (points.size() < 2) {
      throw new IllegalArgumentException("Need at least 2 points!");
    }
    this.pointAccess = pointAccess;
    this.points = Types.map(points, pointAccess::copyPoint);
  }

  @SafeVarargs
  protected
  BezierSegment(@NotNull PointAccess<P, MP, D, PE, DE> pointAccess, @NotNull P... points) {
    this(pointAccess, Types.asList(points));
  }

  /**
   * Provides an immutable view on the internal list of control points.
   * @return an immutable list with control points
   */
  @NotNull
  public
  List<P> getPoints() {
    return Collections.unmodifiableList(points);
  }

  /**
   * Provides the degree of the represented Bezier curve. This will be one less than the number of control points.
   * @return a value greater than 0.
   */
  public
  int getDegree() {
    return points.size() - 1;
  }

  /**
   * Transforms the control points of this segment by a linear 3D transformation.
   *
   * @param transformation the linear 3D transformation
   */
  public
  void transformBy(@NotNull Transformation3D transformation) {
    // Replaces each point in the segment's own list in place. This segment is modified and no new
    // one is created.
    ListIterator<P> it = points.listIterator();
    while (it.hasNext()) {
      it.set(pointAccess.getTransformedPoint(transformation, it.next()));
    }
  }

  /**
   * Transforms the control points of this segment by a linear 2D transformation.
   *
   * @param transformation the linear 2D transformation
   */
  public
  void transformBy(@NotNull Transformation2D transformation) {
    // Works like the 3D variant with a 2D transformation and also modifies this segment in place.
    ListIterator<P> it = points.listIterator();
    while (it.hasNext()) {
      it.set(pointAccess.getTransformedPoint(transformation, it.next()));
    }
  }

  /**
   * Evaluates a point on a Bezier curve for a given parameter value.
   * <p>This method uses the De Casteljau algorithm for n control points.
   * @param t the parameter value
   * @return the corresponding point
   * @throws IllegalArgumentException if {@code t < 0} or {@code t > 1}.
   */
  @NotNull
  public
  P getPoint(double t) {
    if (t < 0 || t > 1) {
      throw new IllegalArgumentException("Invalid t outside of range [0,1]!");
    }
    // The end parameters return the stored end points directly, which avoids interpolation
    // rounding. The returned point is the internal instance, not a copy.
    if (t == 0) {
      return points.get(0);
    }
    if (t == 1) {
      return points.get(points.size() - 1);
    }

    // The local list shadows the field. Each reduction builds a new list, so the stored control
    // points stay untouched. Degree n needs n reductions: for example 4 points become 3, then 2,
    // then 1.
    List<P> points = this.points;
    while (points.size() > 1) {
      points = reduce(points, t);
    }
    return points.get(0);
  }

  /**
   * Performs one De Casteljau step, interpolating between each pair of neighboring points.
   * @param points the list of points of an (n=points.size()-1)-degree curve
   * @param t the parameter value
   * @return a list of points for an (n-1)-degree curve
   */
  @NotNull
  private
  List<P> reduce(@NotNull List<P> points, double t) {
    final int degree = points.size() - 1;

    assert degree >= 1;

    // Each step yields one point fewer than its input, because neighboring pairs are interpolated.
    final List<P> result = new ArrayList<>(degree);
    final Iterator<P> it   = points.listIterator();
    P             prev = it.next();
    while (it.hasNext()) {
      final P point = it.next();
      result.add(pointAccess.getParametricLinePoint(t, prev, point));
      prev = point;
    }

    return result;
  }

  /**
   * Provides a clamped knot vector over [0,1] matching the degree of this segment.
   * @return knot vector
   */
  @NotNull
  public
  KnotVector getSplineKnotVector() {
    // The knot vector is degree+1 zeros followed by degree+1 ones. For example, degree 2 gives
    // {0,0,0,1,1,1}. Under the usual NURBS rule this makes the spline coincide with the Bezier
    // segment over [0,1].
    final int degree = getDegree();
    final double[] knots = new double[(degree + 1) * 2];
    for (int i=0; i<2; i++) {
      for (int j = 0; j <= degree; j++) {
        knots[i * (degree + 1) + j] = i;
      }
    }
    return new KnotVector(degree, knots);
  }
}
