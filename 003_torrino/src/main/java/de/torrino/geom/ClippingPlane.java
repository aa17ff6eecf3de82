package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A clipping plane is a {@link Clipping} plane.<br>
 * The plane is defined by a normal vector and a distance.<br>
 * The part of 3D space which remains after the clipping includes all points
 * within the volume which is not beyond the plane in the direction of the normal vector.
 */
public class ClippingPlane implements de.torrino.geom.Clipping
{
  /**
   * Holds the unit normal and -distance as a homogeneous plane.
   */
  private final HomCoords3D plane;

  public ClippingPlane(@NotNull IPoint3D p, @NotNull IVector3D normal)
  {
    // Normalizing first means the zero check catches a null vector of any length.
    final IVector3D n2 = normal.getNormalized();
    if (n2.isZero())
    {
      throw new IllegalArgumentException("Null vector not allowed for normal!");
    }
    // The distance is chosen so that the plane passes through p. For example p=(0,0,5) and normal
    // (0,0,2) give unit normal (0,0,1), distance 5 and w=-5.
    final double distance = new Vector3D(p).mult(n2);
    plane = new HomCoords3D(n2, -distance);
  }

  public ClippingPlane(double distance, @NotNull IVector3D normal)
  {
    final IVector3D n2 = normal.getNormalized();
    if (n2.isZero())
    {
      throw new IllegalArgumentException("Null vector not allowed for normal!");
    }
    plane = new HomCoords3D(n2, -distance);
  }

  /**
   * @return the normal vector of the clipping plane. This vector is always normalized.
   */
  @NotNull
  public Vector3D getNormal()
  {
    return plane.toVector();
  }

  /**
   * @return the distance of the clipping plane.
   */
  public double getDistance()
  {
    return -plane.getW();
  }

  /**
   * @return the clipping plane after the specified {@link Transformation3D} has been
   * applied to it.
   */
  @NotNull
  public ClippingPlane getTransformed(@NotNull Transformation3D transformation)
  {
    if (transformation.isIdentity())
    {
      // Returns this same instance, not a copy.
      return this;
    }

    final Transformation3D inverse = transformation.getInverse();
    if (inverse == null)
    {
      throw new IllegalArgumentException("Transformation is not invertable!");
    }

    // The plane is transformed by the transposed inverse, so a transformed point keeps its side.
    // For example a shift by (0,0,2) turns normal (0,0,1) and distance 5 into distance 7.
    final HomCoords3D newPlane = inverse.getTransposed().mult(plane);
    final Vector3D newNormal = newPlane.toVector();
    return new ClippingPlane(-newPlane.getW() / newNormal.length(), newNormal);
  }

  /**
   * Parameter range along a segment, from 0 at its start to 1 at its end. The clip methods only
   * ever narrow it, so it must be reset before each new segment.
   */
  static class Param
  {
    double tStart;
    double tEnd;
    public Param()
    {
      reset();
    }

    void reset()
    {
      tStart = 0;
      tEnd = 1;
    }

    boolean isUnchanged()
    {
      // Exact comparison: only a range that was never touched counts as unchanged.
      return tStart == 0 && tEnd == 1;
    }
  }


  boolean clip(@NotNull IPoint3D p1, @NotNull IPoint3D p2, @NotNull Param p)
  {
    return clip(new Vector3D(p1), new Vector3D(p2), p);
  }

  /**
   * Clips the line between <code>p1</code> and <code>p2</code>. The tStart and tEnd parameters are
   * modified if clipping modified the clip parameter range.
   *
   * @param p1 the start point of the linear piece to clip.
   * @param p2 the end point of the linear piece to clip.
   * @param p  a parameter marker, that is used to store and return the parameters tStart and tEnd.
   *           The returned values can be combined with the intial <code>p1</code> and <code>p2</code> parameters
   *           to determine the new start and end points of the linear piece.
   * @return <code>true</code> if a part of the line remains, <code>false</code> if it is clipped away completely.
   */
  boolean clip(@NotNull IVector3D p1, @NotNull IVector3D p2, @NotNull Param p)
  {
    final Vector3D normal = getNormal();

    final double distance = plane.getW();

    // signed distances of the points relative to the cutting plane
    // non-positive numbers: inside
    // positive numbers    : outside
    final double a1 = p1.mult(normal) + distance;
    final double a2 = p2.mult(normal) + distance;


    if (a1 <= 0)
    {
      if (a2 <= 0)
      {
        // Both are inside -> no clipping necessary
        return true;
      }

      // ts is the line parameter of the intersection
      final double ts = a1/(a1-a2);
      if (ts <= p.tStart)
      {
        // the resulting ts is outside the tStart-tEnd range -> nothing remains
        return false;
      }
      else
      if (ts < p.tEnd)
      {
        // the resulting ts is inside the tStart-tEnd -> shorten it
        p.tEnd = ts;
      }
      return true;
    }

    // a₁ is positive...

    if (a2 < 0)
    {
      // a₂ is negative - while a₁ is not -> skip line from 0..ts
      final double ts = a1/(a1-a2);
      if (ts >= p.tEnd)
      {
        // the resulting ts is outside the tStart-tEnd range -> nothing remains
        return false;
      }
      else
      if (ts > p.tStart)
      {
        p.tStart = ts;
      }
      return true;
    }

    // a₁ is positive and a₂ is not negative...
    // -> skip line completely
    return false;
  }

  /**
   * The bounds are treated as a sphere given by center and radius. Invalid bounds count as clipped
   * away.
   */
  @NotNull
  public GeometryTool.ClipType getClipType(@NotNull Bounds3D bounds)
  {
    if (!bounds.isValid())
    {
      return GeometryTool.CLIPPED_AWAY;
    }
    final double d = new Vector3D(bounds.getCenter()).mult(getNormal()) + plane.getW();
    final double radius = bounds.getRadius();
    // The whole sphere lies on the inner side of the plane.
    if (d <= -radius)
    {
      return GeometryTool.UNCLIPPED;
    }
    else
    if (d > radius)
    {
      return GeometryTool.CLIPPED_AWAY;
    }
    return GeometryTool.CLIPPED;
  }

  public boolean isInside(@NotNull IPoint3D p)
  {
    return TrafoUtil.dotProduct(plane, TrafoUtil.as4D(p)) <= 0;
  }

  @NotNull
  public GeometryTool.ClipType getClipType(@NotNull Bounds3D bounds, @NotNull Transformation3D transformation)
  {
    if (!bounds.isValid())
    {
      return GeometryTool.ClipType.ClippedAway;
    }

    // The bounds are transformed first and then tested against the untransformed plane.
    final Bounds3D transformedBounds = TrafoUtil.createTransformedBounds(transformation, bounds);
    return getClipType(transformedBounds);
  }

  private static IPoint3D getParametricPoint(@NotNull IPoint3D start, @NotNull IPoint3D end, double param)
  {
    // Parameters 0 and 1 return the given instances, so the endpoints carry no rounding error.
    if (param == 0)
    {
      return start;
    }
    else if (param == 1)
    {
      return end;
    }
    else
    {
      double vx = end.getX() - start.getX();
      double vy = end.getY() - start.getY();
      double vz = end.getZ() - start.getZ();
      return new ImmutablePoint3D(start.getX() + vx * param, start.getY() + vy * param, start.getZ() + vz * param);
    }
  }

  @Nullable
  public Collection<Line3D> clipLine(@NotNull IPoint3D p1, @NotNull IPoint3D p2)
  {
    Param p = new Param();
    if (!clip(p1, p2, p))
    {
      return null;
    }
    // An untouched range returns the shared marker, which callers compare by identity.
    if (p.isUnchanged())
    {
      return LINE_UNCLIPPED;
    }
    else
    {
      // The new start and end points of the linear piece we found

      final double vx = p2.getX()-p1.getX();
      final double vy = p2.getY()-p1.getY();
      final double vz = p2.getZ()-p1.getZ();

      // Only moved endpoints are recomputed. For example p1=(0,0,0), p2=(10,0,0) and tStart=0.25
      // give (2.5,0,0).
      IPoint3D rp1 = (p.tStart > 0) ? new ImmutablePoint3D(
          p1.getX() + vx* p.tStart,
          p1.getY() + vy* p.tStart,
          p1.getZ() + vz* p.tStart
      ) : p1;
      IPoint3D rp2 = (p.tEnd < 1) ? new ImmutablePoint3D(
          p1.getX() + vx* p.tEnd,
          p1.getY() + vy* p.tEnd,
          p1.getZ() + vz* p.tEnd
      ) : p2;
      return Types.asList(new Line3D(rp1, rp2));
    }
  }

  @Nullable
  public Collection<Ray3D> clipRay(@NotNull IPoint3D p, @NotNull IVector3D d, boolean bothRayParts)
  {
    final Vector3D normal = getNormal();
    final double distance = plane.getW();

    final IVector3D r = new Vector3D(p);

    final IVector3D a = d.cross(r).cross(normal).minus(d.mult(distance));
    final double b = d.mult(normal);
    // Exact test, so only a direction exactly parallel to the plane takes this branch.
    if (b == 0)
    {
      // the ray is parallel to the plane - check if p is inside
      if (isInside(p))
      {
        // The whole ray is inside - just return it unclipped
        return RAY_UNCLIPPED;
      }
      else
      {
        // The whole ray is outside -> clipped away completely
        return null;
      }
    }
    // Then, we have a real ray-plane intersection point
    final IPoint3D x = new Point3D(a.getX()/b, a.getY()/b, a.getZ()/b);
    // Compute the parametric component
    final double t = x.minus(p).mult(d);
    if (t == 0)
    {
      // no part of the ray remains
      return null;
    }

    if (t < 0)
    {
      // the intersection point lies behind the start point of the ray
      if (bothRayParts)
      {
        final Ray3D reverseRay = new Ray3D(x, d, false);
        return Collections.singleton(reverseRay);
      }
      return isInside(p) ? RAY_UNCLIPPED : null;
    }
    // the intersection point lies in front of the start point of the ray
    if (bothRayParts)
    {
      final Ray3D reverseRay = new Ray3D(x, d.mult(-1), false);
      return Collections.singleton(reverseRay);
    }
    // only return the inside part, from the start point to x or from x on
    return Collections.singleton(isInside(p) ? new Ray3D(p, x) : new Ray3D(x, d, false));
  }

  @Nullable
  public Collection<Polyline3D<?>> clipPolyline(@NotNull Polyline3D<?> polyline)
  {
    // An empty polyline counts as clipped away.
    if (polyline.isEmpty())
    {
      return null;
    }

    final int size = polyline.size();
    // For a closed polyline of at least three points whose last point differs from its first, the
    // closing edge is handled first by starting from the last point. Otherwise the first point
    // only serves as the start of the first edge.
    @Nullable IPoint3D first = polyline.isClosed() && size >= 3 && !TrafoUtil.equals(polyline.get(0), polyline.get(size-1)) ? polyline.get(size-1) : null;
    // Holds whether the previous point was inside, not whether it was outside.
    boolean outer = first != null && isInside(first);

    Param param = null;

    LinkedList<Polyline3D<?>> result = null;

    int pointIndex = 0;


    IPoint3D previousPolylineCoord = null;
    boolean firstInside = false;
    for (final IPoint3D polylineCoord : polyline)
    {
      final boolean inner = isInside(polylineCoord);
      if (previousPolylineCoord == null)
      {
        previousPolylineCoord = polylineCoord;
        firstInside = inner;
      }

      if (first != null)
      {
        // we have to check for clipping!

        if (inner ^ outer)
        {
          // so we really have to clip...
          if (result == null)
          {
            // create result and currentPolyline objects
            result = new LinkedList<Polyline3D<?>>();
            param = new Param();

            // The polyline so far was inside, so its points with index below pointIndex start the
            // first result piece.
            if (outer)
            {
              final ListPolyline3D currentPolyline = new ListPolyline3D();
              result.add(currentPolyline);
              // we have to transfer all the accumulated points to the list

              int i = 0;
              for (IPoint3D orgCoord : polyline)
              {
                if (i++ == pointIndex)
                {
                  break;
                }
                currentPolyline.add(orgCoord);
              }
            }
          }

          // we have to clip the line
          param.reset();
          // The return value is not needed here, because the edge is known to cross the plane.
          clip(first, polylineCoord, param);

          if (outer)
          {
            // we have to end here
            if (param.tEnd > 0)
            {
              ((ListPolyline3D) result.getLast()).add(getParametricPoint(first, polylineCoord, param.tEnd));
            }
          }
          else
          {
            result.add(new ListPolyline3D());
            if (param.tStart < 1)
            {
              ((ListPolyline3D) result.getLast()).add(getParametricPoint(first, polylineCoord, param.tStart));
            }
          }
        }
        if (inner)
        {
          if (result != null)
          {
            // normal inner point -> just add it
            ((ListPolyline3D) result.getLast()).add(polylineCoord);
          }
        }
      }

      first = polylineCoord;
      outer = inner;
      ++pointIndex;
    }

    // No edge crossed the plane. The last point then tells whether the whole polyline is inside or
    // outside.
    if (result == null)
    {
      return outer ? POLYLINE_UNCLIPPED : null;
    }
    return result;
  }

  @Nullable
  public FlatShape3D<?> clipShape(@NotNull FlatShape3D<?> shape)
  {
    // A cheap test on the approximate bounds avoids building areas when the answer is clear.
    switch(getClipType(shape.getApproximateBounds()))
    {
      case Unclipped:
        return shape;
      case ClippedAway:
        return null;
    }

    // no way around clipping...
    final Transformation3D toShapeSpace = shape.getTransformation().getInverse();
    if (toShapeSpace == null)
    {
      throw new InternalError("Uninvertable shape transformation!");
    }
    final ClippingPlane shapeSpaceClip = getTransformed(new Matrix4X3(toShapeSpace));

    final Bounds3D bounds = GeometryTool.getBounds3D(shape.getFlatShape());
    if (!bounds.isValid())
    {
      return null;
    }
    final IPoint3D min = bounds.getMinimalCorner();
    final IPoint3D max = bounds.getMaximalCorner();
    final double z = min.getZ();
    // A closed rectangle spanning the flat shape's bounds, at the height of the minimal corner.
    ListPolyline3D boundsPolyline = new ListPolyline3D(4, true);
    boundsPolyline.add(min);
    boundsPolyline.add(new ImmutablePoint3D(max.getX(), min.getY(), z));
    boundsPolyline.add(max);
    boundsPolyline.add(new ImmutablePoint3D(min.getX(), max.getY(), z));

    Collection<Polyline3D<?>> clippingResult = shapeSpaceClip.clipPolyline(boundsPolyline);
    if (clippingResult == null)
    {
      return null;
    }
    if (clippingResult == POLYLINE_UNCLIPPED)
    {
      return shape;
    }

    // intersect the shape with the clipped bounds polygon
    PolygonShape clippingPolygon = GeometryTool.createPolygon2D(Types.get(clippingResult, 0));
    Area clippingArea = new Area(clippingPolygon);
    Area shapeArea = new Area(shape.getFlatShape());
    shapeArea.intersect(clippingArea);
    return new FlatShape3D<>(GeometryTool.toGeneralShape(shapeArea), shape.getTransformation(), shape.isFilled());
  }




  private static final Point3D[] NO_POINTS = new Point3D[0];

  /**
   * Each plane clips the whole vertex list in turn. Only the first numberVertices points are used.
   */
  @NotNull
  public static IPoint3D [] clipPolygon(@NotNull Collection<ClippingPlane> planes, @NotNull IPoint3D [] points, int numberVertices)
  {
    if (numberVertices == 0)
    {
      return NO_POINTS;
    }

    final Param p = new Param();

    final List<IVector3D> temp = new ArrayList<IVector3D>(numberVertices);
    for (int i=0; i<numberVertices; ++i)
    {
      temp.add(new ImmutableVector3D(points[i]));
    }

    final List<IVector3D> tempResult = new LinkedList<IVector3D>();
    boolean result_changed = false;
    for (final ClippingPlane clip : planes)
    {
      // each edge runs from the previous vertex to the current one
      IVector3D first = temp.get(temp.size() - 1);
      for (IVector3D current : temp)
      {
        // Reset for every edge, because clip only narrows the range.
        p.reset();
        if (clip.clip(first, current, p))
        {
          if (p.tStart > 0)
          {
            tempResult.add(first.plus(current.minus(first).mult(p.tStart)));
            result_changed = true;
          }
          if (p.tEnd < 1)
          {
            tempResult.add(first.plus(current.minus(first).mult(p.tEnd)));
            result_changed = true;
          }
          else
          {
            tempResult.add(current);
          }
        }
        else
        {
          result_changed = true;
        }
        first = current;
      }
      temp.clear();
      temp.addAll(tempResult);
      // Once one plane removes everything, the later planes do not need to be applied.
      if (temp.isEmpty())
      {
        return NO_POINTS;
      }
      tempResult.clear();
    }

    IPoint3D[] result = new IPoint3D[temp.size()];

    // If no plane changed anything, the caller gets copies of the original point references rather
    // than new points.
    if (result_changed)
    {
      int i = 0;
      for (IVector3D vector3D : temp)
      {
        result[i++] = new Point3D(vector3D);
      }
    }
    else
    {
      // Result is untouched and - hence - still complete
      // so copy the original points
      System.arraycopy(points, 0, result, 0, numberVertices);
    }
    return result;
  }

  @NotNull
  public static List<List<IPoint3D>> clipShapes(@NotNull Iterable<ClippingPlane> planes, @NotNull PolygonShape [] shapes, @NotNull Transformation3D transformation)
  {
    // we convert the shapes into real vectors
    List<List<IVector3D>> convertedShapes = new ArrayList<List<IVector3D>>(shapes.length);

    // Copy all shape vertices into a convenient internal data structure
    // transforming any vertex
    for (final PolygonShape polygon : shapes)
    {
      final List<IVector3D> list = new ArrayList<IVector3D>(polygon.getNumberVertices());
      for (int i = 0; i < polygon.getNumberVertices(); i++)
      {
        // The 2D vertices are lifted into 3D by the given transformation before any clipping.
        list.add(new ImmutableVector3D(transformation.mult(new Point2D(polygon.getVertex(i)))));
      }
      convertedShapes.add(list);
    }

    final Param p = new Param();

    final List<ClipResult> clipResults = new LinkedList<ClipResult>();
    for (final ClippingPlane clip : planes)
    {
      clipResults.clear();
      for (final Iterator<List<IVector3D>> previous_iterator = convertedShapes.iterator(); previous_iterator.hasNext(); )
      {
        final List<IVector3D> pointList = previous_iterator.next();
        boolean crossedPlane = false;
        final int oldSize = clipResults.size();


        if (!pointList.isEmpty())
        {
          // Starting with the last vertex makes the closing edge the first edge to be processed.
          int prevIndex = pointList.size() - 1;
          IVector3D first = pointList.get(prevIndex);
          for (IVector3D current : pointList)
          {
            p.reset();
            if (clip.clip(first, current, p))
            {
              if (p.tStart > 0)
              {
                // The param is the vertex index plus the edge parameter, which gives a position
                // along the outline. For example t=0.5 on the edge starting at vertex 3 gives 3.5.
                clipResults.add(new ClipResult(pointList, prevIndex + p.tStart, true, first.plus(current.minus(first).mult(p.tStart))));
              }
              else if (p.tEnd < 1)
              {
                clipResults.add(new ClipResult(pointList, prevIndex + p.tEnd, false, first.plus(current.minus(first).mult(p.tEnd))));
              }
            }
            else
            {
              crossedPlane = true;
            }
            first = current;
            prevIndex = (prevIndex + 1) % pointList.size();
          }
        }
        // Some edge vanished and no crossing point was found, so the polygon is dropped.
        if (crossedPlane && (clipResults.size() == oldSize))
        {
          // the current polygon was cut with the active plane
          // completely -> it's now totally clipped-away
          previous_iterator.remove();
        }
      }

      if (!clipResults.isEmpty())
      {
        // The clip iteration actually clipped something
        // construct the new "patched" polygon
        convertedShapes = createCombination(convertedShapes, clipResults);
      }
    }

    List<List<IPoint3D>> result = new ArrayList<List<IPoint3D>>(convertedShapes.size());
    for (final List<IVector3D> vector3Ds : convertedShapes)
    {
      final ArrayList<IPoint3D> p3_list = new ArrayList<IPoint3D>(vector3Ds.size());
      result.add(p3_list);
      for (IVector3D v : vector3Ds)
      {
        p3_list.add(new ImmutablePoint3D(v));
      }
    }
    return result;
  }

  @NotNull
  protected static List<List<IVector3D>> createCombination(@NotNull List<List<IVector3D>> previous_iterator, @NotNull List<ClipResult> results)
  {
    if (results.isEmpty())
    {
      // The old polygon is not clipped at all -> return it
      return previous_iterator;
    }

    // Clip points are sorted by coordinate, x first, then y, then z.
    final List<ClipResult> nextClipping = new ArrayList<ClipResult>(results);
    final List<List<IVector3D>> resultPolygons = new LinkedList<List<IVector3D>>();

    Collections.sort(nextClipping);

    List<IVector3D> currentPolygon = new LinkedList<IVector3D>();
    ClipResult currentClip = nextClipping.remove(0);
    while(!nextClipping.isEmpty())
    {
      // This removes the polygon being cut from the list passed in, which is modified in place.
      previous_iterator.remove(currentClip.line);
      currentPolygon.add(currentClip.point);

      // search for best fitting eligible neighbour
      double bestLength = Double.MAX_VALUE;
      int bestIndex = -1;
      ClipResult nextClip = null;
      {
        int index = 0;
        for (ClipResult candidate : nextClipping)
        {
          // Partners must lie on the same vertex list instance, compared by identity, and have the
          // opposite direction.
          if (candidate.line == currentClip.line)
          {
            if (candidate.forward ^ currentClip.forward)
            {
              double length = currentClip.forward ? candidate.param - currentClip.param : currentClip.param - candidate.param;
              // Wraps around the outline. For example with size 4, going from 3.5 to 1.2 gives
              // -2.3 + 4 = 1.7.
              if (length < 0)
              {
                length += candidate.line.size();
              }
              if (length < bestLength)
              {
                bestLength = length;
                bestIndex = index;
                nextClip = candidate;
              }
            }
          }
          ++index;
        }
      }

      if (nextClip == null)
      {
        // Every clip point is expected to have a partner on its polygon.
        throw new InternalError("Algorithm failure!");
      }

      int numberPoints = currentClip.line.size();
      if (currentClip.forward)
      {
        // Walks the kept vertices forward, wrapping at the end of the list, from the first vertex
        // after this point up to the partner's edge.
        int p = (int)Math.ceil(currentClip.param) % numberPoints;
        int q = (int)Math.floor(nextClip.param);
        while(p != q)
        {
          currentPolygon.add(currentClip.line.get(p));
          p = (p+1) % numberPoints;
        }
        currentPolygon.add(currentClip.line.get(q));
        currentPolygon.add(nextClip.point);
      }
      else
      {
        // Walks backwards, inserting each vertex at a fixed index so that they end up in forward
        // order.
        int p = (int)Math.floor(currentClip.param);
        int q = (int)Math.ceil(nextClip.param) % numberPoints;
        final int index = currentPolygon.size() - 1;
        while(p != q)
        {
          currentPolygon.add(index, currentClip.line.get(p));
          p = (p+numberPoints-1) % numberPoints;
        }
        currentPolygon.add(index, currentClip.line.get(q));
        currentPolygon.add(index, nextClip.point);
      }

      if ((bestIndex & 1) == 0)
      {
        // just proccessed the segment between nextClip and a different currentClip
        if (bestIndex == 0)
        {
          // the start clip is the next one...
          // -> this completes the polygon -> add it to the result list
          resultPolygons.add(currentPolygon);
          currentPolygon = new LinkedList<IVector3D>();

          nextClipping.remove(0);
          if (!nextClipping.isEmpty())
          {
            currentClip = nextClipping.remove(0);
          }
          continue;
        }

        // the next clip is a clip on the same line as nextClip
        nextClipping.remove(bestIndex);
        currentClip = nextClipping.remove(bestIndex - 1);
      }
      else
      {
        // we have a closing clip event -> simply remove the associated
        // clip event from the nextClipping queue
        currentClip = nextClipping.remove(bestIndex + 1);
        nextClipping.remove(bestIndex);
      }
    }
    // Polygons that were never cut are added unchanged.
    resultPolygons.addAll(previous_iterator);
    return resultPolygons;
  }

  protected static class ClipResult implements Comparable<ClipResult>
  {
    /**
     * The vertex list the point was found on; it is compared by identity.
     */
    final List<IVector3D> line;
    final double param;
    /**
     * True when the kept part of the edge starts at this point, false when it ends here.
     */
    final boolean forward;
    final IVector3D point;

    protected ClipResult(List<IVector3D> line, double param, boolean forward, IVector3D point)
    {
      this.line = line;
      this.param = param;
      this.forward = forward;
      this.point = point;
    }

    /**
     * Orders only by point coordinates. Two results at the same point compare as equal even when
     * their other fields differ.
     */
    public int compareTo(@NotNull ClipResult o)
    {
      int result = Double.compare(point.getX(), o.point.getX());
      if (result == 0)
      {
        result = Double.compare(point.getY(), o.point.getY());
        if (result == 0)
        {
          result = Double.compare(point.getZ(), o.point.getZ());
        }
      }
      return result;
    }

  }

}
