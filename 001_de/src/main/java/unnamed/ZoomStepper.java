package unnamed;

import java.awt.Dimension;

public class ZoomStepper extends ZoomController
{
   private final double factor;

   public ZoomStepper(ZoomHost host, double factor)
   {
      super(host);

      this.factor = factor;
   }

   @Override
   protected void applyZoomStep(double oldScale, double newScale)
   {
      // Scales with the change in scale, so equal scales give a zero factor.
      double zoomFactor = factor * (newScale - oldScale);
      Dimension size = host.getSize();
      // Zooms about the centre of the host.
      AwtPoint2D focus = new AwtPoint2D(0.5 * size.width, 0.5 * size.height);
      host.zoomBy(zoomFactor, focus, newScale >= 1);
   }
}
