/*
 * Tracks a bounding box and a bounding circle side by side, feeding every added point or bounds to
 * both. Corner and extent queries answer from the box, center and radius from the circle, and
 * validity from the circle alone.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

public class TightBounds2D extends Object implements VariableBounds2D
{
  @NotNull
  private final BoundingBox2D boundingBox;

  @NotNull
  private final BoundingCircle2D boundinCircle;

  /**
   * The two trackers are held privately and changed only through this class, so the public
   * constructors always pass fresh instances.
   */
  private TightBounds2D(@NotNull BoundingBox2D boundingBox, @NotNull BoundingCircle2D boundinCircle)
  {
    super();
    this.boundingBox = boundingBox;
    this.boundinCircle = boundinCircle;
  }

  public TightBounds2D()
  {
    this(new BoundingBox2D(), new BoundingCircle2D());
  }

  public TightBounds2D(@NotNull Bounds2D circleAndBox)
  {
    this(new BoundingBox2D(circleAndBox), new BoundingCircle2D(circleAndBox));
  }

  @Override
  public void add(final double x, final double y)
  {
    // Both trackers receive each point so they keep covering the same set of points.
    boundingBox.add(x, y);
    boundinCircle.add(x, y);
  }

  @Override
  public void add(@NotNull final Bounds2D bounds)
  {
    boundingBox.add(bounds);
    boundinCircle.add(bounds);
  }

  @NotNull
  @Override
  public IPoint2D getMinimalCorner()
  {
    return boundingBox.getMinimalCorner();
  }

  @NotNull
  @Override
  public IPoint2D getMaximalCorner()
  {
    return boundingBox.getMaximalCorner();
  }

  @NotNull
  @Override
  public IPoint2D getCenter()
  {
    return boundinCircle.getCenter();
  }

  @Override
  public double getRadius()
  {
    return boundinCircle.getRadius();
  }

  @NotNull
  @Override
  public IVector2D getExtent()
  {
    return boundingBox.getExtent();
  }

  @Override
  public void translate(final double dx, final double dy)
  {
    boundinCircle.translate(dx, dy);
    boundingBox.translate(dx, dy);
  }

  @Override
  public boolean isValid()
  {
    return boundinCircle.isValid();
  }

  @Override
  public void clear()
  {
    // Both are reset so later adds start from an empty state in each.
    boundinCircle.clear();
    boundingBox.clear();
  }
}
