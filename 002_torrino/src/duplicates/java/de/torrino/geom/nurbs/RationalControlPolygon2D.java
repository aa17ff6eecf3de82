/*
 * Holds an editable control polygon of 2D homogeneous points, with every constructor bound to
 * PointAccess.RATIONAL_2D. Derived polygons come back through create, so they keep this concrete
 * type.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Transformation2D;

import java.util.Collection;
import java.util.List;

public class RationalControlPolygon2D
        extends MutableControlPolygon<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> {
    public RationalControlPolygon2D(int capacity, @NotNull Iterable<? extends IHomCoords2D> points) {
        super(PointAccess.RATIONAL_2D, capacity, points);
    }

    public RationalControlPolygon2D(@NotNull Collection<? extends IHomCoords2D> points) {
        super(PointAccess.RATIONAL_2D, points);
    }

    public RationalControlPolygon2D(@NotNull IHomCoords2D... points) {
        super(PointAccess.RATIONAL_2D, points);
    }

    /**
     * Takes the capacity from points.size(). For example, a Countable of 5 points reserves room
     * for exactly 5.
     */
    public RationalControlPolygon2D(@NotNull Countable<? extends IHomCoords2D> points) {
        this(points.size(), points);
    }

    /**
     * Only create reaches this constructor, so it serves the inherited operations and
     * getTransformed.
     */
    private RationalControlPolygon2D(@NotNull List<IHomCoords2D> controlPoints) {
        super(PointAccess.RATIONAL_2D, controlPoints);
    }

    public RationalControlPolygon2D(int capacity) {
        super(PointAccess.RATIONAL_2D, capacity);
    }

    @Override
    protected @NotNull RationalControlPolygon2D create(@NotNull List<IHomCoords2D> controlPoints) {
        return new RationalControlPolygon2D(controlPoints);
    }

    /**
     * Goes through the public Collection constructor, not the private List one, so the copy is
     * built from the current points.
     */
    @Override
    public @NotNull RationalControlPolygon2D copy() {
        return new RationalControlPolygon2D((Collection<? extends IHomCoords2D>) points);
    }

    /**
     * Maps each point through trafo.mult with getAdaptedPoints, then wraps the resulting list with
     * create.
     */
    public @NotNull RationalControlPolygon2D getTransformed(@NotNull Transformation2D trafo) {
        return create(getAdaptedPoints((v) -> trafo.mult(v)));
    }
}
