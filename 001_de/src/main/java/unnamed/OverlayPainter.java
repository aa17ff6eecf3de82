package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Painter drawing additional content into a view.
 */
public interface OverlayPainter {

    /**
     * Draw something into the view.
     * @param g the graphics context to paint into
     * @param view the size of the drawing area
     * @param fastDraw drawing flag handed over by the view
     */
    void paint(Graphics g, Dimension view, boolean fastDraw);
}
