/*
 * Clips and projects 3D geometry for a camera whose visible region is the box from -1 to 1 in x
 * and y, with optional z limits at startParam (when closed is set) and at -1 (when clipEnabled is
 * set). updateParameters builds the matrix into that box and hands it to resetTransform; it also
 * sets the local transform field, which maps the box onto the canvas bounds, and getTransform
 * chains the two. Segments, lines, polygons and shapes are first tested or cut in box coordinates,
 * through clipSegment, clipLine, PolygonClipper and ShapeClipper. ShapeClipper uses the static
 * per-plane contour clippers defined here. The results are then mapped onto the canvas and passed
 * to the delegate. computeLayout sorts a bounding box into wholly outside, wholly inside or cut,
 * and acceptShape uses that verdict to draw as is, skip, or clip first.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.PathUtils;
import unnamed.PolylineDrawType;
import unnamed.ClosableShape;
import unnamed.Clip;
import unnamed.DrawableShape;
import unnamed.ClipUtils;
import unnamed.ClipResult;
import unnamed.AffineTransform3D;
import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.HomogeneousPoint3D;
import unnamed.Transforms;
import unnamed.Transform3D;

/**
 * Clipping projection.
 * <p/>
 * <p>The canvas bounds are mapped to normalized device coordinates in the range -1..1,
 * and everything drawn is clipped against these limits.</p>
 */
public class ClippedProjection extends Camera
{
  /**
   * Scale divisor
   */
  private final double zoom;

  /** Maps normalized device coordinates to canvas coordinates. */
  private AffineTransform3D transform = new AffineTransform3D();

  /**
   * Clips the paths at the plane x = 1.
   *
   * @param polyline paths to clip
   * @return the clipped paths
   */
  protected static List<List<PathNode>> clipMinX(List<List<PathNode>> polyline)
  {
    // Walks every edge of each contour, including the closing edge from the last node back to the
    // first, and records where it crosses x = 1 as ClipEvents for stitchContours. The five sibling
    // methods below repeat this loop and differ only in the axis and the signs of the
    // clipParameter arguments.
    ClipInterval interval = new ClipInterval();
    List<ClipEvent> pointsToRemove = new LinkedList<>();
    for (Iterator<List<PathNode>> it = polyline.iterator(); it.hasNext();)
    {
      List<PathNode> pts = it.next();
      boolean modified = false;
      // Events from all contours share one list, so comparing against this size later tells
      // whether this contour produced any crossing.
      int oldSize = pointsToRemove.size();
      if (!pts.isEmpty())
      {
        int index = pts.size() - 1;          // preset index to the last point!
        // p0 starts at the last node, so the first edge visited is the closing edge, whose start
        // index is size-1.
        PathNode p0 = pts.get(index);
        for (PathNode p1 : pts)
        {
          double dx = p1.second.x - p0.second.x;
          interval.reset();
          // A true result means part of the edge lies on the kept side. A minParam above 0 means
          // the edge starts outside and enters part way, and a maxParam below 1 means it leaves
          // part way. Only one of the two is recorded per edge.
          if (clipParameter(-dx, p0.second.x - 1, interval))
          {
            // The event position is index plus the fraction: in a four-node contour, the closing
            // edge (index 3) crossed halfway gives 3.5. The flag is true for an entry and false
            // for an exit.
            if (interval.minParam > 0)
              pointsToRemove.add(new ClipEvent(pts, index + interval.minParam, true, PathNode.interpolate(p0, p1, interval.minParam)));
            else if (interval.maxParam < 1)
              pointsToRemove.add(new ClipEvent(pts, index + interval.maxParam, false, PathNode.interpolate(p0, p1, interval.maxParam)));
          }
          else
            modified = true;
          // index follows the start node of the next edge; after the closing edge it wraps from
          // size-1 to 0, so the edge from node 0 to node 1 gets index 0.
          index++;
          if (index >= pts.size()) index = 0;
          p0 = p1;
        }
      }
      // A contour with an edge wholly outside and no crossing anywhere is dropped from the
      // caller's own list through the iterator. Contours wholly inside, and empty ones, stay
      // unchanged.
      if (modified && pointsToRemove.size() == oldSize)
        it.remove();
    }

    // stitchContours rebuilds the list from the events only when some contour was cut; otherwise
    // the same list, possibly with contours removed, is returned.
    if (!pointsToRemove.isEmpty()) polyline = stitchContours(polyline, pointsToRemove);

    return polyline;
  }

  /**
   * Clips the paths at the plane x = -1.
   *
   * @param polyline paths to clip
   * @return the clipped paths
   */
  protected static List<List<PathNode>> clipMaxX(List<List<PathNode>> polyline)
  {
    // Same loop as clipMinX, keeping x at least -1 through the pair (dx, -x0 - 1).
    ClipInterval interval = new ClipInterval();
    List<ClipEvent> pointsToRemove = new LinkedList<>();
    for (Iterator<List<PathNode>> it = polyline.iterator(); it.hasNext();)
    {
      List<PathNode> pts = it.next();
      boolean modified = false;
      int oldSize = pointsToRemove.size();
      if (!pts.isEmpty())
      {
        int index = pts.size() - 1;          // preset index to the last point
        PathNode p0 = pts.get(index);
        for (PathNode p1 : pts)
        {
          double dx = p1.second.x - p0.second.x;
          interval.reset();
          if (clipParameter(dx, -p0.second.x - 1, interval))
          {
            if (interval.minParam > 0)
              pointsToRemove.add(new ClipEvent(pts, index + interval.minParam, true, PathNode.interpolate(p0, p1, interval.minParam)));
            else if (interval.maxParam < 1)
              pointsToRemove.add(new ClipEvent(pts, index + interval.maxParam, false, PathNode.interpolate(p0, p1, interval.maxParam)));
          }
          else
            modified = true;
          index++;
          if (index >= pts.size()) index = 0;
          p0 = p1;
        }
      }
      if (modified && pointsToRemove.size() == oldSize)
        it.remove();
    }

    if (!pointsToRemove.isEmpty()) polyline = stitchContours(polyline, pointsToRemove);

    return polyline;
  }

  /**
   * Clips the paths at the plane y = -1.
   *
   * @param polyline paths to clip
   * @return the clipped paths
   */
  protected static List<List<PathNode>> clipMaxY(List<List<PathNode>> polyline)
  {
    // Same loop as clipMinX applied to y, keeping y at least -1.
    ClipInterval interval = new ClipInterval();
    List<ClipEvent> pointsToRemove = new LinkedList<>();
    for (Iterator<List<PathNode>> it = polyline.iterator(); it.hasNext();)
    {
      List<PathNode> pts = it.next();
      boolean modified = false;
      int oldSize = pointsToRemove.size();
      if (!pts.isEmpty())
      {
        int index = pts.size() - 1;          // preset index to the last point
        PathNode p0 = pts.get(index);
        for (PathNode p1 : pts)
        {
          double dy = p1.second.y - p0.second.y;
          interval.reset();
          if (clipParameter(dy, -p0.second.y - 1, interval))
          {
            if (interval.minParam > 0)
              pointsToRemove.add(new ClipEvent(pts, index + interval.minParam, true, PathNode.interpolate(p0, p1, interval.minParam)));
            else if (interval.maxParam < 1)
              pointsToRemove.add(new ClipEvent(pts, index + interval.maxParam, false, PathNode.interpolate(p0, p1, interval.maxParam)));
          }
          else
            modified = true;
          index++;
          if (index >= pts.size()) index = 0;
          p0 = p1;
        }
      }
      if (modified && pointsToRemove.size() == oldSize)
        it.remove();
    }

    if (!pointsToRemove.isEmpty()) polyline = stitchContours(polyline, pointsToRemove);

    return polyline;
  }

  /**
   * Clips the paths at the plane y = 1.
   *
   * @param polyline paths to clip
   * @return the clipped paths
   */
  protected static List<List<PathNode>> clipMinY(List<List<PathNode>> polyline)
  {
    // Same loop as clipMinX applied to y, keeping y at most 1.
    ClipInterval interval = new ClipInterval();
    List<ClipEvent> pointsToRemove = new LinkedList<>();
    for (Iterator<List<PathNode>> it = polyline.iterator(); it.hasNext();)
    {
      List<PathNode> pts = it.next();
      boolean modified = false;
      int oldSize = pointsToRemove.size();
      if (!pts.isEmpty())
      {
        int index = pts.size() - 1;          // preset index to the last point
        PathNode p0 = pts.get(index);
        for (PathNode p1 : pts)
        {
          double dy = p1.second.y - p0.second.y;
          interval.reset();
          if (clipParameter(-dy, p0.second.y - 1, interval))
          {
            if (interval.minParam > 0)
              pointsToRemove.add(new ClipEvent(pts, index + interval.minParam, true, PathNode.interpolate(p0, p1, interval.minParam)));
            else if (interval.maxParam < 1)
              pointsToRemove.add(new ClipEvent(pts, index + interval.maxParam, false, PathNode.interpolate(p0, p1, interval.maxParam)));
          }
          else
            modified = true;
          index++;
          if (index >= pts.size()) index = 0;
          p0 = p1;
        }
      }
      if (modified && pointsToRemove.size() == oldSize)
        it.remove();
    }

    if (!pointsToRemove.isEmpty()) polyline = stitchContours(polyline, pointsToRemove);

    return polyline;
  }

  /**
   * Clips the paths at the plane z = zMin.
   *
   * @param polyline paths to clip
   * @param zMin     z value of the clipping plane
   * @return the clipped paths
   */
  protected static List<List<PathNode>> clipMinZ(List<List<PathNode>> polyline, double zMin)
  {
    // Same loop applied to z against a caller-given limit, cutting away z above zMin; this matches
    // the startParam test computeLayout makes when closed is set.
    ClipInterval interval = new ClipInterval();
    List<ClipEvent> pointsToRemove = new LinkedList<>();
    for (Iterator<List<PathNode>> it = polyline.iterator(); it.hasNext();)
    {
      List<PathNode> pts = it.next();
      boolean modified = false;
      int oldSize = pointsToRemove.size();
      if (!pts.isEmpty())
      {
        int index = pts.size() - 1;          // preset index to the last point
        PathNode p0 = pts.get(index);
        for (PathNode p1 : pts)
        {
          double dz = p1.second.z - p0.second.z;
          interval.reset();
          if (clipParameter(-dz, p0.second.z - zMin, interval))
          {
            if (interval.minParam > 0)
              pointsToRemove.add(new ClipEvent(pts, index + interval.minParam, true, PathNode.interpolate(p0, p1, interval.minParam)));
            else if (interval.maxParam < 1)
              pointsToRemove.add(new ClipEvent(pts, index + interval.maxParam, false, PathNode.interpolate(p0, p1, interval.maxParam)));
          }
          else
            modified = true;
          index++;
          if (index >= pts.size()) index = 0;
          p0 = p1;
        }
      }
      if (modified && pointsToRemove.size() == oldSize)
        it.remove();
    }

    if (!pointsToRemove.isEmpty()) polyline = stitchContours(polyline, pointsToRemove);

    return polyline;
  }

  /**
   * Clips the paths at the plane z = -1.
   *
   * @param polyline paths to clip
   * @return the clipped paths
   */
  protected static List<List<PathNode>> clipMaxZ(List<List<PathNode>> polyline)
  {
    // Same loop applied to z, keeping z at least -1, which matches the clipEnabled test in
    // computeLayout.
    ClipInterval interval = new ClipInterval();
    List<ClipEvent> pointsToRemove = new LinkedList<>();
    for (Iterator<List<PathNode>> it = polyline.iterator(); it.hasNext();)
    {
      List<PathNode> pts = it.next();
      boolean modified = false;
      int oldSize = pointsToRemove.size();
      if (!pts.isEmpty())
      {
        int index = pts.size() - 1;          // preset index to the last point
        PathNode p0 = pts.get(index);
        for (PathNode p1 : pts)
        {
          double dz = p1.second.z - p0.second.z;
          interval.reset();
          if (clipParameter(dz, -p0.second.z - 1, interval))
          {
            if (interval.minParam > 0)
              pointsToRemove.add(new ClipEvent(pts, index + interval.minParam, true, PathNode.interpolate(p0, p1, interval.minParam)));
            else if (interval.maxParam < 1)
              pointsToRemove.add(new ClipEvent(pts, index + interval.maxParam, false, PathNode.interpolate(p0, p1, interval.maxParam)));
          }
          else
            modified = true;
          index++;
          if (index >= pts.size()) index = 0;
          p0 = p1;
        }
      }
      if (modified && pointsToRemove.size() == oldSize)
        it.remove();
    }

    if (!pointsToRemove.isEmpty()) polyline = stitchContours(polyline, pointsToRemove);

    return polyline;
  }

  /**
   * updateParameters runs only after zoom and the inherited transform are set, because both feed
   * the matrices it builds.
   */
  public ClippedProjection(SpatialPainter painter, Rectangle2D canvasBounds, double zoom, Transform3D transform)
  {
    super(painter, canvasBounds, transform);
    this.zoom = zoom;
    // Stores the given transform in Camera's field, which updateParameters multiplies in last;
    // this class's own transform field hides that field by name.
    super.transform = transform;
    updateParameters();
  }

  public ClippedProjection(Rectangle2D canvasBounds, double zoom, Transform3D transform)
  {
    super(canvasBounds, transform);

    this.zoom = zoom;
    super.transform = transform;
    updateParameters();
  }

  /**
   * Copy used by wrap: it keeps the zoom, copies the inherited transform into a new
   * AffineTransform3D and rebuilds both matrices.
   */
  private ClippedProjection(ClippedProjection that, SpatialPainter newPainter)
  {
    super(that, newPainter);
    this.zoom = that.zoom;
    // The cast reaches Camera's transform field, which the same-named field here would otherwise
    // hide.
    super.transform = new AffineTransform3D(((Camera) that).transform);
    updateParameters();
  }

  /**
   * Rebuilds both matrices from bounds, widthFactor, zoom, getLength, the axis transform, origin
   * and the inherited transform, so its results go stale when any of these change.
   */
  @Override
  protected void updateParameters()
  {
    super.updateParameters();

    // Height over width, for example 0.75 for an 800 by 600 canvas; it also shrinks the visible y
    // range so the region keeps the canvas aspect.
    final double boundsFactor = bounds.getHeight() / bounds.getWidth();
    final double depthFactor = getLength();

    // Flipping the sign when getTwoSided is true mirrors y on the canvas.
    double yScale = widthFactor * boundsFactor;
    if (getTwoSided())
      yScale = -yScale;
    // 1. map NDC to canvas coordinates
    transform = new AffineTransform3D(
    widthFactor, 0.0, 0.0, 0.0,
    0.0, yScale, 0.0, 0.0,
    0.0, 0.0, 1.0, 0.0);
    // Combines the scale with a translation by the canvas centre, which is (400, 300) for bounds
    // at (0, 0) sized 800 by 600.
    transform.multiplyInPlace(Transforms.translation3D(
    bounds.getX() + 0.5 * bounds.getWidth(),
    bounds.getY() + 0.5 * bounds.getHeight(),
    0.0));

    // 2. camera transform
    Transform3D a = getAxisTransform().inverse();

    // 3. make NDC bounds [-1..1]
    a = Transforms.scale3D(
    2.0 / zoom,
    2.0 / (zoom * boundsFactor),
    1.0 / depthFactor)
    .multiply(a);

    // 4. center bounds around (0, 0)
    a = a.multiply(Transforms.inverseTranslation3D(origin));

    // 5. apply original projection transform onto that.
    a = a.multiply(super.transform);

    // The scale step maps a width of zoom units to 2 and a height of zoom*boundsFactor units to 2.
    // With zoom 10 on an 800 by 600 canvas, the factors are 0.2 and about 0.267, and depth is
    // divided by getLength.
    resetTransform(a);
    Debug.trace(getTransform());
  }

  /**
   * Cuts the segment in place, testing x, then y, then the enabled z limits; the first test that
   * fails returns false and leaves both points untouched. Example: from x 0 to x 4 gives dx 4 and
   * a maxParam of 0.25 on the x ≤ 1 side, so to.x becomes 1.
   */
  @Override
  protected boolean clipSegment(Vector3 from, Vector3 to)
  {
    double dx = to.x - from.x;
    // paramRange is a shared field, reset here so a range left by an earlier call does not narrow
    // this one.
    paramRange.reset();
    if (
      clipParameter(-dx, from.x - 1, paramRange) &&
      clipParameter(dx, -from.x - 1, paramRange))
    {
      double dy = to.y - from.y;
      if (clipParameter(dy, -from.y - 1, paramRange) &&
        clipParameter(-dy, from.y - 1, paramRange))
      {
        double dz = to.z - from.z;
        // closed adds the z ≤ startParam limit and clipEnabled adds z ≥ -1; when a flag is unset,
        // its limit is skipped.
        if ((!closed || clipParameter(-dz, from.z - startParam, paramRange)) &&
          (!clipEnabled || clipParameter(dz, -from.z - 1, paramRange)))
        {
          // to moves first because its new position is computed from the original from; moving
          // from first would shift to from the wrong base.
          if (paramRange.maxParam < 1)
          {
            to.x = from.x + paramRange.maxParam*dx;
            to.y = from.y + paramRange.maxParam*dy;
            to.z = from.z + paramRange.maxParam*dz;
          }
          if (paramRange.minParam > 0)
          {
            from.x += paramRange.minParam*dx;
            from.y += paramRange.minParam*dy;
            from.z += paramRange.minParam*dz;
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs the same tests for a homogeneous line, with two differences: the components of to serve
   * directly as the per-axis deltas, and paramRange starts from setInfinite(clockwise). The
   * surviving range is applied by clipLineToRange rather than here.
   */
  @Override
  protected ClipOutcome clipLine(HomogeneousPoint3D from, HomogeneousPoint3D to, boolean clockwise)
  {
    paramRange.setInfinite(clockwise);
    double dx = to.x;
    if (clipParameter(-dx, from.x - 1, paramRange) &&
      clipParameter(dx, -from.x - 1, paramRange))
    {
      double dy = to.y;
      if (clipParameter(dy, -from.y - 1, paramRange) &&
        clipParameter(-dy, from.y - 1, paramRange))
      {
        double dz = to.z;
        if ((!closed || clipParameter(-dz, from.z - startParam, paramRange)) &&
          (!clipEnabled || clipParameter(dz, -from.z - 1, paramRange)))
          return clipLineToRange(from, to);
      }
    }
    return ClipOutcome.ClippedAway;
  }

  /**
   * Returns only the canvas map, not the chain from getTransform, because drawPolygon applies it
   * to vertices already clipped in box coordinates.
   */
  @Override
  protected Transform3D createClipTransform()
  {
    return transform;
  }

  /**
   * Returns false when clipping leaves no vertices; otherwise the clipped vertices are mapped onto
   * the canvas and drawn.
   */
  @Override
  protected boolean drawPolygon(List<? extends Point2> points, Color color, PolylineDrawType fill)
  {
    // start by clipping against planes
    List<Vector3> clipped = new PolygonClipper(this, points).clipPolygon().getVertices();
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
   * Chooses how to draw from computeLayout's verdict on the shape's 2D bounds. Returns true once
   * something was handed on for drawing, and false when the shape is clipped away or nothing could
   * be drawn.
   */
  @Override
  protected boolean acceptShape(DrawableShape<?> drawable, Color color, double strokeWidth)
  {
    if (isPassthrough())
    {
      delegate.drawShape(drawable.transformed(getTransform()), color, strokeWidth);
      return true;
    }

    // A box test on the bounds is cheap and settles most shapes before any path work.
    final ClipResult clip = computeLayout(ClipUtils.fromRectangle(drawable.getShape().getBounds2D()), drawable.getTransform());

    switch (clip)
    {
      case Unclipped:
        delegate.drawShape(drawable.transformed(getTransform()), color, strokeWidth);
        return true;


      case ClippedAway:
        Debug.message("Clipped away: %0", drawable.describe());
        break;

      case Clipped:
        // If drawClipped fails for a simple shape, the method breaks to return false rather than
        // trying the flattening route.
        if (drawable.isSimple())
        {
          if (drawClipped(drawable, color))
            return true;
          break;
        }

        // Each flattened path has its 2D points lifted to z = 0 and moved by the shape's own
        // transform. It is then drawn through this class's drawPolyline, open or closed to match
        // the path.
        ClosableShape[] shapes = PathUtils.flatten(drawable.getShape());
        if (shapes.length > 0)
        {
          Transform3D transform = drawable.getTransform();
          for (final ClosableShape path : shapes)
          {
            List<Vector3> points = new ArrayList<>(path.size());
            for (final Point2D p : path)
            {
              final Vector3 point3D = new Vector3(p.getX(), p.getY(), 0.0);
              transform.transformInPlace(point3D);
              points.add(point3D);
            }
            this.drawPolyline(points, color, strokeWidth, path.isClosed() ? PolylineDrawType.DrawClosed : PolylineDrawType.DrawOpen);
          }
          // True even if clipping inside drawPolyline leaves some paths empty, since those results
          // are not checked.
          return true;
        }
        break;
    }

    return false;
  }

  /**
   * Returns null when clipping leaves no contours, so callers must check for it.
   */
  @Override
  protected DrawableShape<?> clipPath(DrawableShape<?> shape, Transform3D subTransform)
  {
    ShapeClipper sc = new ShapeClipper(this, shape).applyClipPlanes();
    return sc.hasContours() ? sc.createClippedPath(subTransform) : null;
  }

  /**
   * Chains the canvas map with getCurrentTransform; the unclipped and passthrough branches of
   * acceptShape draw with this full chain.
   */
  @Override
  public Transform3D getTransform()
  {
    return transform.multiply(getCurrentTransform());
  }

  /**
   * Three-way box test: clipped away when the box lies wholly beyond any active limit, unclipped
   * when it lies wholly within all of them, clipped otherwise. Example: an x range from 0.5 to 1.5
   * is neither beyond 1 nor within it, so the result is CLIPPED.
   */
  @Override
  public ClipResult computeLayout(Clip rect, Transform3D a3)
  {
    // Both early results come before any transform work.
    if (!rect.isValid())
      return ClipUtils.CLIPPED_AWAY;

    if (isPassthrough())
      return ClipUtils.UNCLIPPED;

    // The box is moved into NDC before the tests, so the limits -1..1 and startParam below are in NDC
    // units.
    rect = ClipUtils.transform(getCurrentTransform().multiply(a3), rect);

    Point3 minVec = rect.getMin();
    Point3 maxVec = rect.getMax();

    // One limit is enough to reject, so these tests are joined by or; the inside test below needs
    // every limit and joins them by and.
    if (maxVec.getX() < -1.0 ||
      minVec.getX() > 1.0 ||
      maxVec.getY() < -1.0 ||
      minVec.getY() > 1.0 ||
      (closed && minVec.getZ() > startParam) ||
      (clipEnabled && maxVec.getZ() < -1.0))
      return ClipUtils.CLIPPED_AWAY;

    if (minVec.getX() >= -1.0 &&
      maxVec.getX() <= 1.0 &&
      minVec.getY() >= -1.0 &&
      maxVec.getY() <= 1.0 &&
      (!closed || maxVec.getZ() <= startParam) &&
      (!clipEnabled || minVec.getZ() >= -1.0))
      return ClipUtils.UNCLIPPED;

    return ClipUtils.CLIPPED;
  }

  /**
   * zoom is the width in pre-scale units that updateParameters maps onto the span of 2 from -1 to
   * 1.
   */
  @Override
  public double getSize()
  {
    return zoom;
  }

  /**
   * The copy gets freshly computed matrices for newPainter.
   */
  @Override
  public ClippedProjection wrap(SpatialPainter newPainter)
  {
    return new ClippedProjection(this, newPainter);
  }
}
