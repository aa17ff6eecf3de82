/*
 * Wraps a prepared render target and a spatial model as a printable page. Drawing clips the device
 * to the print bounds, sets a stroking drawer for that device as the target's delegate, and then
 * paints the whole model with this object as the style key. Line widths from the inherited style
 * are raised to the minimum set through setMinLineWidth.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.model.standard.spatial.SpatialNode;
import de.torrino.ac.model.standard.spatial.StatefulDrawTarget;
import de.torrino.ac.model.standard.spatial.StrokingDrawer;
import de.torrino.ac.view.standard.print.PrintPage;
import de.torrino.util.measure.Measure;

import java.awt.geom.Rectangle2D;

import unnamed.DelegatingStyle;
import unnamed.GeometryRenderer;
import unnamed.NodeKey;
import unnamed.ProgressListener;
import unnamed.Transform3D;

class SpatialPrintable extends DelegatingStyle implements PrintPage {
  private final StatefulDrawTarget renderTarget;
  private final SpatialNode spatialModel;
  private final Rectangle2D printBounds;
  private final Rectangle2D pageBounds;
  private final double scale;

  private double minimumWidth;

  SpatialPrintable(NodeKey style,
    StatefulDrawTarget target,
    SpatialNode model,
    Rectangle2D printBounds,
    Rectangle2D pageBounds,
    double scale)
  {
    super(style);
    this.renderTarget = target;
    this.spatialModel = model;
    // The print bounds are cloned, so later changes to the caller's rectangle do not move the
    // clip; the page bounds are kept as given.
    this.printBounds = (Rectangle2D) printBounds.clone();
    this.pageBounds = pageBounds;
    this.scale = scale;
  }

  @Override
  public void draw(final GeometryRenderer device, final ProgressListener callable) {
    final StrokingDrawer drawer = new StrokingDrawer(device);
    device.clipTo(printBounds, getResource(), true);
    // The delegate is set before drawModel runs, so the model is painted against this call's
    // device.
    renderTarget.setDelegate(drawer);
    SpatialView.drawModel(renderTarget, spatialModel, this, callable);
  }

  /**
   * Returns the transform of the render target.
   *
   * @return the transform of the render target
   */
  @Override
  public Transform3D getTransform() {
    return renderTarget.getTransform();
  }

  @Override
  public Rectangle2D getBounds() {
    return pageBounds;
  }

  @Override
  public double getScale() {
    return scale;
  }

  @Override
  public void setMinLineWidth(double minimumWidth) {
    this.minimumWidth = minimumWidth;
  }

  @Override
  public double lineWidthFor(short rawWeight, Measure defaultUnit) {
    final double width = super.lineWidthFor(rawWeight, defaultUnit);
    // Example: with a minimum of 0.5, a style width of 0.2 becomes 0.5 and 0.8 stays 0.8. The
    // minimum starts at 0.0, so widths are unchanged until it is set.
    return width < minimumWidth ? minimumWidth : width;
  }
}
