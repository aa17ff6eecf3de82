package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collection;
import java.util.List;

/**
 * A rational 3D control polygon with modifiable {@link HomCoords3D} instances.
 *
 */
public class RationalControlPolygon3D
extends MutableControlPolygon<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D>
{
    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public RationalControlPolygon3D(@NotNull Collection<? extends IHomCoords3D> points) {
        // The given homogeneous points are copied, so the polygon does not share them with the
        // caller.
        super(PointAccess.RATIONAL_3D, points);
    }

    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public RationalControlPolygon3D(@NotNull IHomCoords3D... points) {
        super(PointAccess.RATIONAL_3D, points);
    }

    public RationalControlPolygon3D(int sizeU) {
        super(PointAccess.RATIONAL_3D, sizeU);
    }

    /**
     * Constructor with other points.
     *
     * @param points the points to initialize this control polygon with.
     */
    private RationalControlPolygon3D(@NotNull List<IHomCoords3D> points) {
        // The list is adopted without copying; only create, which passes freshly built lists,
        // reaches this constructor.
        super(PointAccess.RATIONAL_3D, points);
    }

    /**
     * The polygon is already rational 3D, so a copy is returned instead of a converted polygon,
     * and the result never shares points with this one.
     */
    @Override
    @NotNull
    public RationalControlPolygon3D toRational3D() {
        return copy();
    }

    @Override
    @NotNull
    public RationalControlPolygon3D create(@NotNull HomCoords3D[] elements) {
        // The HomCoords3D array goes through the varargs constructor, which copies the points.
        return new RationalControlPolygon3D(elements);
    }

    /**
     * Create a control polygon with other points.
     *
     * @param points the points to initialize the control polygon with.
     */
    @Override
    @NotNull
    protected RationalControlPolygon3D create(@NotNull List<IHomCoords3D> points) {
        // This override returns the subclass type, so subList and getTransformed keep the rational
        // 3D type.
        return new RationalControlPolygon3D(points);
    }

    @NotNull
    @Override
    public RationalControlPolygon3D copy() {
        // The cast selects the copying constructor instead of the private list-adopting one.
        return new RationalControlPolygon3D((Collection<? extends IHomCoords3D>) points);
    }

    @NotNull
    public RationalControlPolygon3D getTransformed(@NotNull Transformation3D trafo) {
        // Each homogeneous point is multiplied by the transformation into a fresh list, which the
        // new polygon adopts.
        return create(getAdaptedPoints(trafo::mult));
    }

}
