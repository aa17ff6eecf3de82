/*
 * Ties the generic control polygon to plain 3D points: every constructor hands
 * PointAccess.NON_RATIONAL_3D to the superclass, either directly or via this(...). Public
 * constructors copy the incoming points, while the private list constructor adopts its list as it
 * is. That lets create(List) and getTransformed wrap newly built lists without a second copy.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.List;

/**
 * A non-rational NURBS polygon for three dimensions.
 */
public class NonRationalControlPolygon3D extends MutableControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> {
    public NonRationalControlPolygon3D(int capacity, @NotNull Iterable<? extends IPoint3D> pointIterable) {
        super(PointAccess.NON_RATIONAL_3D, capacity, pointIterable);
    }

    public NonRationalControlPolygon3D(@NotNull Collection<? extends IPoint3D> iPoint3DS) {
        super(PointAccess.NON_RATIONAL_3D, iPoint3DS);
    }

    public NonRationalControlPolygon3D(@NotNull IPoint3D... iPoint3DS) {
        super(PointAccess.NON_RATIONAL_3D, iPoint3DS);
    }

    public NonRationalControlPolygon3D(@NotNull Countable<? extends IPoint3D> iPoint3DS) {
        // The Countable's size becomes the initial capacity, and the points are then copied via
        // the iterable constructor.
        this(iPoint3DS.size(), iPoint3DS);
    }

    private NonRationalControlPolygon3D(@NotNull List<IPoint3D> points) {
        super(PointAccess.NON_RATIONAL_3D, points);
    }

    @NotNull
    @Override
    public NonRationalControlPolygon3D create(@NotNull Point3D[] points) {
        return new NonRationalControlPolygon3D(points);
    }

    public NonRationalControlPolygon3D(int capacity) {
        super(PointAccess.NON_RATIONAL_3D, capacity);
    }

    @NotNull
    @Override
    protected NonRationalControlPolygon3D create(@NotNull List<IPoint3D> points) {
        return new NonRationalControlPolygon3D(points);
    }

    @NotNull
    @Override
    public NonRationalControlPolygon3D copy() {
        // Casting to Collection selects the copying constructor rather than the private List one,
        // so the copy never shares this polygon's list.
        return new NonRationalControlPolygon3D((Collection<? extends IPoint3D>) points);
    }

    @NotNull
    public NonRationalControlPolygon3D getTransformed(@NotNull Transformation3D transformation) {
        // Builds a new list of transformed points; create adopts that list, and new bounds are
        // computed from the mapped points.
        return create(getAdaptedPoints(transformation::mult));
    }
}
