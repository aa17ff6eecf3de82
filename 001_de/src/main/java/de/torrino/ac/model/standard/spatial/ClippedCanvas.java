/*
 * Paints through a StatefulDrawTarget that a DrawTargetFactory builds around a RectangleHitTest,
 * forwarding every drawing, transform and group call unchanged while the hit test records whether
 * the drawing touched the rectangle. The expected order is finish to reset, then paint, then
 * isComplete to read the result. wrap makes a child with a new hit test over the same bounds and
 * the parent's target wrapped around the outer painter. Text reports are ignored, and weight,
 * measure and selectability are fixed answers.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Measure;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A canvas that paints a node only if it falls within
 * a rectangle of the canvas area.
 */
public class ClippedCanvas implements BoundedDrawTarget
{

  /**
   * Receives all forwarded calls; it is built around clipBox, so drawing that reaches it can mark
   * the hit test.
   */
  private final StatefulDrawTarget target;
  private RectangleHitTest clipBox;

  public ClippedCanvas(Rectangle2D clipBox, DrawTargetFactory targetFactory)
  {
    // The hit test must exist before the factory is called, because the factory wraps it.
    this.clipBox = new RectangleHitTest(clipBox);
    target = targetFactory.wrapTarget(this.clipBox);
  }

  private ClippedCanvas(ClippedCanvas parent, SpatialPainter outer)
  {
    clipBox = new RectangleHitTest(parent.clipBox.getBounds()); // fresh clip box!
    target = parent.target.wrap(outer);
  }

  /** {@inheritDoc} */
  @Override
  public void finish()
  {
    // Clears any earlier hit so a new paint starts unmarked; call it before painting, not after.
    clipBox.reset();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isComplete()
  {
    // True once anything painted since the last finish touched the rectangle.
    return clipBox.isIntersected();
  }

  /** {@inheritDoc} */
  @Override
  public Rectangle2D getBounds()
  {
    return clipBox.getBounds();
  }

  //
  // forward
  //

  /** {@inheritDoc} */
  @Override
  public void pushTransform(Transform3D transform)
  {
    target.pushTransform(transform);
  }

  /** {@inheritDoc} */
  @Override
  public void popTransform()
  {
    target.popTransform();
  }

  /** {@inheritDoc} */
  @Override
  public Transform3D getTransform()
  {
    return target.getTransform();
  }

  /** {@inheritDoc} */
  @Override
  public double getWeight()
  {
    // A fixed weight of 0 rather than the wrapped target's weight.
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public void drawLine(Point2 from, Point2 to, Color color, double weight)
  {
    target.drawLine(from, to, color, weight);
  }

  /** {@inheritDoc} */
  @Override
  public void drawPolyline(List<? extends Point2> line, Color color, double weight, PolylineDrawType type)
  {
    target.drawPolyline(line, color, weight, type);
  }

  /** {@inheritDoc} */
  @Override
  public void drawRay(Point2 point, Vec3 direction, boolean isStart, Color color, double weight)
  {
    target.drawRay(point, direction, isStart, color, weight);
  }

  /** {@inheritDoc} */
  @Override
  public void drawShape(DrawableShape<?> shape, Color color, double weight)
  {
    target.drawShape(shape, color, weight);
  }

  /** {@inheritDoc} */
  @Override
  public void drawImage(TransformedImage outline)
  {
    target.drawImage(outline);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSelectable()
  {
    // Fixed false, not taken from the wrapped target.
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public void accept(String text, Transform3D transform, Clip model)
  {
    // ignore
  }

  /** {@inheritDoc} */
  @Override
  public void beginGroup()
  {
    target.beginGroup();
  }

  /** {@inheritDoc} */
  @Override
  public void endGroup()
  {
    target.endGroup();
  }

  /** {@inheritDoc} */
  @Override
  public ClipResult computeLayout(Clip outline, Transform3D transform)
  {
    return target.computeLayout(outline, transform);
  }

  /** {@inheritDoc} */
  @Override
  public int getAcceptedCount()
  {
    return target.getAcceptedCount();
  }

  /** {@inheritDoc} */
  @Override
  public void setReduceFactor(int depth)
  {
    target.setReduceFactor(depth);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isPassthrough()
  {
    return target.isPassthrough();
  }

  /** {@inheritDoc} */
  @Override
  public void setPassthrough(boolean on)
  {
    target.setPassthrough(on);
  }

  /** {@inheritDoc} */
  @Override
  public void setDelegate(SpatialPainter outer)
  {
    target.setDelegate(outer);
  }

  /** {@inheritDoc} */
  @Override
  public Rectangle2D getExtent()
  {
    return target.getExtent();
  }

  /** {@inheritDoc} */
  @Override
  public Transform3D getDeviceTransform()
  {
    return target.getDeviceTransform();
  }

  /** {@inheritDoc} */
  @Override
  public Measure getMeasure()
  {
    // No measure is provided, so callers must handle null.
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public ClippedCanvas wrap(SpatialPainter outer)
  {
    return new ClippedCanvas(this, outer);
  }

}
