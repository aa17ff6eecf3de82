package de.torrino.ac.model.standard.spatial;

import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.AffineTransform3D;
import unnamed.Transform3D;
import unnamed.ClipResult;
import unnamed.ClosableShape;
import unnamed.DrawableShape;
import unnamed.Vector3;
import unnamed.HomogeneousPoint3D;
import unnamed.PathUtils;
import unnamed.Path2D;
import unnamed.Point3;
import unnamed.PolylineDrawType;
import unnamed.ClipUtils;
import unnamed.Clip;
import unnamed.Point2;
import unnamed.Transforms;

/**
 * Camera that projects through a perspective frustum whose side planes are x = ±z and y = ±z, with
 * the near plane at startParam and, when clipEnabled is set, the far plane at z = -1.
 */
public class PerspectiveModel extends Camera
{
  /** a constant for the default perspective angle (=45&deg;) */
  public static final double DEFAULT_ANGLE = Math.toRadians(45.);

  
  /** the perspective angle */
  private double angle = DEFAULT_ANGLE;
  /** the projection matrix */
  private AffineTransform3D projection = new AffineTransform3D();

  /**
   * The projection matrix is built at once from the given angle, so bounds must have a
   * non-zero width before this runs.
   */
  public PerspectiveModel(SpatialPainter painter, Rectangle2D bounds, Transform3D viewTransform,
    double perspectiveAngle)
  {
    super(painter, bounds, viewTransform);
    this.angle = perspectiveAngle;
    updateParameters();
  }

  public PerspectiveModel(Rectangle2D bounds, Transform3D viewTransform, double perspectiveAngle)
  {
    super(bounds, viewTransform);
    this.angle = perspectiveAngle;
    updateParameters();
  }

  /**
   * Copies the angle and projection for another painter, then rebuilds the projection so it
   * follows the copied camera state.
   */
  private PerspectiveModel(PerspectiveModel model, SpatialPainter painter)
  {
    super(model, painter);
    angle = model.angle;
    // Copied and not shared, because updateProjection replaces the field and later changes to
    // either model must not reach the other.
    projection = new AffineTransform3D(model.projection);
    updateParameters();
  }

  @Override
  protected Transform3D createClipTransform()
  {
    return projection;
  }

  @Override
  protected void updateParameters()
  {
    super.updateParameters();

    // create the projection matrix
    double aspect = bounds.getHeight() / bounds.getWidth();
    // Takes the tangent of half the complement of the angle, which is the cotangent of half the
    // angle; for the default 45 degrees this is about 2.414.
    double nTan = Math.tan((Math.PI - angle) * 0.5);
    double nDist = getOffset();
    // The depth span between the far and near distances; it must not be zero, or vbr and vbc turn
    // into infinities.
    double vDist = getLength() - nDist;
    // Example: with near 1 and far 3, vbr = 4/2 = 2 and vbc = 2*3*1/2 = 3.
    double vbr = (getLength() + nDist) / vDist;
    double vbc = (2. * getLength() * nDist) / vDist;

    // The y scale carries the height/width ratio, so a 200x100 viewport scales y by half of scale.
    double yScale = widthFactor*aspect;
    if (getTwoSided())
    {
      yScale = -yScale;
    }
    projection = new AffineTransform3D(
      widthFactor, 0, 0, 0,
      0, yScale, 0, 0,
      0, 0, vbr, vbc,
      0, 0, -1, 0);
    // translate by the top-left corner of the viewport and half the viewport dimension
    projection.multiplyInPlace(Transforms.translation3D(
      bounds.getX() + 0.5 * bounds.getWidth(),
      bounds.getY() + 0.5 * bounds.getHeight(), 0));

    // create the view transform
    Transform3D viewTransform = getAxisTransform().inverse();
    // The scale step maps the frustum so its side planes become x = ±z and y = ±z, and the far
    // plane z = -1 (near plane at startParam = -offset / length), which is what the clipping code
    // tests against.
    double fDist = getLength();
    resetTransform(Transforms.scale3D(nTan / fDist, nTan / (aspect*fDist), 1. / fDist)
      .multiply(new AffineTransform3D(viewTransform)).multiply(Transforms.inverseTranslation3D(origin)).multiply(super.transform));

    // The view transform is set before the debug trace so the trace shows the new value.
    Debug.trace(getTransform());
  }
  
  // clip the line against the planes of the viewing volume
  @Override
  protected boolean clipSegment(Vector3 p0, Vector3 p1)
  {
    double dx = p1.x-p0.x;
    double dz = p1.z-p0.z;

    paramRange.reset();

    // Each call passes the edge direction and the start distance for one plane: here x = -z, then
    // x = z.
    if (clipParameter(-dx-dz, p0.x+p0.z, paramRange) && clipParameter(dx-dz, -p0.x+p0.z, paramRange))
    {
      double dy = p1.y-p0.y;
      // The far plane is tested only when clipEnabled is set, and the near plane always at
      // startParam.
      if (clipParameter(dy-dz, -p0.y+p0.z, paramRange) && clipParameter(-dy-dz, p0.y+p0.z, paramRange) &&
        clipParameter(-dz, p0.z-startParam, paramRange) &&
        (!clipEnabled || clipParameter(dz, -p0.z-1., paramRange)))
      {
        // The end point is moved first, because the start update below changes p0, which the
        // end-point formula still reads.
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
    }
    return false;
  }

  @Override
  protected ClipOutcome clipLine(HomogeneousPoint3D p0, HomogeneousPoint3D p1, boolean movePoint)
  {
    double dx = p1.x;
    double dz = p1.z;

    paramRange.setInfinite(movePoint);

    if (clipParameter(-dx-dz, p0.x+p0.z, paramRange) && clipParameter(dx-dz, -p0.x+p0.z, paramRange))
    {
      double dy = p1.y;
      if (clipParameter(dy-dz, -p0.y+p0.z, paramRange) && clipParameter(-dy-dz, p0.y+p0.z, paramRange) &&
        clipParameter(-dz, p0.z-startParam, paramRange) &&
        (!clipEnabled || clipParameter(dz, -p0.z-1., paramRange)))
      {
        return clipLineToRange(p0, p1);
      }
    }
    return ClipOutcome.ClippedAway;
  }

  @Override
  protected boolean drawPolygon(List<? extends Point2> pts, Color col, PolylineDrawType drawType)
  {
    // Points are clipped in view space, then projected one by one; the painter gets only points
    // that are already in screen space.
    List<Vector3> points = new PolylineClipper(this, pts).clipToBounds().getVertices();
    if (!points.isEmpty())
    {
      Transform3D projection = createClipTransform();
      for (Vector3 p : points)
      {
        projection.transformInPlace(p);
      }
      // Passes negative infinity as the width argument to the delegate.
      delegate.drawPolyline(points, col, Double.NEGATIVE_INFINITY, drawType);
      return true;
    }
    return false;
  }
  
  @Override
  protected boolean acceptShape(DrawableShape<?> dshapeC, Color col, double lineWidth)
  {
    // When the transform is degenerate the shape is not clipped at all and is drawn directly.
    if (isPassthrough())
    {
      // a degenerate matrix cannot be used for clipping, so draw directly
      delegate.drawShape(dshapeC.transformed(getTransform()), col, lineWidth);
      return true;
    }
    // Only the transformed bounding box of the shape is classified, not its outline, so Clipped
    // can mean just that the box crosses a plane.
    ClipResult shapeClip = computeLayout(ClipUtils.fromRectangle(dshapeC.getShape().getBounds2D()),
      dshapeC.getTransform());
    switch (shapeClip)
    {
      case Unclipped:
      {
        delegate.drawShape(dshapeC.transformed(getTransform()), col, lineWidth);
        return true;
      }
      
      case Clipped:
      {
        if (dshapeC.isSimple())
        {
          // If clipping a simple shape leaves nothing visible, the switch falls through to return
          // false.
          if (drawClipped(dshapeC, col))
            return true;
        }
        else
        {
          // we need to extract the shape content and draw it divided into parts
          ClosableShape[] parts = PathUtils.flatten(dshapeC.getShape());
          if (parts.length > 0)
          {
            Transform3D txForm = dshapeC.getTransform();
            Vector3 p;
            List<Vector3> list;
            for (int i = 0; i < parts.length; i++)
            {
              ClosableShape part = parts[i];
              list = new ArrayList<Vector3>(part.size());
              for (Point2D p2d : part)
              {
                p = new Vector3(p2d.getX(), p2d.getY(), 0);
                txForm.transformInPlace(p);
                list.add(p);
              }
              // Every point is lifted to z = 0 and run through the shape's own transform before
              // the polyline is drawn.
              this.drawPolyline(list, col, lineWidth, part.isClosed() ? PolylineDrawType.DrawClosed : PolylineDrawType.DrawOpen);
            }
            return true;
          }
        }
        break;
      }

      case ClippedAway:
      {
        Debug.message("Clipped away: %0", dshapeC.describe());
        break;
      }
    }
    return false;
  }

  @Override
  protected DrawableShape<?> clipPath(DrawableShape<?> s, Transform3D transform)
  {
    PathClipper clip = new PathClipper(this, s).clipAllPlanes();
    return clip.hasContours() ? clip.createClippedPath(transform) : null;
  }

  @Override
  public ClipResult computeLayout(Clip shape, Transform3D shapeTransform)
  {
    if (!shape.isValid())
    {
      return ClipUtils.CLIPPED_AWAY;
    }
    if (isPassthrough())
    {
      // a degenerate matrix cannot be used for clipping
      return ClipUtils.UNCLIPPED;
    }
    // Moves the bounding box into application space so that it can be compared with the frustum
    // planes.
    shape = ClipUtils.transform(getCurrentTransform().multiply(shapeTransform), shape);

    // we are in application space now!
    Point3 start = shape.getMin(), end = shape.getMax();

    double endZ = end.getZ();

    double startZ = start.getZ();

    // INSIDE requires the extreme corners to satisfy every side-plane test against endZ, plus the
    // near plane and, if set, the far plane.
    if (start.getX() >= endZ && -end.getX() >= endZ && start.getY() >= endZ && -end.getY() >= endZ && endZ <= startParam &&
      (!clipEnabled || startZ >= -1))
    {
      return ClipUtils.UNCLIPPED;
    }
    else if (!(end.getX() < startZ) && !(-start.getX() < startZ) && !(end.getY() < startZ) && !(-start.getY() < startZ) &&
      (!(startZ > startParam) || clipEnabled && !(endZ < -1)))
    {
      return ClipUtils.CLIPPED;
    }
    else
    {
      return ClipUtils.CLIPPED_AWAY;
    }
  }

  @Override
  public Transform3D getTransform()
  {
    // Projection is applied after the model transform, giving screen coordinates.
    return projection.multiply(getCurrentTransform());
  }

  @Override
  public double getSize()
  {
    // The visible width at the given distance; at 45 degrees and distance 10 this is 20*tan(22.5
    // degrees), about 8.28.
    return 2.0 * getDistance() * Math.tan(0.5 * angle);
  }

  public PerspectiveModel copyWithParent(SpatialPainter parent)
  {
    return new PerspectiveModel(this, parent);
  }

  @Override
  public StatefulDrawTarget wrap(SpatialPainter parent)
  {
    return copyWithParent(parent);
  }

  /**
   * Clips every contour against the plane x = -z, and the other clip methods below follow the same
   * scheme, one plane each.
   */
  protected static List<List<PathNode>> clipDiagonalPositive(List<List<PathNode>> contours)
  {
    ClipInterval paramRange = new ClipInterval();
    List<ClipEvent> clipEvents = new LinkedList<ClipEvent>();
    // check if the path lies completely outside the viewing volume
    double ax, az;
    for (Iterator<List<PathNode>> cit = contours.iterator(); cit.hasNext();)
    {
      List<PathNode> contour = cit.next();
      boolean isClippedAway = false;
      // Marks where this contour's events begin, so the code can tell whether this contour added
      // any.
      int eventStart = clipEvents.size();
      final int n = contour.size();
      if (n > 0)
      {
        PathNode p0, p1;
        // The loop runs over each closed edge, starting with the edge from the last node to the
        // first.
        for (int i = 0, j = n - 1; i < n; j = i++)
        {
          p0 = contour.get(j);
          p1 = contour.get(i);
          ax = p1.second.x - p0.second.x;
          az = p1.second.z - p0.second.z;
          paramRange.reset();

          if (clipParameter(-ax - az, p0.second.x + p0.second.z, paramRange))
          {
            if (paramRange.minParam > 0.)
            {
              // An event position is the start index plus a fraction: entering at 0.25 along the
              // edge from node 3 gives 3.25.
              clipEvents.add(new ClipEvent(contour, j + paramRange.minParam, true, PathNode.interpolate(p0, p1, paramRange.minParam)));
            }
            else if (paramRange.maxParam < 1.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.maxParam, false, PathNode.interpolate(p0, p1, paramRange.maxParam)));
            }
          }
          else
          {
            isClippedAway = true;
          }
        }
      }
      // if the contour was clipped away, remove it from the list
      if (isClippedAway && clipEvents.size() == eventStart)
      {
        cit.remove();
      }
    }
    // The events are resolved only after all contours have been scanned, and only when there are
    // any.
    if (!clipEvents.isEmpty())
    {
      contours = stitchContours(contours, clipEvents);
    }
    return contours;
  }

  /**
   * Same scheme as above, for the plane x = z.
   */
  protected static List<List<PathNode>> clipDiagonalNegative(List<List<PathNode>> contours)
  {
    ClipInterval paramRange = new ClipInterval();
    List<ClipEvent> clipEvents = new LinkedList<ClipEvent>();
    // check if the path lies completely outside the viewing volume
    double ax, az;
    for (Iterator<List<PathNode>> cit = contours.iterator(); cit.hasNext();)
    {
      List<PathNode> contour = cit.next();
      boolean isClippedAway = false;
      int eventStart = clipEvents.size();
      final int n = contour.size();
      if (n > 0)
      {
        PathNode p0, p1;
        for (int i = 0, j = n - 1; i < n; j = i++)
        {
          p0 = contour.get(j);
          p1 = contour.get(i);
          ax = p1.second.x - p0.second.x;
          az = p1.second.z - p0.second.z;
          paramRange.reset();

          if (clipParameter(ax - az, -p0.second.x + p0.second.z, paramRange))
          {
            if (paramRange.minParam > 0.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.minParam, true, PathNode.interpolate(p0, p1, paramRange.minParam)));
            }
            else if (paramRange.maxParam < 1.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.maxParam, false, PathNode.interpolate(p0, p1, paramRange.maxParam)));
            }
          }
          else
          {
            isClippedAway = true;
          }
        }
      }
      // if the contour was clipped away, remove it from the list
      if (isClippedAway && clipEvents.size() == eventStart)
      {
        cit.remove();
      }
    }
    if (!clipEvents.isEmpty())
    {
      contours = stitchContours(contours, clipEvents);
    }
    return contours;
  }

  /**
   * Same scheme, for the plane y = z.
   */
  protected static List<List<PathNode>> clipAxisBPositive(List<List<PathNode>> contours)
  {

    ClipInterval paramRange = new ClipInterval();
    List<ClipEvent> clipEvents = new LinkedList<ClipEvent>();
    // check if the path lies completely outside the viewing volume
    double bx, az;
    for (Iterator<List<PathNode>> cit = contours.iterator(); cit.hasNext();)
    {
      List<PathNode> contour = cit.next();
      boolean isClippedAway = false;
      int eventStart = clipEvents.size();
      final int n = contour.size();
      if (n > 0)
      {
        PathNode p0, p1;
        for (int i = 0, j = n - 1; i < n; j = i++)
        {
          p0 = contour.get(j);
          p1 = contour.get(i);
          bx = p1.second.y - p0.second.y;
          az = p1.second.z - p0.second.z;
          paramRange.reset();

          if (clipParameter(bx - az, -p0.second.y + p0.second.z, paramRange))
          {
            if (paramRange.minParam > 0.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.minParam, true, PathNode.interpolate(p0, p1, paramRange.minParam)));
            }
            else if (paramRange.maxParam < 1.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.maxParam, false, PathNode.interpolate(p0, p1, paramRange.maxParam)));
            }
          }
          else
          {
            isClippedAway = true;
          }
        }
      }
      // if the contour was clipped away, remove it from the list
      if (isClippedAway && clipEvents.size() == eventStart)
      {
        cit.remove();
      }
    }
    if (!clipEvents.isEmpty())
    {
      contours = stitchContours(contours, clipEvents);
    }
    return contours;
  }

  /**
   * Same scheme, for the plane y = -z.
   */
  protected static List<List<PathNode>> clipAxisBNegative(List<List<PathNode>> contours)
  {
    ClipInterval paramRange = new ClipInterval();
    List<ClipEvent> clipEvents = new LinkedList<ClipEvent>();
    // check if the path lies completely outside the viewing volume
    double by, az;
    for (Iterator<List<PathNode>> cit = contours.iterator(); cit.hasNext();)
    {
      List<PathNode> contour = cit.next();
      boolean isClippedAway = false;
      int eventStart = clipEvents.size();
      final int n = contour.size();
      if (n > 0)
      {
        PathNode p0, p1;
        for (int i = 0, j = n - 1; i < n; j = i++)
        {
          p0 = contour.get(j);
          p1 = contour.get(i);
          by = p1.second.y - p0.second.y;
          az = p1.second.z - p0.second.z;
          paramRange.reset();

          if (clipParameter(-by - az, p0.second.y + p0.second.z, paramRange))
          {
            if (paramRange.minParam > 0.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.minParam, true, PathNode.interpolate(p0, p1, paramRange.minParam)));
            }
            else if (paramRange.maxParam < 1.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.maxParam, false, PathNode.interpolate(p0, p1, paramRange.maxParam)));
            }
          }
          else
          {
            isClippedAway = true;
          }
        }
      }
      // if the contour was clipped away, remove it from the list
      if (isClippedAway && clipEvents.size() == eventStart)
      {
        cit.remove();
      }
    }
    if (!clipEvents.isEmpty())
    {
      contours = stitchContours(contours, clipEvents);
    }
    return contours;
  }

  /**
   * Same scheme, for the near plane; it keeps points whose z is at most off.
   */
  protected static List<List<PathNode>> clipAxisCOffset(List<List<PathNode>> contours, double off)
  {
    ClipInterval paramRange = new ClipInterval();
    List<ClipEvent> clipEvents = new LinkedList<ClipEvent>();
    // check if the path lies completely outside the viewing volume
    double az;
    for (Iterator<List<PathNode>> cit = contours.iterator(); cit.hasNext();)
    {
      List<PathNode> contour = cit.next();
      boolean isClippedAway = false;
      int eventStart = clipEvents.size();
      final int n = contour.size();
      if (n > 0)
      {
        PathNode p0, p1;
        for (int i = 0, j = n - 1; i < n; j = i++)
        {
          p0 = contour.get(j);
          p1 = contour.get(i);
          az = p1.second.z - p0.second.z;
          paramRange.reset();

          if (clipParameter(-az, p0.second.z - off, paramRange))
          {
            if (paramRange.minParam > 0.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.minParam, true, PathNode.interpolate(p0, p1, paramRange.minParam)));
            }
            else if (paramRange.maxParam < 1.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.maxParam, false, PathNode.interpolate(p0, p1, paramRange.maxParam)));
            }
          }
          else
          {
            isClippedAway = true;
          }
        }
      }
      // if the contour was clipped away, remove it from the list
      if (isClippedAway && clipEvents.size() == eventStart)
      {
        cit.remove();
      }
    }
    if (!clipEvents.isEmpty())
    {
      contours = stitchContours(contours, clipEvents);
    }
    return contours;
  }

  /**
   * Same scheme, for the far plane; it keeps points whose z is at least -1.
   */
  protected static List<List<PathNode>> clipAxisCLimit(List<List<PathNode>> contours)
  {
    ClipInterval paramRange = new ClipInterval();
    List<ClipEvent> clipEvents = new LinkedList<ClipEvent>();
    // check if the path lies completely outside the viewing volume
    double az;
    for (Iterator<List<PathNode>> cit = contours.iterator(); cit.hasNext();)
    {
      List<PathNode> contour = cit.next();
      boolean isClippedAway = false;
      int eventStart = clipEvents.size();
      final int n = contour.size();
      if (n > 0)
      {
        PathNode p0, p1;
        for (int i = 0, j = n - 1; i < n; j = i++)
        {
          p0 = contour.get(j);
          p1 = contour.get(i);
          az = p1.second.z - p0.second.z;
          paramRange.reset();

          if (clipParameter(az, -p0.second.z - 1., paramRange))
          {
            if (paramRange.minParam > 0.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.minParam, true, PathNode.interpolate(p0, p1, paramRange.minParam)));
            }
            else if (paramRange.maxParam < 1.)
            {
              clipEvents.add(new ClipEvent(contour, j + paramRange.maxParam, false, PathNode.interpolate(p0, p1, paramRange.maxParam)));
            }
          }
          else
          {
            isClippedAway = true;
          }
        }
      }
      // if the contour was clipped away, remove it from the list
      if (isClippedAway && clipEvents.size() == eventStart)
      {
        cit.remove();
      }
    }
    if (!clipEvents.isEmpty())
    {
      contours = stitchContours(contours, clipEvents);
    }
    return contours;
  }
}
