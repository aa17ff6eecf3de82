/*
 * Forwards a line drawer's integer-coordinate calls unchanged to the matching Graphics methods.
 * Colour, stroke and clip therefore come from whatever state the caller has set on the context.
 */
package unnamed;

import de.torrino.geom.LineDrawer;

import java.awt.Graphics;

/**
 * Draws the lines and polygons of a line drawer into a graphics context.
 */
class GraphicsCanvas implements LineDrawer {
    private final Graphics graphics;

    GraphicsCanvas(Graphics graphics) {
        this.graphics = graphics;
    }

    @Override
    public void drawPolygon(final int[] xPoints, final int[] yPoints, final int nPoints, final boolean filled) {
        // The flag picks a solid fill over an outline of the same points.
        if (filled) {
            graphics.fillPolygon(xPoints, yPoints, nPoints);
        } else {
            graphics.drawPolygon(xPoints, yPoints, nPoints);
        }
    }

    @Override
    public void drawPolyline(final int[] xPoints, final int[] yPoints, final int nPoints) {
        graphics.drawPolyline(xPoints, yPoints, nPoints);
    }

    @Override
    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }
}
