package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

/**
 * A 3D rational Bézier segment.
 *
 *
 */
public class RationalBezierSegment3D
extends BezierSegment<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D>
{
    /**
     * Constructor for a rational Bezier segment.
     *
     * @param controlPoints the control points to initialize this Bezier segment.
     */
    public RationalBezierSegment3D(@NotNull Collection<IHomCoords3D> controlPoints) {
        // Both constructors fix the point access to the rational 3D variant, whose control points
        // are homogeneous coordinates.
        super(PointAccess.RATIONAL_3D, controlPoints);
    }

    /**
     * Constructor for a rational Bezier segment.
     *
     * @param controlPoints the control point objects
     */
    public RationalBezierSegment3D(@NotNull IHomCoords3D... controlPoints) {
        // The varargs array is handed on to the superclass as is.
        super(PointAccess.RATIONAL_3D, controlPoints);
    }

    /**
     * Constructor for a rational Bezier segment.
     *
     * @param controlPoints the control points to initialize this Bezier segment.
     */
    public RationalBezierSegment3D(@NotNull Indexable<? extends IHomCoords3D> controlPoints) {
        super(PointAccess.RATIONAL_3D, controlPoints);
    }

    /**
     * Narrows the return type so callers keep the rational 3D type.
     */
    @NotNull
    @Override
    public RationalPowerBasisSegment3D toPowerBasis() {
        return new RationalPowerBasisSegment3D(this);
    }
}
