package de.torrino.geom;

import java.awt.geom.Point2D;

/**
 * An interface that can draw lines based on {@code double} values.
 */
public interface LineDrawer2D
{
    /**
     * Draws the given {@code points} of the {@link #drawPolyline given polyline} and closes the path.
     * @param points The "points", the first {@code nPoints} are processed
     * @param nPoints The number of points of the path
     * @see #drawPolyline(Point2D[], int)
     */
    void drawPolygon(final Point2D[] points, final int nPoints);

    /**
     * Draws the given {@code points} of the path.
     * @param points The "points", the first {@code nPoints} are processed
     * @param nPoints The number of points of the path
     * @see #drawPolygon(Point2D[], int)
     * @see #drawLine(Point2D, Point2D)
     */
    void drawPolyline(final Point2D[] points, final int nPoints);

    /**
     * Draws a line from {@code start} to {@code end}.
     * @param start The first point (start point of the line)
     * @param end The second point (end point of the line)
     */
    void drawLine(final Point2D start, final Point2D end);
}
