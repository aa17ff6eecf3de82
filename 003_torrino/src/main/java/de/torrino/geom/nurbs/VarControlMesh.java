package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * A control mesh whose points can be changed.
 *
 * @param <P>  point type
 * @param <MP> mutable point type
 * @param <D>  derivative type
 */
public interface VarControlMesh<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> extends ControlMesh<P, MP, D>
{
    /**
     * Sets a control point.
     * @param u U index
     * @param v V index
     * @param valueToBeStored the new point
     */
    void set(int u, int v, @NotNull P valueToBeStored);
}
