package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;

/**
 * Immutable valid 3D bounds.
 */
public class SimpleBounds3D implements Bounds3D
{
    /**
     * The constructor orders each pair, so every minimum is at most its maximum for finite input,
     * which isValid relies on.
     */
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Creates bounds enclosing the two given points.
     * @param p1 one corner
     * @param p2 the opposite corner
     */
    public SimpleBounds3D(@NotNull Coordinates3D p1, @NotNull Coordinates3D p2)
    {
        this(p1.getX(), p1.getY(), p1.getZ(), p2.getX(), p2.getY(), p2.getZ());
    }

    /**
     * Creates bounds enclosing the two given points.
     * @param x1 X of one corner
     * @param y1 Y of one corner
     * @param z1 Z of one corner
     * @param x2 X of the opposite corner
     * @param y2 Y of the opposite corner
     * @param z2 Z of the opposite corner
     */
    public SimpleBounds3D(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        // Corner order does not matter: (2, 0, 4) and (1, 3, -1) give min (1, 0, -1) and max (2,
        // 3, 4).
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    @Override
    @NotNull
    public IPoint3D getMinimalCorner()
    {
        // A new point is created on each call; the fields themselves are never handed out.
        return new ImmutablePoint3D(minX, minY, minZ);
    }

    @Override
    @NotNull
    public IPoint3D getMaximalCorner()
    {
        return new ImmutablePoint3D(maxX, maxY, maxZ);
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
    public double getMinimalZ()
    {
        return minZ;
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
    public double getMaximalZ()
    {
        return maxZ;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return "{SimpleBounds3D: min=(" + minX + "," + minY + "," + minZ + ") max=(" + maxX + "," + maxY + "," + maxZ + ")}";
    }
}
