package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;

/**
 * Immutable valid 2D bounds.
 */
public class SimpleBounds2D implements Bounds2D
{
    /**
     * The constructor orders each pair, so minX <= maxX and minY <= maxY for finite input, which
     * isValid relies on.
     */
    private final double minX, minY, maxX, maxY;

    /**
     * Creates bounds enclosing the two given points.
     * @param p1 one corner
     * @param p2 the opposite corner
     */
    public SimpleBounds2D(@NotNull Coordinates2D p1, @NotNull Coordinates2D p2)
    {
        this(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    /**
     * Creates bounds enclosing the two given points.
     * @param x1 X of one corner
     * @param y1 Y of one corner
     * @param x2 X of the opposite corner
     * @param y2 Y of the opposite corner
     */
    public SimpleBounds2D(double x1, double y1, double x2, double y2)
    {
        // Corner order does not matter: (3, 1) and (0, 5) give min (0, 1) and max (3, 5).
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
    }

    @Override
    @NotNull
    public IPoint2D getMinimalCorner()
    {
        // A new point is created on each call; the fields themselves are never handed out.
        return new ImmutablePoint2D(minX, minY);
    }

    @Override
    @NotNull
    public IPoint2D getMaximalCorner()
    {
        return new ImmutablePoint2D(maxX, maxY);
    }

    @Override
    public double getMinimalX()
    {
        return minX;
    }

    @Override
    public double getMinimalY()
    {
        return minY;
    }

    @Override
    public double getMaximalX()
    {
        return maxX;
    }

    @Override
    public double getMaximalY()
    {
        return maxY;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return "{SimpleBounds2D: min=(" + minX + "," + minY + ") max=(" + maxX + "," + maxY + ")}";
    }
}
