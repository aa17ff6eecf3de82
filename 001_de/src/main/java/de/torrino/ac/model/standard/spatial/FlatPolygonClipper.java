package de.torrino.ac.model.standard.spatial;

import java.util.List;

import unnamed.Point2;

/**
 * Polygon clipper of a {@link FlatClippedProjection}: clips against the x and y limits only.
 */
class FlatPolygonClipper extends PolygonClipper
{
  public FlatPolygonClipper(FlatClippedProjection owner, List<? extends Point2> points)
  {
    super(owner, points);
  }

  @Override
  public FlatPolygonClipper clipPolygon()
  {
    // This override only narrows the return type, so calls can be chained on this class.
    super.clipPolygon();
    return this;
  }

  @Override
  protected boolean clipsDepth()
  {
    // False keeps depth out of the clipping, which leaves only the x and y limits.
    return false;
  }
}
