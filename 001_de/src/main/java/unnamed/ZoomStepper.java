/*
 * Animation step that rotates the view about its centre by the stored factor times the change in
 * scale.
 */
package unnamed;

import java.awt.Dimension;

public class ZoomStepper extends ViewAnimation
{
   private final double angle;

   public ZoomStepper(DrawingView host, double factor)
   {
      super(host);

      this.angle = factor;
   }

   @Override
   protected void onProgress(double oldScale, double newScale)
   {
      // Example: factor 2 and a scale going from 0.4 to 0.5 give 0.2.
      double zoomFactor = angle * (newScale - oldScale);
      Dimension size = view.getViewSize();
      AwtPoint2D focus = new AwtPoint2D(0.5 * size.width, 0.5 * size.height);
      // The last argument is true once the new scale reaches 1.
      view.rotateAt(zoomFactor, focus, newScale >= 1);
   }
}
