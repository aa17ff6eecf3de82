package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;

import java.util.Collection;

/**
 * A 3D non-rational Bézier segment.
 *
 *
 */
public class NonRationalBezierSegment3D
extends BezierSegment<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
{
    /**
     * Constructor for a non-rational Bezier segment.
     *
     * @param controlPoints the control points to initialize this Bezier segment.
     */
    public NonRationalBezierSegment3D(@NotNull Collection<IPoint3D> controlPoints) {
        // Both constructors fix the point access to the non-rational 3D variant.
        super(PointAccess.NON_RATIONAL_3D, controlPoints);
    }

    /**
     * Constructor for a non-rational Bezier segment.
     *
     * @param controlPoints the control point objects
     */
    public NonRationalBezierSegment3D(@NotNull IPoint3D... controlPoints) {
        // The varargs array is handed on to the superclass as is.
        super(PointAccess.NON_RATIONAL_3D, controlPoints);
    }

}
