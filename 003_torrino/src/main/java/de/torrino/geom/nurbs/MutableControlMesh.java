package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.function.Function1;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.List;

/**
 * A 2D variable array of (generic) {@link Coordinates} points.
 *
 * @param <P> the point class for input and output points.
 * @param <MP> the associated mutable point class.
 * @param <D> the point difference class
 */
public class MutableControlMesh<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
extends BasicControlMesh<P, MP, D>
implements VarControlMesh<P, MP, D>
{
    /**
     * Constructor with initial points and size
     *
     * @param pa the point access object
     * @param sizeU the first index size
     * @param points the points as a simple 1D array
     */
    public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pa,
                              int sizeU, @NotNull List<? extends P> points)
    {
        // The cast picks the Collection overload of the superclass constructor, which copies the
        // points, instead of recursing into a List-specific path.
        super(pa, sizeU, (Collection<? extends P>) points);
    }

    /**
     * Constructor with initial points and size. This constructor makes a defensive copy of the initial points.
     *
     * @param pa the point access object
     * @param sizeU the first index size
     * @param points the points as a simple 1D array
     */
    public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pa, int sizeU, @NotNull Collection<? extends P> points)
    {
        super(pa, sizeU, points);
    }

    /**
     * Constructor with initial points and size
     *
     * @param pa the point access object
     * @param sizeU the first index size
     * @param points the points as a simple 1D array
     */
    public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pa,
                              int sizeU, @NotNull Indexable<? extends P> points)
    {
        super(pa, sizeU, points);
    }

    /**
     * Constructor with points; the size in U direction is optional
     *
     * @param pa the point access object
     * @param sizeU the first index size, or 0 for automatic size
     * @param points the points as a simple 1D array
     */
    @SafeVarargs
    public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pa, int sizeU, @NotNull P... points)
    {
        super(pa, sizeU, points);
    }

    /**
     * Creates an empty mesh with the given size. All points are set to {@code null}.
     *
     * @param pa the point access object
     * @param sizeU the size in U direction
     * @param sizeV the size in V direction
     */
    public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pa, int sizeU, int sizeV)
    {
        super(pa, sizeU, sizeV);
    }

    /**
     * Creates a (deep) copy of the original mesh
     *
     * @param mesh the original mesh.
     */
    public MutableControlMesh(@NotNull ControlMesh<P, MP, D> mesh) {
        // The mesh is created empty at the source size first, so every set below writes into an
        // allocated cell.
        super(mesh.getPointAccess(), mesh.getSizeU(), mesh.getSizeV());
        // Every cell is filled through set, which copies each point, so the new mesh shares no
        // point objects with the original.
        for (int v = mesh.getSizeV() - 1; v >= 0; --v) {
            for (int u = mesh.getSizeU() - 1; u >= 0; --u)
                set(u, v, mesh.get(u, v));
        }
    }

    /**
     * Creates a transformed copy of the original mesh
     *
     * @param mesh the original mesh.
     * @param trafo the transformation to apply to each point
     */
    public MutableControlMesh(@NotNull ControlMesh<P, MP, D> mesh, @NotNull Transformation3D trafo) {
        // The source's point access is reused, so the copy keeps the same point type, rational or
        // not.
        super(mesh.getPointAccess(), mesh.getSizeU(), mesh.getSizeV());
        PointAccess<P, MP, D, IPoint3D, IVector3D> pa = mesh.getPointAccess();
        for (int v = mesh.getSizeV() - 1; v >= 0; --v) {
            // Each point is transformed through the point access, so homogeneous points are
            // handled by its own rule.
            for (int u = mesh.getSizeU() - 1; u >= 0; --u)
                set(u, v, pa.getTransformedPoint(trafo, mesh.get(u, v)));
        }
    }

    /**
     * The stored value is a copy, so later changes to the caller's object do not alter the mesh.
     */
    @Override
    public void set(int u, int v, @NotNull P valueToBeStored) {
        controlPoints.setElement(getPointAccess().copyPoint(valueToBeStored), u, v);
    }

    /**
     * The function is applied to the stored points in place; its results are stored without the
     * copy that set makes.
     */
    public void changeAll(@NotNull Function1<? extends P, ? super P> adaptPoint) {
        controlPoints.changeAll(adaptPoint);
    }
}
