package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

import unnamed.Transform3D;
import unnamed.ClipResult;
import unnamed.DrawableShape;
import unnamed.Vector3;
import unnamed.Vec3;
import unnamed.HomogeneousPoint3D;
import unnamed.Path2D;
import unnamed.Point3;
import unnamed.PolylineDrawType;
import unnamed.ClipUtils;
import unnamed.Clip;
import unnamed.Point2;

/**
 * Parallel projection: only the near and far planes clip, so x and y are never tested.
 */
public class FlatPerspectiveModel extends PerspectiveModel
{
  public FlatPerspectiveModel(SpatialPainter parent, Rectangle2D bounds, Transform3D viewTransform,
    double perspectiveAngle)
  {
    super(parent, bounds, viewTransform, perspectiveAngle);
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
  protected boolean clipSegment(Vector3 p0, Vector3 p1)
  {
    // p0 and p1 are changed in place. When false is returned, both are left untouched.
    double dx = p1.x-p0.x;
    double dy = p1.y-p0.y;
    double dz = p1.z-p0.z;

    // paramRange is a field, so it is reset here to keep the range of an earlier line from
    // carrying over.
    paramRange.reset();

    // The near plane is tested as p0.z + startParam, as in clipLine below.
    if (clipParameter(-dz, p0.z+startParam, paramRange) &&
      (!clipEnabled || clipParameter(dz, -p0.z-1., paramRange)))
    {
      // p1 is moved before p0, because the new p1 is computed from the original p0, which the
      // block below then shifts.
      if (paramRange.maxParam < 1.)
      {
        // if the line end ends up outside the viewing volume, move it
        // towards the start point to the intersection with the viewing volume
        p1.x = p0.x+paramRange.maxParam*dx;
        p1.y = p0.y+paramRange.maxParam*dy;
        p1.z = p0.z+paramRange.maxParam*dz;
      }
      if (paramRange.minParam > 0.)
      {
        // if the line start ends up outside the viewing volume, move it
        // towards the end point to the intersection with the viewing volume
        p0.x += paramRange.minParam*dx;
        p0.y += paramRange.minParam*dy;
        p0.z += paramRange.minParam*dz;
      }
      return true;
    }
    return false;
  }


  @Override
  protected ClipOutcome clipLine(HomogeneousPoint3D p0, HomogeneousPoint3D p1, boolean movePoint)
  {
    // As in the superclass, p1 here is the direction vector.
    double dz = p1.z;

    paramRange.setInfinite(movePoint);

    if (clipParameter(-dz, p0.z+startParam, paramRange) &&
      (!clipEnabled || clipParameter(dz, -p0.z-1., paramRange)))
    {
      return clipLineToRange(p0, p1);
    }
    return ClipOutcome.ClippedAway;
  }

  @Override
  protected boolean drawPolygon(List<? extends Point2> pts, Color col, PolylineDrawType drawType)
  {
    // Points from ClippedPath go to the painter without applying the projection first.
    List<Vector3> points = new ClippedPath(this, pts).clip().getVertices();
    // An empty result means nothing is left inside the depth range, and false is returned.
    if (!points.isEmpty())
    {
      delegate.drawPolyline(points, col, Double.NEGATIVE_INFINITY, drawType);
      return true;
    }
    return false;
  }

  @Override
  protected DrawableShape<?> clipPath(DrawableShape<?> s, Transform3D transform)
  {
    ClippedShape clip = new ClippedShape(this, s).normalize();
    // Null means no contour is left after clipping.
    return clip.hasContours() ? clip.createClippedPath(transform) : null;
  }

  @Override
  public ClipResult computeLayout(Clip shape, Transform3D shapeTransform)
  {
    // Invalid shapes are tested before passthrough, so they are clipped away even under a
    // degenerate matrix.
    if (!shape.isValid())
    {
      return ClipUtils.CLIPPED_AWAY;
    }
    if (isPassthrough())
    {
      // a degenerate matrix cannot be used for clipping
      return ClipUtils.UNCLIPPED;
    }
    // The current and shape transforms are combined, so the z tests below run in one space.
    shape = ClipUtils.transform(getCurrentTransform().multiply(shapeTransform), shape);

    // we are in application space now!
    Point3 center = shape.getCenter();
    // Half of the start-to-end vector, taken as the box half-extent; its sign follows the
    // start/end order.
    Vec3 mag = shape.getMax().vectorTo(shape.getMin()).divide(0.5);

    // Example: a center z of -3 and a mag z of 1 give maxZ=-2 and minZ=-4.
    double maxZ = center.getZ()+mag.getZ();

    double minZ = center.getZ()-mag.getZ();
    // INSIDE requires the whole z range to lie beyond the near bound and, if clipEnabled is set,
    // above -1.
    if (-center.getZ()-mag.getZ() >= startParam &&
      (!clipEnabled || minZ >= -1))
    {
      return ClipUtils.UNCLIPPED;
    }
    else if (-center.getZ()+mag.getZ() < startParam &&
      (!clipEnabled || maxZ < -1))
    {
      // CLIPPED_AWAY is returned when even the nearest z fails the near bound and, if clipEnabled
      // is set, the whole range lies below -1. Any mix of the two cases is CLIPPED.
      return ClipUtils.CLIPPED_AWAY;
    }
    else
    {
      return ClipUtils.CLIPPED;
    }
  }

  @Override
  public Object clone()
  {
    return super.clone();
  }
}
