/*
 * Clips a shape's contours to its RectCamera's depth range, applying a minimum-Z clip at
 * startParam when closed is set, then a maximum-Z clip when clipEnabled is set.
 */
package de.torrino.ac.model.standard.spatial;

import unnamed.DrawableShape;

/**
 * Shape clipper.
 * <p/>
 */
class CurveClipper extends PathBase {

  final RectCamera owner5;

  public CurveClipper(final RectCamera owner, final DrawableShape shape) {
    super(owner, shape);
    this.owner5 = owner;
  }

  /**
   * Clip the curve to the near/far clip range.
   */
  public CurveClipper prepareClip() {
    // Shapes without contours are returned unchanged.
    if (this.contours == null)
      return this;
    if (this.owner5.closed)
      this.contours = ClippedProjection.clipMinZ(this.contours, this.owner5.startParam);
    if (this.owner5.clipEnabled)
      this.contours = ClippedProjection.clipMaxZ(this.contours);

    return this;
  }
}
