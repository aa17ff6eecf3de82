/*
 * Moves the view step by step toward showing a target rectangle. For each progress step it works
 * out the scale zFinal at which the target fits, then a visible rectangle that zooms geometrically
 * about a fixed point, from the whole view at origin (0, 0) toward the target, and passes it to
 * zoomToBounds.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 * Animated zoom towards a target rectangle.
 */
public class ZoomTransition extends ViewAnimation {
    private final Rectangle2D target;
    private final boolean fitToBounds;

    public ZoomTransition(DrawingView v, Rectangle2D target, boolean fitToBounds) {
        super(v);
        this.target = target;
        this.fitToBounds = fitToBounds;
    }

    @Override
    protected void onProgress(double start, double stop) {
        final Dimension sz = view.getViewSize();
        final double w0 = sz.width;
        final double h0 = sz.height;
        // scale at which the target fits into the view
        final double zFinal = Math.min(w0 / target.getWidth(), h0 / target.getHeight());
        // With a scale of exactly 1, zFinal - 1 below would be zero, so no zoom is applied.
        if (zFinal == 1) return;
        final double t0 = start;
        final double t1 = stop;
        // The zoom runs from 1/zFinal to 1 as stop - start runs from 0 to 1. Example: zFinal 4 at
        // 0.5 gives 2/4 = 0.5.
        final double zoom = Math.pow(zFinal, t1 - t0) / zFinal;
        // find the origin coordinates
        final double u0 = target.getCenterX() - sz.width / 2 / zFinal;
        final double v0 = target.getCenterY() - sz.height / 2 / zFinal;
        final double uF = w0 / zFinal;
        final double vF = h0 / zFinal;
        // This is the point that stays fixed: at zoom 1 the corner is (u0, v0), and at zoom
        // 1/zFinal it is (0, 0).
        final double zu0 = u0 * zFinal / (zFinal - 1d);
        final double zv0 = v0 * zFinal / (zFinal - 1d);
        // Example: a view of 800 by 600 and a 200 by 100 target centred at (300, 200) give zFinal
        // 4, u0 200 and zu0 266.7; at zoom 0.5 the rectangle is 400 wide and starts at x 133.3.
        final Rectangle2D r2d = new Rectangle2D.Double(zu0 - (zu0 - u0) / zoom, zv0 - (zv0 - v0) / zoom, uF / zoom, vF / zoom);
        // Progress values from 1 up are passed on as the final step.
        view.zoomToBounds(r2d, fitToBounds, t1 >= 1);
    }
}
