/*
 * Clips a path's contours to the perspective viewing volume by passing them through the owner's
 * static plane passes in a fixed order, each pass replacing the contour list that the next one
 * reads.
 */
package de.torrino.ac.model.standard.spatial;

import unnamed.DrawableShape;

class PathClipper extends PathBase
{
  final PerspectiveModel owner;

  public PathClipper(PerspectiveModel owner, DrawableShape s)
  {
    super(owner, s);
    this.owner = owner;
  }

  public PathClipper clipAllPlanes()
  {
    if (contours == null)
    {
      // there has been no contour left to clip!
      return this;
    }
    contours = PerspectiveModel.clipDiagonalPositive(contours);
    contours = PerspectiveModel.clipDiagonalNegative(contours);
    contours = PerspectiveModel.clipAxisBPositive(contours);
    contours = PerspectiveModel.clipAxisBNegative(contours);
    contours = PerspectiveModel.clipAxisCOffset(contours, owner.startParam);
    // The far plane at z = -1 is applied only while the owner has clipEnabled set.
    if (owner.clipEnabled)
    {
      contours = PerspectiveModel.clipAxisCLimit(contours);
    }
    return this;
  }
}
