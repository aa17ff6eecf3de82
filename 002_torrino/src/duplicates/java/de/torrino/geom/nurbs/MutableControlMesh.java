package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.generics.function.Function1;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.List;

/**
 * Default implementation for a control mesh, featuring changeable points.
 *
 * @param <P> the point type of the control points (might be the same as <code>MP</code>)
 * @param <MP> the mutable point type for this control mesh
 * @param <D> the difference point type for this control mesh
 */
public class MutableControlMesh<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> extends BasicControlMesh<P, MP, D> implements VarControlMesh<P, MP, D> {

    /**
     * Creates a new control mesh from the given data.
     * @param pointAccess the point access
     * @param sizeU the line size (positive !)
     * @param controlPoints the row-wise flattened control points
     * @throws IllegalArgumentException if the capacity of <code>controlPoints</code> is not a multiple of <code>sizeU</code>
     * @throws NullPointerException if <code>controlPoints</code> is <code>null</code> or empty
     */
    public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, int sizeU, @NotNull List<? extends P> controlPoints) {
        // The cast picks the Collection constructor of the superclass instead of recursing into an
        // overload taking a List.
        super(pointAccess, sizeU, (Collection<? extends P>) controlPoints);
    }

    /**
     * Creates a new control mesh from the given data.
     * @param pointAccess the point access
     * @param sizeU the line size (positive !)
     * @param controlPoints the row-wise flattened control points
     * @throws IllegalArgumentException if the capacity of <code>controlPoints</code> is not a multiple of <code>sizeU</code>
     * @throws NullPointerException if <code>controlPoints</code> is <code>null</code> or empty
     */
    public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, int sizeU, @NotNull Collection<? extends P> controlPoints) {
        super(pointAccess, sizeU, controlPoints);
    }

    /**
     * Creates a new control mesh from the given data.
     * @param pointAccess the point access
     * @param sizeU the line size (positive !)
     * @param controlPoints the row-wise flattened control points
     * @throws IllegalArgumentException if the capacity of <code>controlPoints</code> is not a multiple of <code>sizeU</code>
     * @throws NullPointerException if <code>controlPoints</code> is <code>null</code> or empty
     */
    public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, int sizeU, @NotNull Countable<? extends P> controlPoints) {
        super(pointAccess, sizeU, controlPoints);
    }

    /**
     * Creates a new control mesh from the given data.
     * @param pointAccess the point access
     * @param sizeU the line size (positive !)
     * @param controlPoints the row-wise flattened control points
     * @throws IllegalArgumentException if the capacity of <code>controlPoints</code> is not a multiple of <code>sizeU</code>
     * @see #MutableControlMesh(PointAccess, int, java.util.List)
     */
    @SafeVarargs public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, int sizeU, @NotNull P... controlPoints) {
        super(pointAccess, sizeU, controlPoints);
    }

    /**
     * Creates a new control mesh with the given size.
     * @param pointAccess the point acces
     * @param sizeU the size in U
     * @param sizeV the size in V
     * @throws IllegalArgumentException if <code>sizeU</code> or <code>sizeV</code> is not positive
     */
    public MutableControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, int sizeU, int sizeV) {
        super(pointAccess, sizeU, sizeV);
    }

    /**
     * Copy constructor.
     * @param copy the mesh to copy
     */
    public MutableControlMesh(@NotNull ControlMesh<P, MP, D> copy) {
        // Starts as an empty mesh of the same size, then fills it point by point through set, so
        // every point is copied.
        super(copy.getPointAccess(), copy.getSizeU(), copy.getSizeV());
        // Iterates from the last index down, which visits each of the sizeU times sizeV cells
        // exactly once; the order has no effect on the result.
        for (int v = copy.getSizeV() - 1; v >= 0; v--)
            for (int u = copy.getSizeU() - 1; u >= 0; u--) {
                this.set(u, v, copy.get(u, v));
            }
    }

    /**
     * Creates a mesh holding the points of the original after applying the given transformation,
     * with the same point access and size.
     */
    public MutableControlMesh(@NotNull ControlMesh<P, MP, D> original, @NotNull Transformation3D transformation) {
        super(original.getPointAccess(), original.getSizeU(), original.getSizeV());
        PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = original.getPointAccess();
        for (int v = original.getSizeV() - 1; v >= 0; v--)
            for (int u = original.getSizeU() - 1; u >= 0; u--) {
                // The transformed point passes through set, so it is copied once more before
                // storage.
                this.set(u, v, pointAccess.getTransformedPoint(transformation, original.get(u, v)));
            }
    }

    /**
     * Stores a copy made by the point access, so later changes to the caller's object do not reach
     * the mesh.
     */
    @Override
    public void set(int u, int v, @NotNull P controlPoint) {
        controlPoints.setElement(getPointAccess().copyPoint(controlPoint), u, v);
    }

    /**
     * Replaces every control point with the result of the function, applied in place to the point
     * storage.
     */
    public void changeAll(@NotNull Function1<? extends P,? super P> transformation) {
        controlPoints.changeAll(transformation);
    }
}
