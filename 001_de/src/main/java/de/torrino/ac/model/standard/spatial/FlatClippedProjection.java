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
import unnamed.Point3;
import unnamed.Face3;
import unnamed.Transform3D;

/**
 * 3D Flat-projection where z is ignored
 *
 */
public class FlatClippedProjection extends ClippedProjection
{
  public FlatClippedProjection(SpatialPainter painter, Rectangle2D canvasBounds, double zoom, Transform3D transform)
  {
    // This flat variant tests x and y only; z is carried through interpolation but never limits
    // what is drawn.
    super(painter, canvasBounds, zoom, transform);
  }

  public FlatClippedProjection(Rectangle2D canvasBounds, double zoom, Transform3D transform)
  {
    super(canvasBounds, zoom, transform);
  }

  @Override
  protected DrawableShape<?> clipShape(DrawableShape<?> shape, Transform3D subTransform)
  {
    // The flat shape clipper is used so that shapes match the x and y only clipping of lines and
    // polygons.
    FlatShapeClipper sc = new FlatShapeClipper(this, shape).applyClipPlanes();
    return sc.isVisible() ? sc.transformed(subTransform) : null;
  }

  @Override
  protected boolean drawPolygon(List<? extends Point3> points, Color color, PolylineDrawType fill)
  {
    // start by clipping against planes
    List<Vector3> clipped = new FlatPolygonClipper(this, points).clipPolygon().getPoints();
    if (!clipped.isEmpty())
    {
      // the transform converts the line points into canvas, ready for drawing
      final Transform3D transform = getTransform();

      // points are transformed in place
      for (final Vector3 point : clipped)
        transform.transformInPlace(point);

      painter.drawPolyline(clipped, color, Double.NEGATIVE_INFINITY, fill);
      return true;
    }

    return false;
  }

  @Override
  protected boolean clipLine(Vector3 from, Vector3 to)
  {
    double dx = to.x - from.x;
    interval.reset();
    if (
      clipTest(-dx, from.x - 1, interval) &&
        clipTest(dx, -from.x - 1, interval))
    {
      double dy = to.y - from.y;
      if (clipTest(dy, -from.y - 1, interval) &&
        clipTest(-dy, from.y - 1, interval))
      {
        double dz = to.z - from.z;
        // z is interpolated with x and y, so the clipped end points keep a depth on the same line
        // even though z is not tested.
        if (interval.exit < 1)
        {
          to.x = from.x + interval.exit * dx;
          to.y = from.y + interval.exit * dy;
          to.z = from.z + interval.exit * dz;
        }
        if (interval.enter > 0)
        {
          from.x += interval.enter * dx;
          from.y += interval.enter * dy;
          from.z += interval.enter * dz;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected ClipOutcome clipProjectedLine(Face3 from, Face3 to, boolean clockwise)
  {
    interval.reset(clockwise);
    double dx = to.x;
    if (
      clipTest(-dx, from.x - 1, interval) &&
        clipTest(dx, -from.x - 1, interval))
    {
      double dy = to.y;
      if (clipTest(dy, -from.y - 1, interval) &&
        clipTest(-dy, from.y - 1, interval))
      {
        return clipProjectedLine(from, to);
      }
    }
    return ClipOutcome.ClippedAway;
  }

  @Override
  public ClipResult getClipState(Clip rect, Transform3D a3)
  {
    if (!rect.hasPoints())
      return ClipUtils.CLIPPED_AWAY;

    if (isUnbounded())
      return ClipUtils.UNCLIPPED;

    rect = ClipUtils.transform(getProjection().multiply(a3), rect);

    Point3 minVec = rect.getFirst();
    Point3 maxVec = rect.getSecond();

    // Depth is left out here, so a box at any z counts by its x and y extent only.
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

  @Override
  public Object clone()
  {
    return super.clone();
  }
}
