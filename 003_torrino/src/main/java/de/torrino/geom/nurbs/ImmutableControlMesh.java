/*
 * A final NURBS control mesh type whose constructors all forward unchanged to BasicControlMesh,
 * with PointAccess fixed to IPoint3D and IVector3D as the Euclidean point and vector types. sizeU,
 * together with either a flat point source or a sizeV count, is handed straight to the superclass.
 * Its only added behavior is the transformed override, which returns the same instance when the
 * transformation is the identity.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.List;

/**
 * Immutable NURBS control mesh.
 *
 */
public final class ImmutableControlMesh<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
    extends BasicControlMesh<P, MP, D> {
    public ImmutableControlMesh(@NotNull final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
                                final int sizeU, @NotNull final List<P> controlPoints)
    {
        super(pointAccess, sizeU, controlPoints);
    }

    public ImmutableControlMesh(@NotNull final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, final int sizeU, @NotNull final Collection<P> controlPoints)
    {
        super(pointAccess, sizeU, controlPoints);
    }

    public ImmutableControlMesh(@NotNull final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, final int sizeU, @NotNull final Indexable<P> controlPoints)
    {
        super(pointAccess, sizeU, controlPoints);
    }

    @SafeVarargs
    public ImmutableControlMesh(@NotNull final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, final int sizeU, @NotNull final P... controlPoints)
    {
        super(pointAccess, sizeU, controlPoints);
    }

    /**
     * Gives only the grid dimensions, with no points; what fills the grid is decided by
     * BasicControlMesh.
     */
    public ImmutableControlMesh(@NotNull final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, final int sizeU, int sizeV)
    {
        super(pointAccess, sizeU, sizeV);
    }

    public ImmutableControlMesh(@NotNull final ControlMesh<P, MP, D> other)
    {
        super(other);
    }

    /**
     * Skips the transform entirely for an identity and returns this, so no new mesh is built; any
     * other transformation goes to BasicControlMesh.
     */
    @Override
    public @NotNull ControlMesh<P, MP, D> transformed(@NotNull final Transformation3D trafo)
    {
        return trafo.isIdentity() ? this : super.transformed(trafo);
    }
}
