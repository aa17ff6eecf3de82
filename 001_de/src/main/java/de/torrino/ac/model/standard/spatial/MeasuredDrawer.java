/*
 * Forwards every drawing, grouping, clipping and transform call unchanged to a wrapped draw
 * target, but answers getMeasure with its own measure. SpatialViewport wraps a target in it when
 * the viewport has a measure and the target's weight is non-zero. The drawing inside then sees the
 * viewport's measure scaled by that weight.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Measure;

import java.awt.Color;
import java.util.List;

import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A full SpatialPainter delegator that supplies its own measure
 * instead of the one of the delegate.
 */
class MeasuredDrawer implements SpatialPainter {
  final StatefulDrawTarget delegate;
  /**
   * Set once in the constructor and returned by getMeasure. It is never passed on to the delegate.
   */
  final Measure measure;
  final SpatialViewport owner;

  MeasuredDrawer(SpatialViewport owner, StatefulDrawTarget target, Measure newMeasure) {
    this.owner = owner;
    delegate = target;
    this.measure = newMeasure;
  }

  @Override
  public void drawLine(Point2 lp1,
                       Point2 lp2,
                       Color col,
                       double weight) {
    delegate.drawLine(lp1, lp2, col, weight);
  }

  @Override
  public void drawPolyline(List<? extends Point2> points,
                           Color col,
                           double weight, PolylineDrawType type) {
    delegate.drawPolyline(points, col, weight, type);
  }

  @Override
  public void drawRay(Point2 p1, Vec3 refVec,
                               boolean ignoreSlope,
                               Color col, double weight) {
    delegate.drawRay(p1, refVec, ignoreSlope, col, weight);
  }

  @Override
  public void drawShape(DrawableShape<?> shape,
                        Color col,
                        double weight) {
    delegate.drawShape(shape, col, weight);
  }

  @Override
  public boolean isSelectable() { return delegate.isSelectable(); }

  @Override
  public void accept(String child, Transform3D xform, Clip clip) {
    delegate.accept(child, xform, clip);
  }

  @Override
  public void drawImage(TransformedImage listener) {
    delegate.drawImage(listener);
  }

  @Override
  public void beginGroup() { delegate.beginGroup(); }

  @Override
  public void endGroup() { delegate.endGroup(); }

  @Override
  public ClipResult computeLayout(Clip bounds, Transform3D xform) {
    // Clipping decisions stay with the delegate, so wrapping does not change what gets culled.
    return delegate.computeLayout(bounds, xform);
  }

  @Override
  public Transform3D getDeviceTransform() { return delegate.getDeviceTransform(); }

  /**
   * The only answer that does not come from the delegate. Code inside the viewport that asks for a
   * measure, such as line width resolution, gets the scaled one.
   */
  @Override
  public Measure getMeasure() { return measure; }
}
