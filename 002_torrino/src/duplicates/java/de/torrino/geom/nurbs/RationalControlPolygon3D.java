/*
 * Holds an editable control polygon of 3D homogeneous points, with every constructor bound to
 * PointAccess.RATIONAL_3D. Derived polygons, whether from arrays, lists or transformations, come
 * back as this type through the two create overloads.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.List;

public class RationalControlPolygon3D
        extends MutableControlPolygon<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> {
    public RationalControlPolygon3D(int capacity, @NotNull Iterable<? extends IHomCoords3D> points) {
        super(PointAccess.RATIONAL_3D, capacity, points);
    }

    public RationalControlPolygon3D(@NotNull Collection<? extends IHomCoords3D> points) {
        super(PointAccess.RATIONAL_3D, points);
    }

    public RationalControlPolygon3D(@NotNull IHomCoords3D... points) {
        super(PointAccess.RATIONAL_3D, points);
    }

    public RationalControlPolygon3D(int capacity) {
        super(PointAccess.RATIONAL_3D, capacity);
    }

    /**
     * Takes the capacity from points.size(). For example, a Countable of 4 points reserves room
     * for 4.
     */
    public RationalControlPolygon3D(@NotNull Countable<? extends IHomCoords3D> points) {
        this(points.size(), points);
    }

    private RationalControlPolygon3D(@NotNull List<IHomCoords3D> controlPoints) {
        super(PointAccess.RATIONAL_3D, controlPoints);
    }

    /**
     * Points are already rational 3D, so no conversion is needed and a copy is enough.
     */
    @Override
    public @NotNull RationalControlPolygon3D toRational3D() {
        return copy();
    }

    /**
     * The array can only match the varargs constructor, because no other constructor accepts an
     * array.
     */
    @Override
    public @NotNull RationalControlPolygon3D create(@NotNull HomCoords3D[] controlPoints) {
        return new RationalControlPolygon3D(controlPoints);
    }

    @Override
    protected @NotNull RationalControlPolygon3D create(@NotNull List<IHomCoords3D> controlPoints) {
        return new RationalControlPolygon3D(controlPoints);
    }

    /**
     * Goes through the public Collection constructor, not the private List one, so the copy is
     * built from the current points.
     */
    @Override
    public @NotNull RationalControlPolygon3D copy() {
        return new RationalControlPolygon3D((Collection<? extends IHomCoords3D>) points);
    }

    /**
     * Maps each point through trafo.mult with getAdaptedPoints, then wraps the result with the
     * List-based create.
     */
    public @NotNull RationalControlPolygon3D getTransformed(@NotNull Transformation3D trafo) {
        return create(getAdaptedPoints((v) -> trafo.mult(v)));
    }
}
