package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Point2D;

import java.util.Collection;

/**
 * A 2D non-rational Bézier segment.
 *
 *
 */
public class NonRationalBezierSegment2D
extends BezierSegment<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D>
{
    /**
     * Constructor for a non-rational Bezier segment.
     *
     * @param controlPoints the control points to initialize this Bezier segment.
     */
    public NonRationalBezierSegment2D(@NotNull Collection<IPoint2D> controlPoints) {
        // Both constructors fix the point access to the non-rational 2D variant.
        super(PointAccess.NON_RATIONAL_2D, controlPoints);
    }

    /**
     * Constructor for a non-rational Bezier segment.
     *
     * @param controlPoints the control point objects
     */
    public NonRationalBezierSegment2D(@NotNull IPoint2D... controlPoints) {
        // The varargs array is handed on to the superclass as is.
        super(PointAccess.NON_RATIONAL_2D, controlPoints);
    }

}
