/*
 * Ties the generic control polygon to plain 2D points: each constructor passes
 * PointAccess.NON_RATIONAL_2D, either directly or through this(...). The public constructors copy
 * the given points. The private list constructor keeps the list it is given, so create(List) and
 * getTransformed can wrap a freshly built list without copying it again.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Transformation2D;

import java.util.Collection;
import java.util.List;

/**
 * A non-rational NURBS polygon for two dimensions.
 */
public class NonRationalControlPolygon2D extends MutableControlPolygon<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> {

    public NonRationalControlPolygon2D(int capacity, @NotNull Iterable<? extends IPoint2D> pointIterable) {
        super(PointAccess.NON_RATIONAL_2D, capacity, pointIterable);
    }

    public NonRationalControlPolygon2D(@NotNull Collection<? extends IPoint2D> iPoint2DS) {
        super(PointAccess.NON_RATIONAL_2D, iPoint2DS);
    }

    public NonRationalControlPolygon2D(@NotNull IPoint2D... iPoint2DS) {
        super(PointAccess.NON_RATIONAL_2D, iPoint2DS);
    }

    public NonRationalControlPolygon2D(@NotNull Countable<? extends IPoint2D> iPoint2DS) {
        // Uses the point count as the initial list capacity, then copies the points through the
        // iterable constructor.
        this(iPoint2DS.size(), iPoint2DS);
    }

    private NonRationalControlPolygon2D(@NotNull List<IPoint2D> points) {
        super(PointAccess.NON_RATIONAL_2D, points);
    }

    @NotNull
    @Override
    public NonRationalControlPolygon2D create(@NotNull Point2D[] points) {
        return new NonRationalControlPolygon2D(points);
    }

    public NonRationalControlPolygon2D(int capacity) {
        super(PointAccess.NON_RATIONAL_2D, capacity);
    }

    @NotNull
    @Override
    protected NonRationalControlPolygon2D create(@NotNull List<IPoint2D> points) {
        return new NonRationalControlPolygon2D(points);
    }

    @NotNull
    @Override
    public NonRationalControlPolygon2D copy() {
        // The cast picks the copying Collection constructor instead of the private List one, so
        // the copy does not share its points list with this polygon.
        return new NonRationalControlPolygon2D((Collection<? extends IPoint2D>) points);
    }

    @NotNull
    public NonRationalControlPolygon2D getTransformed(@NotNull Transformation2D transformation) {
        // Each point is mapped through the transformation into a new list, which create adopts;
        // the superclass constructor then computes fresh bounds from the mapped points.
        return create(getAdaptedPoints(transformation::mult));
    }
}
