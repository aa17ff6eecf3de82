/*
 * Adapts drawing calls to a paint target, using one transform fixed at construction. Lines, paths
 * and text pass that transform to the target along with their untouched points. Rays and shapes
 * are transformed here before they are handed on. Group calls map to the target's begin and end,
 * and nested children are ignored.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Measure;

import java.awt.Color;
import java.util.List;

import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.Clip;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A SpatialPainter that applies a fixed transform to all calls
 * and then feeds a target.
 */
public class TransformedDrawer implements SpatialPainter {
  private final PaintTarget target;
  private final Transform3D transform;
  /**
   * Optional; it is null when the drawer is built with the two-argument constructor.
   */
  private final Measure measure;

  public TransformedDrawer(PaintTarget target, Transform3D transform) {
    this(target, transform, null);
  }

  public TransformedDrawer(PaintTarget target, Transform3D transform,
                           Measure newMeasure) {
    this.target = target;
    this.transform = transform;
    this.measure = newMeasure;
  }

  @Override
  public void drawLine(Point2 lp1, Point2 lp2,
                       Color col, double weight) {
    this.target.drawLine(lp1,lp2,transform,col,weight);
  }

  @Override
  public void drawPolyline(List<? extends Point2> pnts, Color col,
                           double weight,
                           PolylineDrawType drawType) {
    this.target.drawPath(pnts,transform,col,weight,drawType);
  }

  @Override
  public void drawRay(Point2 p1, Vec3 refVec,
      boolean ignoreSlope,
      Color col, double weight) {
    // Both the anchor point and the direction vector go through the transform, so the target
    // receives them already in its own space.
    this.target.drawMarker(transform.transform(p1),transform.transform(refVec),ignoreSlope,col,weight);
  }

  @Override
  public void drawShape(DrawableShape<?> droShape, Color col, double weight) {
    this.target.drawShape(droShape.transformed(transform),col,weight);
  }

  @Override
  public void drawImage(final TransformedImage droText) {
    this.target.drawText(droText,transform);
  }

  @Override
  public boolean isSelectable() { return false; }

  @Override
  public void accept(String childNodeName, Transform3D xform, Clip maxDiag) {
  }

  @Override
  public void beginGroup() {
    this.target.begin();
  }

  @Override
  public void endGroup() {
    this.target.end();
  }

  @Override
  public ClipResult computeLayout(Clip maxDiag, Transform3D matrix) {
    // The clip test composes the fixed transform with the caller's matrix. The target's yes or no
    // answer becomes CLIPPED_AWAY or NOT_CLIPPED.
    return target.isClippedBy(this.transform.multiply(matrix),maxDiag)?ClipUtils.CLIPPED_AWAY: ClipUtils.NOT_CLIPPED;
  }

  /**
   * The fixed transform doubles as the device transform.
   */
  @Override
  public Transform3D getDeviceTransform() { return transform; }

  @Override
  public Measure getMeasure() { return measure; }
}
