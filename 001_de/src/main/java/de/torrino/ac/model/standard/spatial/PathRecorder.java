/*
 * Acts as a SpatialPainter that merges the vertices of everything drawn into one bounding box,
 * adding points exactly as they are passed in. Rays, groups and text reports are ignored.
 * computeLayout always returns PASSTHROUGH and the device transform is the identity, so callers
 * that transform by it leave coordinates unchanged and nothing is rejected before it reaches the
 * box.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Measure;

import java.awt.Color;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A dummy target that only collects the path
 */
public class PathRecorder implements SpatialPainter
{
  private BoundingBox path = new BoundingBoxImpl();

  public Clip getPath()
  {
    return path;
  }

  /** {@inheritDoc} */
  @Override
  public void drawLine(Point2 from, Point2 to, Color color, double weight)
  {
    // Unlike PathCollector, no transform is applied here; points are stored in whatever space the
    // caller draws in.
    path.addVertex(from);
    path.addVertex(to);
  }

  /** {@inheritDoc} */
  @Override
  public void drawPolyline(List<? extends Point2> line, Color color, double weight, PolylineDrawType type)
  {
    // Each polyline point is added on its own; the draw type has no effect on the box.
    for (Point2 p : line)
    {
      path.addVertex(p);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void drawRay(Point2 point, Vec3 direction, boolean variant, Color color, double weight)
  {
    // ignore!
  }

  /** {@inheritDoc} */
  @Override
  public void drawShape(DrawableShape<?> shape, Color color, double weight)
  {
    // Shape outlines add their segments directly.
    path.addSegments(shape.getPath());
  }

  /** {@inheritDoc} */
  @Override
  public void drawImage(TransformedImage outline)
  {
    // Images add the outline of their renderable; the color and weight passed here do not affect
    // the box.
    drawShape(outline.createRenderable(), Color.black, Double.NEGATIVE_INFINITY);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSelectable()
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public void accept(String text, Transform3D transform, Clip model)
  {
    // do nothing, since we operate on vertices and not text
  }

  /** {@inheritDoc} */
  @Override
  public void beginGroup()
  {
    // do nothing
  }

  /** {@inheritDoc} */
  @Override
  public void endGroup()
  {
    // ignore!
  }

  /** {@inheritDoc} */
  @Override
  public ClipResult computeLayout(Clip path, Transform3D global)
  {
    // Never rejects an outline, so no drawing is clipped away before it is recorded.
    return ClipUtils.PASSTHROUGH;
  }

  /** {@inheritDoc} */
  @Override
  public Transform3D getDeviceTransform()
  {
    return Transform3D.IDENTITY;
  }

  /** {@inheritDoc} */
  @Override
  public Measure getMeasure()
  {
    // No measure is provided, so callers must handle null.
    return null;
  }
}
