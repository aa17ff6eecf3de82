package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;

import java.util.Collection;

/**
 * Control mesh for surfaces with weighted points; every constructor fixes the point access to
 * RATIONAL_3D, so points are always treated as homogeneous 3D coordinates.
 */
public class RationalControlMesh extends MutableControlMesh<IHomCoords3D, HomCoords3D, IHomCoords3D> {

    /**
     * Creates a new rational control mesh.
     *
     * @param sizeU          the size in <code>u-</code>direction
     * @param rationalPoints the points of the mesh
     */
    RationalControlMesh(int sizeU, @NotNull Countable<? extends IHomCoords3D> rationalPoints) {
        super(PointAccess.RATIONAL_3D, sizeU, rationalPoints);
    }

    /**
     * Creates a new rational control mesh.
     *
     * @param sizeU          the size in <code>u-</code>direction
     * @param rationalPoints the points of the mesh
     */
    public RationalControlMesh(int sizeU, @NotNull Collection<? extends IHomCoords3D> rationalPoints) {
        super(PointAccess.RATIONAL_3D, sizeU, rationalPoints);
    }

    /**
     * Creates a new rational control mesh.
     *
     * @param sizeU          the size in <code>u-</code>direction
     * @param rationalPoints the points of the mesh
     */
    public RationalControlMesh(int sizeU, @NotNull IHomCoords3D... rationalPoints) {
        super(PointAccess.RATIONAL_3D, sizeU, rationalPoints);
    }

    /**
     * Creates a new rational control mesh.
     *
     * @param sizeU the size in <code>u-</code>direction
     * @param sizeV the size in <code>v-</code>direction
     */
    public RationalControlMesh(int sizeU, int sizeV) {
        super(PointAccess.RATIONAL_3D, sizeU, sizeV);
    }
}
