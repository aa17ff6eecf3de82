package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;

import java.util.Collection;
import java.util.List;

/**
 * A 2D variable mesh of homogeneous 3D points.
 *
 */
public class RationalControlMesh
extends MutableControlMesh<IHomCoords3D, HomCoords3D, IHomCoords3D>
{
    /**
     * Constructor with initial points and size
     *
     * @param sizeU the first index size
     * @param points the points as a simple 1D array
     */
    RationalControlMesh(int sizeU, @NotNull List<? extends IHomCoords3D> points)
    {
        // This List constructor is package-private, while the others are public. Every constructor
        // uses the rational 3D point access.
        super(PointAccess.RATIONAL_3D, sizeU, points);
    }

    /**
     * Constructor with initial points and size
     *
     * @param sizeU the first index size
     * @param points the points as a simple 1D array
     */
    public RationalControlMesh(int sizeU, @NotNull Collection<? extends IHomCoords3D> points)
    {
        super(PointAccess.RATIONAL_3D, sizeU, points);
    }

    /**
     * Constructor with points; the size in U direction is optional
     *
     * @param sizeU the first index size, or 0 for automatic size
     * @param points the points as a simple 1D array
     */
    public RationalControlMesh(int sizeU, @NotNull IHomCoords3D... points)
    {
        // A sizeU of 0 leaves the U size to be derived from the number of points.
        super(PointAccess.RATIONAL_3D, sizeU, points);
    }

    /**
     * Creates an empty mesh with the given size. All points are set to {@code null}.
     *
     * @param sizeU the size in U direction
     * @param sizeV the size in V direction
     */
    public RationalControlMesh(int sizeU, int sizeV)
    {
        // The mesh starts with null points; each cell must be set before it is read.
        super(PointAccess.RATIONAL_3D, sizeU, sizeV);
    }
}
