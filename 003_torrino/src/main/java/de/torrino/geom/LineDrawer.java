package de.torrino.geom;

/**
 * An interface that can draw lines based on {@code int} values.
 */
public interface LineDrawer
{
    /**
     * Draws the given {@code points} of the {@link #drawPolyline given polyline} and closes the path.
     * @param xPoints The x-coordinates of the path, may contain excess elements
     * @param yPoints The y-coordinates of the path, may contain excess elements
     * @param nPoints The number of points of the path
     * @param filled {@code true} if the result should be filled, {@code false} if only the path should be drawn.
     * @see #drawPolyline(int[], int[], int)
     */
    void drawPolygon(final int[] xPoints, final int[] yPoints, final int nPoints, final boolean filled);

    /**
     * Draws the given {@code points} of the path.
     * @param xPoints The x-coordinates of the path, may contain excess elements
     * @param yPoints The y-coordinates of the path, may contain excess elements
     * @param nPoints The number of points of the path
     * @see #drawPolygon(int[], int[], int, boolean)
     * @see #drawLine(int, int, int, int)
     */
    void drawPolyline(final int[] xPoints, final int[] yPoints, final int nPoints);

    /**
     * Draws a line from the start point to the end point.
     * @param x1 The x-coordinate of the start point
     * @param y1 The y-coordinate of the start point
     * @param x2 The x-coordinate of the end point
     * @param y2 The y-coordinate of the end point
     */
    void drawLine(final int x1, final int y1, final int x2, final int y2);
}
