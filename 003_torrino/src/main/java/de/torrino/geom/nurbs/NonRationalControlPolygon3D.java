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
 * A non-rational 3D control polygon with modifiable {@link Point3D} instances.
 *
 */
public class NonRationalControlPolygon3D
extends MutableControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
{
    /**
     * Constructor for this class with given points.
     *
     * @param capacity the initial capacity
     * @param points the points to initialize this control polygon with.
     */
    public NonRationalControlPolygon3D(int capacity, @NotNull Iterable<? extends IPoint3D> points) {
        super(PointAccess.NON_RATIONAL_3D, capacity, points);
    }

    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public NonRationalControlPolygon3D(@NotNull Countable<? extends IPoint3D> points) {
        // The point count serves as the capacity hint for the copying constructor.
        this(points.size(), points);
    }

    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public NonRationalControlPolygon3D(@NotNull Collection<? extends IPoint3D> points) {
        // The given points are copied, so the polygon does not share them with the caller.
        super(PointAccess.NON_RATIONAL_3D, points);
    }

    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public NonRationalControlPolygon3D(@NotNull IPoint3D... points) {
        super(PointAccess.NON_RATIONAL_3D, points);
    }

    @NotNull
    @Override
    public NonRationalControlPolygon3D create(@NotNull Point3D[] elements) {
        // The Point3D array goes through the varargs constructor, which copies the points.
        return new NonRationalControlPolygon3D(elements);
    }

    /**
     * Constructor for this class with given size.
     *
     * @param sizeU the size of this polygon
     */
    public NonRationalControlPolygon3D(int sizeU) {
        super(PointAccess.NON_RATIONAL_3D, sizeU);
    }

    /**
     * Constructor with other points.
     *
     * @param points the points to initialize this control polygon with.
     */
    private NonRationalControlPolygon3D(@NotNull List<IPoint3D> points) {
        // The list is adopted without copying; only the create methods, which pass freshly built
        // lists, reach this constructor.
        super(PointAccess.NON_RATIONAL_3D, points);
    }

    /**
     * Create a control polygon with other points.
     *
     * @param points the points to initialize the control polygon with.
     */
    @NotNull
    protected NonRationalControlPolygon3D create(@NotNull List<IPoint3D> points) {
        // This override returns the subclass type, so subList and getTransformed keep the 3D type.
        return new NonRationalControlPolygon3D(points);
    }

    @NotNull
    @Override
    public NonRationalControlPolygon3D copy() {
        // The cast selects the copying constructor instead of the private list-adopting one.
        return new NonRationalControlPolygon3D((Collection<? extends IPoint3D>) points);
    }

    @NotNull
    public NonRationalControlPolygon3D getTransformed(@NotNull Transformation3D trafo) {
        // Transformed points come from a fresh list, so adopting it shares nothing with this
        // polygon.
        return create(getAdaptedPoints(trafo::mult));
    }
}
