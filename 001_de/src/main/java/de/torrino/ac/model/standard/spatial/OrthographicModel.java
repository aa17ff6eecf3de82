package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

import unnamed.Transform3D;
import unnamed.ClipResult;
import unnamed.DrawableShape;
import unnamed.Vector3;
import unnamed.Face3;
import unnamed.Path2D;
import unnamed.Point3;
import unnamed.PolylineDrawType;
import unnamed.ShapeFactory;
import unnamed.Vector3;

/**
 * Parallel projection: only the near and far planes clip, so x and y are never tested.
 */
public class OrthographicModel extends PerspectiveModel
{
  public OrthographicModel(SpatialPainter parent, Rectangle2D viewBounds, Transform3D viewTransform,
    double perspectiveAngle)
  {
    super(parent, viewBounds, viewTransform, perspectiveAngle);
  }

  /**
   * This method clips the given line and adjusts the start and end points
   * accordingly. This method returns <code>false</code> if the given line
   * was clipped away completely and <code>true</code> if not.
   *
   * @param p0 the start point of the line to be clipped
   * @param p1 the end point of the line to be clipped
   * @return <code>true</code> if the line is not clipped away
   */
  @Override
  protected boolean clipLine(Vector3 p0, Vector3 p1)
  {
    double dx = p1.x-p0.x;
    double dy = p1.y-p0.y;
    double dz = p1.z-p0.z;

    clipInterval.reset();

    // The near plane is tested as p0.z + clipBound, while clipVertices below uses p0.z -
    // clipBound.
    if (clipAgainstPlane(-dz, p0.z+clipBound, clipInterval) &&
      (!limitDepth || clipAgainstPlane(dz, -p0.z-1., clipInterval)))
    {
      if (clipInterval.exit < 1.)
      {
        // if the line end ends up outside the viewing volume, move it
        // towards the start point to the intersection with the viewing volume
        p1.x = p0.x+clipInterval.exit*dx;
        p1.y = p0.y+clipInterval.exit*dy;
        p1.z = p0.z+clipInterval.exit*dz;
      }
      if (clipInterval.enter > 0.)
      {
        // if the line start ends up outside the viewing volume, move it
        // towards the end point to the intersection with the viewing volume
        p0.x += clipInterval.enter*dx;
        p0.y += clipInterval.enter*dy;
        p0.z += clipInterval.enter*dz;
      }
      return true;
    }
    return false;
  }


  @Override
  protected ClipOutcome clipVertices(Face3 p0, Face3 p1, boolean movePoint)
  {
    // As in the superclass, p1 here is the direction vector.
    double dz = p1.z;

    clipInterval.reset(movePoint);

    if (clipAgainstPlane(-dz, p0.z-clipBound, clipInterval) &&
      (!limitDepth || clipAgainstPlane(dz, -p0.z-1., clipInterval)))
    {
      return applyClipInterval(p0, p1);
    }
    return ClipOutcome.ClippedAway;
  }

  @Override
  protected boolean drawPolyline(List<? extends Point3> pts, Color col, PolylineDrawType drawType)
  {
    // Points from ClippedPath go to the painter without applying the projection first.
    List<Vector3> points = new ClippedPath(this, pts).clip().getPoints();
    if (!points.isEmpty())
    {
      painter.drawPolyline(points, col, Double.NEGATIVE_INFINITY, drawType);
      return true;
    }
    return false;
  }

  @Override
  protected DrawableShape<?> clipShape(DrawableShape<?> s, Transform3D transform)
  {
    ClippedShape clip = new ClippedShape(this, s).normalize();
    return clip.isVisible() ? clip.transform(transform) : null;
  }

  @Override
  public ClipResult classifyShape(Path2D shape, Transform3D shapeTransform)
  {
    if (!shape.isValid())
    {
      return ShapeFactory.OUTSIDE;
    }
    if (isDegenerate())
    {
      // a degenerate matrix cannot be used for clipping
      return ShapeFactory.INSIDE;
    }
    shape = ShapeFactory.transform(getModelTransform().multiply(shapeTransform), shape);

    // we are in application space now!
    Point3 center = shape.getCenter();
    // Half of the start-to-end vector, taken as the box half-extent; its sign follows the
    // start/end order.
    Vector3 mag = shape.getEnd().vectorTo(shape.getStart()).divide(0.5);

    double maxZ = center.getZ()+mag.getZ();

    double minZ = center.getZ()-mag.getZ();
    // INSIDE requires the whole z range to lie beyond the near bound and, if limitDepth is set,
    // above -1.
    if (-center.getZ()-mag.getZ() >= clipBound &&
      (!limitDepth || minZ >= -1))
    {
      return ShapeFactory.INSIDE;
    }
    else if (-center.getZ()+mag.getZ() < clipBound &&
      (!limitDepth || maxZ < -1))
    {
      return ShapeFactory.OUTSIDE;
    }
    else
    {
      return ShapeFactory.INTERSECTING;
    }
  }

  @Override
  public Object clone()
  {
    return super.clone();
  }
}
