package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Transformation2D;

import java.util.Collection;
import java.util.List;

/**
 * A rational 2D control polygon with modifiable {@link HomCoords2D} instances.
 *
 */
public class RationalControlPolygon2D
extends MutableControlPolygon<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D>
{
    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public RationalControlPolygon2D(@NotNull Collection<? extends IHomCoords2D> points) {
        // The given homogeneous points are copied, so the polygon does not share them with the
        // caller.
        super(PointAccess.RATIONAL_2D, points);
    }

    /**
     * Constructor for this class with given points.
     *
     * @param points the points to initialize this control polygon with.
     */
    public RationalControlPolygon2D(@NotNull IHomCoords2D... points) {
        super(PointAccess.RATIONAL_2D, points);
    }

    /**
     * Constructor with other points.
     *
     * @param points the points to initialize this control polygon with.
     */
    private RationalControlPolygon2D(@NotNull List<IHomCoords2D> points) {
        // The list is adopted without copying; only create, which passes freshly built lists,
        // reaches this constructor.
        super(PointAccess.RATIONAL_2D, points);
    }

    public RationalControlPolygon2D(int sizeU) {
        super(PointAccess.RATIONAL_2D, sizeU);
    }

    /**
     * Create a control polygon with other points.
     *
     * @param points the points to initialize the control polygon with.
     */
    @Override
    @NotNull
    protected RationalControlPolygon2D create(@NotNull List<IHomCoords2D> points) {
        // This override returns the subclass type, so subList and getTransformed keep the rational
        // 2D type.
        return new RationalControlPolygon2D(points);
    }

    @NotNull
    @Override
    public RationalControlPolygon2D copy() {
        // The cast selects the copying constructor instead of the private list-adopting one.
        return new RationalControlPolygon2D((Collection<? extends IHomCoords2D>) points);
    }

    @NotNull
    public RationalControlPolygon2D getTransformed(@NotNull Transformation2D trafo) {
        // Each homogeneous point is multiplied by the transformation into a fresh list, which the
        // new polygon adopts.
        return create(getAdaptedPoints(trafo::mult));
    }
}
