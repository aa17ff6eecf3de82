package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.DrawableShape;
import unnamed.HomogeneousPoint3D;
import unnamed.Point2;
import unnamed.PolylineDrawType;
import unnamed.Transform3D;
import unnamed.Vector3;

/**
 * Camera implementation with depth clipping.
 */
public class RectCamera extends ClippedProjection {


  /**
   * Constructs a Camera.
   */
  public RectCamera(final SpatialPainter painter,
                    final Rectangle2D paintZone,
                    final double raypar, final Transform3D context) {
    super(painter, paintZone, raypar, context);
  }

  /**
   * Constructs a Camera.
   */
  public RectCamera(final Rectangle2D paintZone,
                    final double raypar, final Transform3D context) {
    super(paintZone, raypar, context);
  }


  // Policy methods for handling clip planes.
  //

  /**
   * Clips a line on the geometric context.  Out-of-range places are
   * removed from the line.
   *
   * @param firstPt first point of line.  Modified to the clipped start point if needed.
   * @param nextPt  second point, modified in a similar fashion.
   * @return true iff any part of line is within clip range.
   */
  @Override
  protected boolean clipSegment(final Vector3 firstPt, final Vector3 nextPt) {
    // When neither near clipping (closed) nor far clipping (clipEnabled) is active, the line is
    // kept unchanged.
    if (!this.closed && !this.clipEnabled)
      return true;   // nothing to do if no clipping.

    // paramRange is a shared field and is reset per call, so bounds from the previous line don't
    // carry over.
    this.paramRange.reset();

    // Z = f(C) = z1 + C(z2-z1).
    // z2 = f(1), z1 = f(0).

    final double delZ = nextPt.z - firstPt.z;
    // Each active plane narrows paramRange along Z(C) = z1 + C*delZ. A plane that rejects the line
    // short-circuits the other check.
    if (
        (!this.closed || clipParameter(-delZ,       firstPt.z - this.startParam, this.paramRange)) &&
            (!this.clipEnabled || clipParameter(delZ, -firstPt.z - 1.0, this.paramRange))
        ) {

      // The deltas are taken before either point moves, since both adjustments below need the
      // original segment.
      final double deltaX = nextPt.x - firstPt.x;
      final double deltaY = nextPt.y - firstPt.y;

      // The end is moved before the start because the formula uses firstPt. Example: z1=0, z2=-4,
      // maxParam=0.5 gives nextPt.z=-2.
      if (this.paramRange.maxParam < 1.0) {

        // Adjust endpoint of line, since parts of it are out-of-range.
        nextPt.x = firstPt.x + this.paramRange.maxParam * deltaX;
        nextPt.y = firstPt.y + this.paramRange.maxParam * deltaY;
        nextPt.z = firstPt.z + this.paramRange.maxParam * delZ;
      }
      if (this.paramRange.minParam > 0.0) {
        // Adjust start of line too.

        firstPt.x += this.paramRange.minParam * deltaX;
        firstPt.y += this.paramRange.minParam * deltaY;
        firstPt.z += this.paramRange.minParam * delZ;
      }

      return true;
    }
    // line entirely outside clip volume.
    return false;
  }

  /**
   * Clips a projected line against the clip range.
   *
   * @param firstPtFD first point of the line.
   * @param nextPtFD  second point of the line.
   * @return how the line was clipped.
   */
  @Override
  protected ClipOutcome clipLine(final HomogeneousPoint3D firstPtFD, final HomogeneousPoint3D nextPtFD, final boolean paintWithInfiniteLines) {

    // Without clipping, infinite lines are XLine and everything else is Ray.
    if (!this.closed && !this.clipEnabled)
      return paintWithInfiniteLines ? ClipOutcome.XLine : ClipOutcome.Ray;

    // The range is set up for an infinite or a finite line instead of being reset.
    this.paramRange.setInfinite(paintWithInfiniteLines);

    // nextPtFD.z is used directly as the z change along the line, not as a second position.
    final double delZ = nextPtFD.z;
    if (
        (!this.closed || clipParameter(-delZ, firstPtFD.z - this.startParam, this.paramRange)) &&
            (!this.clipEnabled || clipParameter(delZ, -firstPtFD.z - 1.0, this.paramRange))
        ) {

      // At least part of line remains.
      return clipLineToRange(firstPtFD, nextPtFD);
    }
    // Whole line is out of range.
    return ClipOutcome.ClippedAway;
  }


  /**
   * Draws a polygon after clipping it.
   */
  @Override
  protected boolean drawPolygon(final List<? extends Point2> pts, final Color color, final PolylineDrawType drawType) {
    // get the polyline points that are contained in the clip volume.
    final DepthRangeClipper clipper = new DepthRangeClipper(this, pts);
    // The vertices are clipped in camera space and transformed afterwards, in place, before
    // drawing.
    final List l = clipper.clipPoints().getVertices();
    if (!l.isEmpty()) {
      // Transform the clipped points, then draw them.
      final Transform3D cxform = getTransform();
      for (Iterator biter = l.iterator(); biter.hasNext();) {
        final Vector3 pt = (Vector3)biter.next();
        cxform.transformInPlace(pt);
      }
      this.delegate.drawPolyline(l, color, Double.NEGATIVE_INFINITY, drawType);
      return true;
    }
    return false;  // nothing to draw...
  }

  /**
   * Clips a shape.
   */
  @Override
  protected DrawableShape<?> clipPath(final DrawableShape<?> shape, final Transform3D contextXform) {
    final CurveClipper clipper = new CurveClipper(this, shape).prepareClip();
    // Returns null when clipping leaves no contours.
    return clipper.hasContours() ? clipper.createClippedPath(contextXform) : null;
  }

  /**
   * Gets the clip state of a given path.
   *
   * @param path  path to get state of.
   * @param xform xform to use in determining state.
   * @return the state of the path - inside, outside, or partial.
   */
  @Override
  public ClipResult computeLayout(final Clip path, final Transform3D xform) {
    // An invalid path counts as fully outside.
    if (!path.isValid())
      return ClipUtils.OUTSIDE;

    if (isPassthrough()) {
      // no clipping - we can therefore be considered totally inside.
      return ClipUtils.INSIDE;
    }

    // Transform the path.
    final Transform3D ntfm = getCurrentTransform().multiply(xform);
    final Clip ppath;
    ppath = ClipUtils.transform(ntfm, path);

    final Point2 startPt = ppath.getMin();
    final Point2 endPt = ppath.getMax();

    // The path is outside when its start lies past the near limit or its end lies below the far
    // bound of -1.0.
    if ((this.closed && startPt.getZ() > this.startParam) || (this.clipEnabled && endPt.getZ() < -1.0)) {
      // No part of it falls within the clip range...
      return ClipUtils.OUTSIDE;
    }

    // The path is inside only when every active bound holds for both ends. Anything else is
    // partial.
    if ((!this.closed || endPt.getZ() <= this.startParam) && (!this.clipEnabled || startPt.getZ() >= -1.0)) {
      // All of it falls within clip range.
      return ClipUtils.INSIDE;
    }

    // partial.
    return ClipUtils.PARTIAL;
  }

  /**
   * Clone the camera.
   */
  public Object clone() {
    return super.clone();
  }
}
