package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;

import java.util.Collection;

/**
 * A read/write control mesh class.
 */
public class NonRationalControlMesh extends MutableControlMesh<IPoint3D, Point3D, IVector3D> {
    /**
     * Creates a new control mesh from the given data.
     *
     * @param sizeU         the line size (positive !)
     * @param controlPoints the row-wise flattened control points
     * @throws IllegalArgumentException if the capacity of <code>controlPoints</code> is not a multiple of <code>sizeU</code>
     * @throws NullPointerException     if <code>controlPoints</code> is <code>null</code> or empty
     */
    public NonRationalControlMesh(int sizeU, @NotNull Countable<? extends IPoint3D> controlPoints) {
        // All constructors fix the point access to non-rational 3D points.
        super(PointAccess.NON_RATIONAL_3D, sizeU, controlPoints);
    }

    /**
     * Creates a new control mesh from the given data.
     *
     * @param sizeU         the line size (positive !)
     * @param controlPoints the row-wise flattened control points
     * @throws IllegalArgumentException if the capacity of <code>controlPoints</code> is not a multiple of <code>sizeU</code>
     * @throws NullPointerException     if <code>controlPoints</code> is <code>null</code> or empty
     */
    public NonRationalControlMesh(int sizeU, @NotNull Collection<? extends IPoint3D> controlPoints) {
        super(PointAccess.NON_RATIONAL_3D, sizeU, controlPoints);
    }

    /**
     * Creates a new control mesh from the given data.
     *
     * @param sizeU         the line size (positive !)
     * @param controlPoints the row-wise flattened control points
     * @throws IllegalArgumentException if the capacity of <code>controlPoints</code> is not a multiple of <code>sizeU</code>
     * @see #NonRationalControlMesh(int, java.util.Collection)
     */
    public NonRationalControlMesh(int sizeU, @NotNull IPoint3D... controlPoints) {
        super(PointAccess.NON_RATIONAL_3D, sizeU, controlPoints);
    }

    /**
     * Creates a new control mesh with the given size.
     *
     * @param sizeU the size in U
     * @param sizeV the size in V
     * @throws IllegalArgumentException if <code>sizeU</code> or <code>sizeV</code> is not positive
     */
    public NonRationalControlMesh(int sizeU, int sizeV) {
        // Creates a mesh with sizeU times sizeV point slots, e.g. 4 by 3 gives 12.
        super(PointAccess.NON_RATIONAL_3D, sizeU, sizeV);
    }
}
