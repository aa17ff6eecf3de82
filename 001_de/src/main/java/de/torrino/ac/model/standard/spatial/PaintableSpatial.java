/*
 * Base for drawers that paint through their own Graphics2D, made with create(), so stroke changes
 * stay off the caller's context. beginGroup and endGroup pass that copy to the ShapePainter's
 * paintBefore and paintAfter hooks.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Graphics2D;

import unnamed.ShapePainter;
import unnamed.StrokeCache;
import unnamed.Transform3D;

/**
 * Spatial which paints to its own copy of a graphics context.
 */
public abstract class PaintableSpatial extends AbstractTransformDrawer {

  protected final Graphics2D graphics;
  protected final ShapePainter painter;
  private final StrokeCache strokeFactory = new StrokeCache();

  protected PaintableSpatial(final Transform3D xform, final Graphics2D g, final ShapePainter p) {
    super(xform);
    this.graphics = (Graphics2D)g.create();
    this.painter = p;
  }

  protected PaintableSpatial(final PaintableSpatial other,
                             final SpatialPainter delegate) {
    super(other, delegate);
    this.painter = other.painter;
    // A copied instance shares the painter but gets its own Graphics2D.
    this.graphics = (Graphics2D)other.graphics.create();
  }

  @Override
  public void beginGroup() {
    this.painter.paintBefore(this.graphics);
  }

  @Override
  public void endGroup() {
    this.painter.paintAfter(this.graphics);
  }

  protected void setStrokeWidth(final double lineWidth) {
    // Written as !(>= 0) so that NaN, as well as negative widths, leaves the current stroke
    // unchanged.
    if (!(lineWidth >= 0.0))
      return;
    this.graphics.setStroke(this.strokeFactory.strokeFor(lineWidth));
  }

}
