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
 * A non-rational 2D control polygon with modifiable {@link Point2D} instances.
 *
 */
public class NonRationalControlPolygon2D
extends MutableControlPolygon<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D>
{
    /**
     * Constructor for this class with given points.
     *
     * @param capacity the initial capacity
     * @param points the points to initialize this control polygon with.
     */
    public NonRationalControlPolygon2D(int capacity, @NotNull Iterable<? extends IPoint2D> points) {
        super(PointAccess.NON_RATIONAL_2D, capacity, points);
    }

    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public NonRationalControlPolygon2D(@NotNull Countable<? extends IPoint2D> points) {
        // The point count serves as the capacity hint for the copying constructor.
        this(points.size(), points);
    }

    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public NonRationalControlPolygon2D(@NotNull Collection<? extends IPoint2D> points) {
        // The given points are copied, so the polygon does not share them with the caller.
        super(PointAccess.NON_RATIONAL_2D, points);
    }

    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public NonRationalControlPolygon2D(@NotNull IPoint2D... points) {
        super(PointAccess.NON_RATIONAL_2D, points);
    }

    @NotNull
    @Override
    public NonRationalControlPolygon2D create(@NotNull Point2D[] elements) {
        // The Point2D array goes through the varargs constructor, which copies the points.
        return new NonRationalControlPolygon2D(elements);
    }

    /**
     * Constructor with other points.
     *
     * @param points the points to initialize this control polygon with.
     */
    private NonRationalControlPolygon2D(@NotNull List<IPoint2D> points) {
        // The list is adopted without copying; only the create methods, which pass freshly built
        // lists, reach this constructor.
        super(PointAccess.NON_RATIONAL_2D, points);
    }

    public NonRationalControlPolygon2D(int sizeU) {
        super(PointAccess.NON_RATIONAL_2D, sizeU);
    }

    /**
     * Create a control polygon with other points.
     *
     * @param points the points to initialize the control polygon with.
     */
    @NotNull
    protected NonRationalControlPolygon2D create(@NotNull List<IPoint2D> points) {
        // This override returns the subclass type, so subList and getTransformed keep the 2D type.
        return new NonRationalControlPolygon2D(points);
    }

    @NotNull
    @Override
    public NonRationalControlPolygon2D copy() {
        // The cast selects the copying constructor instead of the private list-adopting one.
        return new NonRationalControlPolygon2D((Collection<? extends IPoint2D>) points);
    }

    @NotNull
    public NonRationalControlPolygon2D getTransformed(@NotNull Transformation2D trafo) {
        // Transformed points come from a fresh list, so adopting it shares nothing with this
        // polygon.
        return create(getAdaptedPoints(trafo::mult));
    }
}
