/*
 * Clips a shape's contours by running them through the static per-plane clippers of
 * ClippedProjection: x ≤ 1, x ≥ -1, y ≥ -1, y ≤ 1, then the z limits the owner enables. Each step
 * feeds its result to the next.
 */
package de.torrino.ac.model.standard.spatial;

import unnamed.DrawableShape;

/**
 * Shape clipper
 *
 */
class ShapeClipper extends PathBase
{
  final ClippedProjection owner;
  public ShapeClipper(ClippedProjection owner, DrawableShape<?> shape)
  {
    super(owner, shape);
    this.owner = owner;
  }

  public ShapeClipper applyClipPlanes()
  {
    // A shape with no contours passes through untouched.
    if (contours == null) return this;
    contours = ClippedProjection.clipMinX(contours);
    contours = ClippedProjection.clipMaxX(contours);
    contours = ClippedProjection.clipMaxY(contours);
    contours = ClippedProjection.clipMinY(contours);
    // clipsDepth lets a subclass skip both z planes, whatever the owner's flags hold.
    if (clipsDepth() && owner.closed)
      contours = ClippedProjection.clipMinZ(contours, owner.startParam);
    if (clipsDepth() && owner.clipEnabled)
      contours = ClippedProjection.clipMaxZ(contours);
    return this;
  }

  /**
   * Tells whether the shape is clipped against the z limits as well.
   *
   * @return {@code true} here
   */
  protected boolean clipsDepth()
  {
    return true;
  }
}
