package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.curve.Curve;
import de.torrino.geom.curve.ProjectedLinearSegment;
import de.torrino.geom.curve.SegmentFlags;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of {@link Clipping} for a prismatic clipping region
 * defined by a {@link PolygonShape} of which is extruded perpendicular
 * to the defined plane.
 *
 * Note that an instance of this class is immutable.
 */
public class ClippingPrism implements Clipping {

  /**
   * Constant for returning nothing: an empty collection.
   */
  public static final Collection<Line3D> EMPTY = Collections.emptyList();

  /**
   * A 2D polygon shape used as the boundary of the prism.
   */
  @NotNull
  private final PolygonShape boundary;
  /**
   * The boundary shape as an Area
   */
  @NotNull
  private final Area boundaryArea;
  /**
   * The boundary shape as a Curve
   */
  @NotNull
  private final Curve boundaryCurve;
  /**
   * The transformation which transforms from the local coordinate system
   * into the global coordinate system of the clipping.
   */
  @NotNull
  private final Transformation3D orientation;
  /**
   * The inverse of the orientation
   */
  @NotNull
  private final Transformation3D inverseOrientation;

  /**
   * true if the clipped regions are inside of the prism, otherwise outside.
   */
  private final boolean clipToInside;

  private static final Accuracy CLIP_ACCURACY = new Accuracy(0.001, false);

  /**
   * Construct the clipping with the given boundary and orientation transformation
   *
   * @param boundary    a 2D polygon shape defining the prism's boundaries
   * @param orientation a non-null transformation describing where the {@code x} and
   * the {@code y} axis and the {@code z} axis are oriented in the global coordinate system.
   */
  public ClippingPrism(@NotNull PolygonShape boundary, @NotNull Matrix4X3 orientation) {
    this(boundary, orientation, true);
  }

  /**
   * Construct the clipping with the given boundary and orientation transformation
   *
   * @param boundary    a 2D polygon shape defining the prism's boundaries
   * @param orientation a non-null transformation describing where the {@code x} and
   * the {@code y} axis and the {@code z} axis are oriented in the global coordinate system.
   * @param clipToInside set to {@code true} if the clipped regions are within the prism
   */
  public ClippingPrism(@NotNull PolygonShape boundary, @NotNull Matrix4X3 orientation, boolean clipToInside) {

    // A polygon needs at least three vertices to enclose an area, so fewer is rejected before any
    // derived data is built.
    if (boundary.getNumberVertices() < 3) {
      throw new IllegalArgumentException(String.format("boundary has only %d vertices!", boundary.getNumberVertices()));
    }
    this.boundary = boundary;
    // The Area and Curve forms are derived once here and shared by transformed copies, because the
    // boundary itself never changes.
    boundaryArea = new Area(boundary);
    boundaryCurve = Curve.fromShape(boundary);

    this.orientation = orientation;
    // A singular orientation fails here, so every method below can rely on inverseOrientation to
    // map global points into the prism's local system.
    final Matrix4X3 inv = orientation.getInverse();
    if (inv == null) {
      throw new IllegalArgumentException("orientation transformation is not invertable!");
    }
    inverseOrientation = inv;
    this.clipToInside = clipToInside;
  }

  /**
   * Construct a new clipping by copying an existing clipping and applying another transformation to it.
   *
   * @param source the source clipping
   * @param transformation the transformation to apply
   */
  private ClippingPrism(@NotNull ClippingPrism source, @NotNull Transformation3D transformation) {
    // A transformed copy changes only the orientation. The boundary stays in local coordinates, so
    // its derived forms are reused.
    this.boundary = source.boundary;
    this.boundaryArea = source.boundaryArea;
    this.boundaryCurve = source.boundaryCurve;
    this.orientation = transformation.mult(source.orientation);
    final Transformation3D inv = this.orientation.getInverse();
    if (inv == null) {
      throw new IllegalArgumentException("orientation transformation is not invertable!");
    }
    inverseOrientation = inv;
    this.clipToInside = source.clipToInside;
  }

  /**
   * Clip the line {@code (p;q)} to ths clipping boundary.
   *
   * @param p the startpoint of the line to be clipped
   * @param q the endpoint of the line to be clipped
   * @return a collection containing all the clipped parts of the line, or {@code null} if the line
   * is completely clipped away, or {@link #LINE_UNCLIPPED} if the line is not affected by the clipping.
   */
  @Nullable
  @Override
  public Collection<Line3D> clipLine(@NotNull IPoint3D p, @NotNull IPoint3D q) {
    // Transform p and q into local coordinates
    IPoint3D pp = inverseOrientation.mult(p);
    // Only local x and y are used below, because the prism is unbounded along local z.
    IPoint3D qq = inverseOrientation.mult(q);

    // Calculate intersection points
    final double x0 = pp.getX();
    final double y0 = pp.getY();
    // The local 2D line is (x0, y0) + t * (p0, q0), with t = 0 at p and t = 1 at q.
    final double p0 = qq.getX() - x0;
    final double q0 = qq.getY() - y0;
    GeometryMath.PQ pq = new GeometryMath.PQ();
    LinkedList<Double> intersectionPoints = new LinkedList<>();
    // Starting with the last vertex makes the first pass handle the closing edge from the last to
    // the first vertex.
    Point2D u = boundary.getLastVertex();
    for (Point2D v : boundary) {
      GeometryMath.PQ pqx = GeometryMath.calculateIntersectionCoefficients(
              x0, y0, p0, q0,
              u.getX(), u.getY(),
              v.getX() - u.getX(), v.getY() - u.getY(), pq);
      if (pqx != null) {
        // p is the line parameter and q the edge parameter. Crossings at the line ends are
        // dropped, as they would only give empty intervals. The half-open edge range [0, 1) counts
        // a crossing at a shared vertex once, for the edge starting there.
        if (pqx.p > 0.0 && pqx.p < 1.0 && pqx.q >= 0.0 && pqx.q < 1.0) {
          intersectionPoints.add(pqx.p);
        }
      }
      u = v;
    }

    // Without crossings the whole line lies on one side, so its midpoint decides. Null means the
    // line is removed completely.
    if (intersectionPoints.isEmpty()) {
      // no intersection points; test if middle point of line is in clipping area
      return boundary.contains(x0 + 0.5 * p0, y0 + 0.5 * q0) == clipToInside ? LINE_UNCLIPPED : null;
    }

    // Sort in ascending order and add a 1.0, so an implicit 0.0 - 1.0 will handled as the first interval
    intersectionPoints.sort(Double::compare);
    // Example: crossings 0.7 and 0.3 become 0.3, 0.7, 1.0, giving the intervals [0, 0.3], [0.3,
    // 0.7] and [0.7, 1].
    intersectionPoints.addLast(1.0);
    // Now subdivide the line in intervals
    double start = 0.0;
    // Parameters found in local coordinates are applied to the global points, which relies on
    // inverseOrientation keeping ratios along a line.
    IVector3D pqv = q.minus(p);
    Collection<Line3D> result = new ArrayList<>(intersectionPoints.size() - 1);

    // Test middle point of each interval if in clipping area - remove all intervals not in area
    while (!intersectionPoints.isEmpty()) {
      final double end = intersectionPoints.removeFirst();
      // Repeated crossings give zero-length intervals. They are skipped and start stays where it
      // is.
      if (end > start) { // ignore degenerate intervals
        final double mid = 0.5 * (start + end);
        // Each interval lies wholly on one side, so its midpoint is enough. clipToInside selects
        // which side is kept.
        if (boundary.contains(x0 + mid * p0, y0 + mid * q0) == clipToInside) {
          // Add line to result collection
          result.add(new Line3D(p.plus(pqv.mult(start)), p.plus(pqv.mult(end))));
        }
        start = end;
      }
    }
    return result;
  }

  /**
   * Tests if the point p is within the clipping volume.
   *
   * @param point the point to test
   * @return {@code true} if the point is within the polygon shape extruded perpendicular to
   * the local {@code x/y} plane along the local {@code z} axis.
   */
  @Override
  public boolean isInside(@NotNull IPoint3D point) {
    // Tests the prism volume itself, whatever clipToInside is set to.
    IPoint3D local = inverseOrientation.mult(point);
    return boundary.contains(local.getX(), local.getY());
  }

  /**
   * Classifies bounds given in the coordinates of orientation against the prism. Invalid or
   * disjoint bounds are ClippedAway, bounds whose flattened box lies inside the boundary are
   * Unclipped, and the rest are Clipped. The box test is conservative, so an object inside the
   * prism may still be reported as Clipped.
   */
  @NotNull
  @Override
  public GeometryTool.ClipType getClipType(@NotNull Bounds3D originalExtend, @NotNull Transformation3D orientation) {
    if (originalExtend.isValid()) {
      // Create full transformation
      Bounds2D extend = TrafoUtil.createTransformedBounds(inverseOrientation.mult(orientation), originalExtend).asBounds2D();
      if (extend.isValid()) {
        // A cheap box overlap test rejects early, before the Area containment test.
        if (BoundsTool.intersectsBox2D(boundary.getFlatBounds(), extend)) {
          // Extend overlaps with clipping area
          Rectangle2D rectangle = extend.toRectangle();
          return boundaryArea.contains(rectangle) ? GeometryTool.ClipType.Unclipped : GeometryTool.ClipType.Clipped;
        }
      }
    }
    return GeometryTool.ClipType.ClippedAway;
  }

  @Nullable
  @Override
  public Collection<Polyline3D<?>> clipPolyline(@NotNull Polyline3D<?> polyline) {
    // An empty polyline yields nothing, and a single point is just tested for inclusion.
    if (polyline.isEmpty()) return null;

    if (polyline.size() == 1) {
      return isInside(polyline.get(0)) == clipToInside ? POLYLINE_UNCLIPPED : null;
    }

    // Handle easy objects first
    Bounds3D extend = polyline.getBounds();
    if (!extend.isValid()) return null;

    // Clipped has no case here and falls through to the exact clipping below.
    switch (getClipType(extend, Transformation3D.IDENTITY)) {
      case ClippedAway:
        return clipToInside ? null : POLYLINE_UNCLIPPED;
      case Unclipped:
        return clipToInside ? POLYLINE_UNCLIPPED : null;
    }

    // First convert polyline into our local coordinate system
    Curve curve = Curve.fromPolyline3D(polyline, inverseOrientation);
    // For a curve without segments, the first point alone decides.
    if (curve.isEmpty()) {
      // either a degenerate or an invalid polyline
      IPoint3D local = inverseOrientation.mult(polyline.get(0));
      return boundaryArea.contains(local.getX(), local.getY()) == clipToInside ? POLYLINE_UNCLIPPED : null;
    }
    Curve result = curve.clipTo(boundaryCurve, !clipToInside);
    // clipTo reports "nothing removed" by returning the same instance.
    if (result == curve) return POLYLINE_UNCLIPPED;
    if (result == null) return null;

    Collection<Polyline3D<?>> resultPolylines = new LinkedList<>();

    // Transform the resulting curve back to 3DSpace and split it into polylines
    // according to the information within the resulting curve
    int lastIndex = -1;
    ListPolyline3D current = null;
    for (Curve.IndexedSegment s : result.getSegments()) {
      ProjectedLinearSegment segment = (ProjectedLinearSegment) s.getSegment();
      int index = segment.getOriginalSegmentIndex();
      if (s.getFlags().isSet(SegmentFlags.Start)) {
        // start a new polyline
        current = new ListPolyline3D();
        // This applies only to the first result polyline, and only if it begins at the curve's
        // first segment. Original segments before that index have no curve segment, so their
        // points are copied over.
        if (resultPolylines.isEmpty() && index > 0
                && ((ProjectedLinearSegment) curve.getFirstSegment().getSegment()).getOriginalSegmentIndex() == index) {
          // we are at the first polyline and there are some original points BEFORE
          // the original segment, so insert them to keep it somehow with the original.
          for (int i = 0; i < index; ++i) {
            current.add(polyline.get(i));
          }
        }
        resultPolylines.add(current);
        current.add(segment.getOriginalStart());
      } else {
        assert current != null;
        // Original segments that have no curve segment in between are restored from the original
        // points.
        if (index > lastIndex + 1) {
          // we had a gap which completely contained some unclipped original points
          // collect them
          for (int i = lastIndex + 1; i < index; ++i) {
            current.add(polyline.get(i));
          }
        }
      }
      current.add(segment.getOriginalEnd());
      lastIndex = index;
    }
    // No result segments at all means nothing remains.
    if (current == null) {
      return null;
    }

    // check if there are some more original segments after the current end segment of the process curve
    // if yes and the current polyline has been clipped in this original segment, append the part of it.
    ProjectedLinearSegment lastSegment = (ProjectedLinearSegment) curve.getLastSegment().getSegment();
    int res = lastSegment.getOriginalSegmentIndex();
    // The original has size segments when closed and size - 1 when open. Trailing originals can
    // still be missing only if the result ends on the curve's last segment.
    if (res < (polyline.isClosed() ? polyline.size() : polyline.size() - 1) && lastIndex == res) {
      // There are more original segments which may be added to the current segment
      // as this segment has been clipped, it has been completely processed!
      if (TrafoUtil.equals(inverseOrientation.mult(polyline.get(polyline.size() - 1)).as2D(), lastSegment.getStartPoint())) {
        // The current segment has been clipped away *AFTER* the original segment's end point
        // so append the following original subsegments.
        for (int i = res; i < polyline.size(); ++i) {
          current.add(polyline.get(i));
        }
        if (polyline.isClosed()) {
          // add closing point
          current.add(polyline.get(0));
        }
      }
    }

    return resultPolylines;
  }

  /**
   * Test whether the {@code newPoint} is an improvement of the last point in the {@code list}.
   * If it is, add it at the end of the list.
   * <br>
   * The test will fail if newPoint is nearer to the list's last point as given by the tolerance {@code d}.
   *
   * @param list the list to add the new point to
   * @param newPoint the new point to add if it is an improvement
   * @param d the minimal distance another point has to have to be consired as an improvement
   * @return {@code true} if the point has been added to the list, else {@code false}.
   */
  private static boolean addIfDifferent(@NotNull List<IPoint3D> list, @NotNull IPoint3D newPoint, double d) {
    // d is compared with the squared distance: d = 1e-6 rejects points closer than 0.001,
    // including points exactly 0.001 away.
    if (!list.isEmpty()
            && newPoint.minus(list.get(list.size() - 1)).lengthSquared() <= d) return false;
    list.add(newPoint);
    return true;
  }

  @Nullable
  @Override
  public FlatShape3D<?> clipShape(@NotNull FlatShape3D<?> shape) {
    Transformation3D trafo = shape.getTransformation();
    // A projective transformation is only reported, and processing continues.
    if (trafo.isProjective()) {
      Debug.error("Prism clipping with perspective transformation!");
    }

    // Get the transformation of the drawn entitity in top of the transformation of the clipping prism
    trafo = inverseOrientation.mult(trafo);

    // Check if the shape is perpendicular to the prism's XY-plane
    IVector3D vector = trafo.mult(IVector3D.X_AXIS).cross(trafo.mult(IVector3D.Y_AXIS));
    // The squared form avoids a root: the plane counts as perpendicular when |z| < 1e-8 times the
    // length of the normal's xy part. Example: normal (1, 0, 1e-9) gives 1e-18 < 1e-16. Such a
    // plane projects onto a line in local XY.
    if (vector.getZ() * vector.getZ() < 1e-16 * TrafoUtil.getSquaredLength2D(vector)) {
      // We are perpendicular to the XY-plane
      // 1. transform / create a 3D-Bounding Box of the shape in orientation of the clipping prism
      Bounds3D extend = shape.getTransformed(trafo).getApproximateBounds(); // should actually be accurate enough...
      if (!extend.isValid()) return null;
      // 2. Create a slightly enlarged bounding box from shape to perform our clipping in vertical direction
      IPoint3D min = extend.getMinimalCorner();
      IPoint3D max = extend.getMaximalCorner();
      double offset = max.getZ() - min.getZ();
      double zMin;
      double zMax;

      // A flat extent is widened by 1 on each side so the built quads are not degenerate.
      // Otherwise 1/16 of the height is added on each side, e.g. a height of 16 gives zMin = min -
      // 1 and zMax = max + 1.
      if (offset == 0.0) {
        // degenerate extend in Z - make it thicker
        zMin = min.getZ() - 1;
        zMax = max.getZ() + 1;
      } else {
        zMin = min.getZ() - 0.0625 * offset;
        zMax = max.getZ() + 0.0625 * offset;
      }

      // 3. Calculate the line where the shape intersects the boundary plane
      Vector2D l = new Vector2D(vector.getY(), -vector.getX());
      // The shape origin, mapped to local coordinates, lies on that trace.
      IPoint2D z = trafo.mult(IPoint3D.ZERO).as2D();
      Collection<IPoint2D> cutPolygon = GeometryTool.calcIntersectionPoints(boundaryArea, z.getX(), z.getY(), l.getX(), l.getY());
      if (cutPolygon.isEmpty()) {
        // no 2D-line-polygon-intersections ==> no 3D-plane-polygon-intersection ==> shape not visible
        return null;
      }

      // we need the inverse of trafo...
      Transformation3D inv = trafo.getInverse();
      if (inv == null) {
        // well, we have already used it for transforming points; should never get in here!
        Debug.error("Non-invertable transformation %0!", trafo);
        return null;
      }

      // 4. create a 3D-shape from this prism in the coordinate system of shape and return it
      IPoint2D pred = null;
      GeneralShape result = GeometryTool.createGeneralShape();
      Point3D pt = new Point3D();
      // Points are taken in pairs, each pair being a chord of the boundary along the trace. A quad
      // from zMin to zMax over the chord lies in the shape plane, and inv maps it back into shape
      // coordinates. An odd last point is ignored.
      for (IPoint2D t : cutPolygon) {
        if (pred == null) {
          pred = t;
        } else {
          pt.setFrom(pred, zMin);
          inv.transform(pt);
          result.moveTo(pt);
          pt.setFrom(t, zMin);
          inv.transform(pt);
          result.lineTo(pt);
          pt.setFrom(t, zMax);
          inv.transform(pt);
          result.lineTo(pt);
          pt.setFrom(pred, zMax);
          inv.transform(pt);
          result.lineTo(pt);
          result.closePath();
          pred = null;
        }
      }
      // The result stays empty only if fewer than two points came back.
      if (result.isEmpty()) {
        Debug.error("Clipping of perpendicular plane only returned 1 intersection point!");
        return null;
      }
      // Now calculate the intersection of the shape and this perpendicular plane
      if (shape.isFilled()) {
        Area a1 = new Area(result);
        a1.intersect(GeometryTool.SHAPE_TO_AREA.apply(shape.getFlatShape()));
        return shape.withShape(a1);
      }
      Curve c1 = Curve.fromShape(result);
      Curve c2 = Curve.fromShape(shape.getFlatShape());

      final Curve res = c2.clipTo(c1);
      // The same instance means the curve was not cut.
      if (res == c2) return shape;
      if (res == null) return null;

      return shape.withShape(res);
    }

    // Now we handle the general case that the shape is not perpendicular to the prisms XY-Plane
    // So we have to transform our shape to the local 2D coordinates and intersect in 2D
    Transformation2D trafo2D = new Matrix3X2(
            trafo.getXX(), trafo.getXY(), trafo.getXW(),
            trafo.getYX(), trafo.getYY(), trafo.getYW()).getInverse();

    // A singular xy part would contradict the perpendicular test above. In that case the shape is
    // returned unchanged.
    if (trafo2D == null) {
      Debug.error("Algorithm failure: should not come here!");
      return shape;
    }

    if (shape.isFilled()) {
      Area a1 = new Area(GeometryTool.createGeneralShape(shape.getFlatShape(), trafo));
      // intersect changes a1 in place, so a copy of the unclipped area is kept to detect "nothing
      // removed" via Area.equals.
      Area a2 = (Area) a1.clone();
      a1.intersect(boundaryArea);
      if (a1.isEmpty()) {
        return null;
      }
      if (a2.equals(a1)) return shape;

      return shape.withShape(GeometryTool.createGeneralShape(a1, trafo2D));
    }

    Curve c1 = new Curve(GeometryTool.createGeneralShape(shape.getFlatShape(), trafo));
    Curve res = c1.clipTo(boundaryCurve);
    if (res == c1) return shape;
    // An empty curve counts as removed completely.
    if (res == null || res.isEmpty()) return null;
    final GeneralShape gs = GeometryTool.createGeneralShape(res, trafo2D);
    return shape.withShape(gs);
  }

  @Nullable
  @Override
  public Collection<Ray3D> clipRay(@NotNull IPoint3D origin, @NotNull IVector3D vector, boolean considerOrigin) {
    // Transform origin and vector into local coordinates
    IPoint2D p = inverseOrientation.mult(origin).as2D();
    // The direction is taken from two mapped points so that the translation cancels out.
    IVector2D v = inverseOrientation.mult(origin.plus(vector)).as2D().minus(p);
    // A zero direction reduces the ray to its origin.
    if (v.isZero()) {
      // degenerate case; vector length == 0
      return boundaryCurve.contains(p) ? RAY_UNCLIPPED : null;
    }
    double[] intPars = boundaryCurve.getIntersectionParametersOfInfiniteLine(p, v);
    // Without crossings, the line never enters the bounded boundary.
    if (intPars.length == 0) {
      return null;
    }
    // an interval between two parameters is inside the boundary if its middle point is
    Collection<Ray3D> result = new LinkedList<>();
    double start;
    int i;
    // With considerOrigin, the first interval begins at the first crossing, even if it lies behind
    // the origin. Otherwise it begins at the origin, skipping crossings at or behind it. Example:
    // crossings -2, 1, 3 test [-2, 1] and [1, 3] in the first case, [0, 1] and [1, 3] in the
    // second.
    if (considerOrigin) {
      start = intPars[0];
      i = 1;
    } else {
      for (i = 0; i < intPars.length; i++) {
        if (intPars[i] > 0.0) {
          break;
        }
      }
      if (i == intPars.length) {
        // only negative parameters, origin outside result
        return null;
      }
      start = 0.0;
    }
    // No interval follows the last crossing, because beyond it the line is outside the closed
    // boundary.
    for (; i < intPars.length; i++) {
      final double end = intPars[i];
      if (boundaryCurve.contains(p.plus(v.mult(0.5 * (start + end))))) {
        result.add(new Ray3D(origin.plus(vector.mult(start)), origin.plus(vector.mult(end))));
      }
      start = end;
    }

    return result;
  }

  @NotNull
  @Override
  public Clipping getTransformed(@NotNull Transformation3D transformation) {
    // Instances are immutable, so for the identity transformation this instance is returned.
    return transformation.isIdentity() ? this : new ClippingPrism(this, transformation);
  }

  @NotNull
  public Shape getBoundary2D() {
    return boundary;
  }

  @NotNull
  public Transformation3D getOrientation() {
    return orientation;
  }

  @NotNull
  public Transformation3D getInverseOrientation() {
    return inverseOrientation;
  }

  public boolean isClipToInside() {
    return clipToInside;
  }

  @NotNull
  public FlatShape3D<?> getBoundary3D() {
    return new FlatShape3D<>(boundary, orientation);
  }
}
