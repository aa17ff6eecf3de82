/*
 * Variant of ClippedProjection that clips only against x and y in -1..1 and never against a z
 * limit, whatever closed and clipEnabled hold. Polygons and shapes go to FlatPolygonClipper and
 * FlatShapeClipper, segments and lines skip the z tests, and computeLayout judges boxes by x and y
 * alone. The matrices and the canvas mapping are inherited unchanged.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

import unnamed.PolylineDrawType;
import unnamed.Clip;
import unnamed.DrawableShape;
import unnamed.ClipUtils;
import unnamed.ClipResult;
import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.HomogeneousPoint3D;
import unnamed.Transform3D;

/**
 * 3D Flat-projection where z is ignored
 *
 */
public class FlatClippedProjection extends ClippedProjection
{
  public FlatClippedProjection(SpatialPainter painter, Rectangle2D canvasBounds, double zoom, Transform3D transform)
  {
    super(painter, canvasBounds, zoom, transform);
  }

  public FlatClippedProjection(Rectangle2D canvasBounds, double zoom, Transform3D transform)
  {
    super(canvasBounds, zoom, transform);
  }

  /**
   * Same as the inherited clipPath except for the clipper class used.
   */
  @Override
  protected DrawableShape<?> clipPath(DrawableShape<?> shape, Transform3D subTransform)
  {
    FlatShapeClipper sc = new FlatShapeClipper(this, shape).applyClipPlanes();
    return sc.hasContours() ? sc.createClippedPath(subTransform) : null;
  }

  /**
   * Same flow as the inherited drawPolygon; only the polygon clipper class differs.
   */
  @Override
  protected boolean drawPolygon(List<? extends Point2> points, Color color, PolylineDrawType fill)
  {
    // start by clipping against planes
    List<Vector3> clipped = new FlatPolygonClipper(this, points).clipPolygon().getVertices();
    if (!clipped.isEmpty())
    {
      // the transform converts the line points into canvas, ready for drawing
      final Transform3D transform = createClipTransform();

      // points are transformed in place
      for (final Vector3 point : clipped)
        transform.transformInPlace(point);

      delegate.drawPolyline(clipped, color, Double.NEGATIVE_INFINITY, fill);
      return true;
    }

    return false;
  }

  /**
   * Same x and y tests as the inherited clipSegment, with the z tests left out.
   */
  @Override
  protected boolean clipSegment(Vector3 from, Vector3 to)
  {
    double dx = to.x - from.x;
    paramRange.reset();
    if (
      clipParameter(-dx, from.x - 1, paramRange) &&
        clipParameter(dx, -from.x - 1, paramRange))
    {
      double dy = to.y - from.y;
      if (clipParameter(dy, -from.y - 1, paramRange) &&
        clipParameter(-dy, from.y - 1, paramRange))
      {
        // z is still interpolated with x and y, so the cut points stay on the original 3D segment
        // even though z never limits the range.
        double dz = to.z - from.z;
        // to is updated before from, because its new position must be computed from the original
        // from.
        if (paramRange.maxParam < 1)
        {
          to.x = from.x + paramRange.maxParam * dx;
          to.y = from.y + paramRange.maxParam * dy;
          to.z = from.z + paramRange.maxParam * dz;
        }
        if (paramRange.minParam > 0)
        {
          from.x += paramRange.minParam * dx;
          from.y += paramRange.minParam * dy;
          from.z += paramRange.minParam * dz;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * The components of to serve directly as deltas; only x and y narrow the range passed to
   * clipLineToRange.
   */
  @Override
  protected ClipOutcome clipLine(HomogeneousPoint3D from, HomogeneousPoint3D to, boolean clockwise)
  {
    paramRange.setInfinite(clockwise);
    double dx = to.x;
    if (
      clipParameter(-dx, from.x - 1, paramRange) &&
        clipParameter(dx, -from.x - 1, paramRange))
    {
      double dy = to.y;
      if (clipParameter(dy, -from.y - 1, paramRange) &&
        clipParameter(-dy, from.y - 1, paramRange))
      {
        return clipLineToRange(from, to);
      }
    }
    return ClipOutcome.ClippedAway;
  }

  /**
   * A box at any depth counts as unclipped when its x and y fit in -1..1, for example x and y from
   * -0.5 to 0.5 with z at -50.
   */
  @Override
  public ClipResult computeLayout(Clip rect, Transform3D a3)
  {
    if (!rect.isValid())
      return ClipUtils.CLIPPED_AWAY;

    if (isPassthrough())
      return ClipUtils.UNCLIPPED;

    rect = ClipUtils.transform(getCurrentTransform().multiply(a3), rect);

    Point3 minVec = rect.getMin();
    Point3 maxVec = rect.getMax();

    if (maxVec.getX() < -1.0 ||
      minVec.getX() > 1.0 ||
      maxVec.getY() < -1.0 ||
      minVec.getY() > 1.0)
      return ClipUtils.CLIPPED_AWAY;

    if (minVec.getX() >= -1.0 &&
      maxVec.getX() <= 1.0 &&
      minVec.getY() >= -1.0 &&
      maxVec.getY() <= 1.0)
      return ClipUtils.UNCLIPPED;

    return ClipUtils.CLIPPED;
  }

  /**
   * This class adds no fields, so the inherited clone covers its state.
   */
  @Override
  public Object clone()
  {
    return super.clone();
  }
}
