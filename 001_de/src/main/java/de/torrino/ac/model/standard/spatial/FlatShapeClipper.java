package de.torrino.ac.model.standard.spatial;

import unnamed.DrawableShape;

/**
 * Shape clipper of a {@link FlatClippedProjection}: clips against the x and y limits only.
 */
class FlatShapeClipper extends ShapeClipper
{
  public FlatShapeClipper(FlatClippedProjection owner, DrawableShape<?> shape)
  {
    super(owner, shape);
  }

  @Override
  public FlatShapeClipper applyClipPlanes()
  {
    // This override only narrows the return type, so calls can be chained on this class.
    super.applyClipPlanes();
    return this;
  }

  @Override
  protected boolean clipsDepth()
  {
    // False keeps depth out of the clipping, which leaves only the x and y limits.
    return false;
  }
}
