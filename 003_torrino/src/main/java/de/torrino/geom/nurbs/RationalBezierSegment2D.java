package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

import java.util.Collection;

/**
 * A 2D rational Bézier segment.
 *
 *
 */
public class RationalBezierSegment2D
extends BezierSegment<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D>
{
    /**
     * Constructor for a rational Bezier segment.
     *
     * @param controlPoints the control points to initialize this Bezier segment.
     */
    public RationalBezierSegment2D(@NotNull Collection<IHomCoords2D> controlPoints) {
        // Both constructors fix the point access to the rational 2D variant, whose control points
        // are homogeneous coordinates.
        super(PointAccess.RATIONAL_2D, controlPoints);
    }

    /**
     * Constructor for a rational Bezier segment.
     *
     * @param controlPoints the control point objects
     */
    public RationalBezierSegment2D(@NotNull IHomCoords2D... controlPoints) {
        // The varargs array is handed on to the superclass as is.
        super(PointAccess.RATIONAL_2D, controlPoints);
    }

    /**
     * Constructor for a rational Bezier segment.
     *
     * @param controlPoints the control points to initialize this Bezier segment.
     */
    public RationalBezierSegment2D(@NotNull Indexable<? extends IHomCoords2D> controlPoints) {
        super(PointAccess.RATIONAL_2D, controlPoints);
    }

    /**
     * Narrows the return type so callers keep the rational 2D type.
     */
    @NotNull
    @Override
    public RationalPowerBasisSegment2D toPowerBasis() {
        return new RationalPowerBasisSegment2D(this);
    }
}
