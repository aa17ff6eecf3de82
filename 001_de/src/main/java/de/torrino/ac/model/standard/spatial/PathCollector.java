/*
 * Acts as a PaintTarget that merges the vertices of everything drawn into one bounding box, moving
 * line and path points through the transform that comes with each call. Shapes and text add their
 * outline segments as given. Markers, begin and end do nothing, and isClippedBy always answers
 * false, so no drawing is skipped before it is collected.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A dummy target that only collects the path
 */
public class PathCollector implements PaintTarget
{
  private BoundingBox path = new BoundingBoxImpl();

  public Clip getPath()
  {
    return path;
  }

  /** {@inheritDoc} */
  @Override
  public void drawLine(Point2 from, Point2 to, Transform3D currentTransform, Color color, double weight)
  {
    // Both ends pass through the current transform first, so the box is in the target's space, not
    // the element's local space.
    path.addVertex(currentTransform.transform(from));
    path.addVertex(currentTransform.transform(to));
  }

  /** {@inheritDoc} */
  @Override
  public void drawPath(List<? extends Point2> path, Transform3D transform, Color color, double weight, PolylineDrawType closed)
  {
    for (Point2 p : path)
    {
      this.path.addVertex(transform.transform(p));
    }
  }

  /** {@inheritDoc} */
  @Override
  public void drawMarker(Point2 point, Vec3 direction, boolean isStart, Color color, double weight)
  {
    // ignore!
  }

  /** {@inheritDoc} */
  @Override
  public void drawShape(DrawableShape<?> shape, Color color, double weight)
  {
    // No transform is supplied with a shape, so its segments are added as they are.
    path.addSegments(shape.getPath());
  }

  /** {@inheritDoc} */
  @Override
  public void drawText(TransformedImage shape, Transform3D transform)
  {
    // Text adds the outline of its renderable; the color and weight passed here do not affect the
    // box.
    drawShape(shape.createRenderable(), Color.black, Double.NEGATIVE_INFINITY);
  }

  /** {@inheritDoc} */
  @Override
  public void begin()
  {
    // nothing to do
  }

  /** {@inheritDoc} */
  @Override
  public void end()
  {
    // nothing to do
  }

  /** {@inheritDoc} */
  @Override
  public boolean isClippedBy(Transform3D transform, Clip clip)
  {
    // Never clipped, so every call contributes to the box.
    return false;
  }

}
