package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;

import java.util.Collection;
import java.util.List;

/**
 * A 2D variable mesh of {@link IPoint3D} points.
 *
 */
public class NonRationalControlMesh
extends MutableControlMesh<IPoint3D, Point3D, IVector3D>
{
    /**
     * Constructor with initial points and size
     *
     * @param sizeU the first index size
     * @param points the points as a simple 1D array
     */
    public NonRationalControlMesh(int sizeU, @NotNull List<? extends IPoint3D> points)
    {
        // The List overload of the superclass is chosen here, and every constructor uses the
        // non-rational 3D point access.
        super(PointAccess.NON_RATIONAL_3D, sizeU, points);
    }

    /**
     * Constructor with initial points and size
     *
     * @param sizeU the first index size
     * @param points the points as a simple 1D array
     */
    public NonRationalControlMesh(int sizeU, @NotNull Collection<? extends IPoint3D> points)
    {
        super(PointAccess.NON_RATIONAL_3D, sizeU, points);
    }

    /**
     * Constructor with points; the size in U direction is optional
     *
     * @param sizeU the first index size, or 0 for automatic size
     * @param points the points as a simple 1D array
     */
    public NonRationalControlMesh(int sizeU, @NotNull IPoint3D... points)
    {
        // A sizeU of 0 leaves the U size to be derived from the number of points.
        super(PointAccess.NON_RATIONAL_3D, sizeU, points);
    }

    /**
     * Creates an empty mesh with the given size. All points are set to {@code null}.
     *
     * @param sizeU the size in U direction
     * @param sizeV the size in V direction
     */
    public NonRationalControlMesh(int sizeU, int sizeV)
    {
        // The mesh starts with null points; each cell must be set before it is read.
        super(PointAccess.NON_RATIONAL_3D, sizeU, sizeV);
    }

}
