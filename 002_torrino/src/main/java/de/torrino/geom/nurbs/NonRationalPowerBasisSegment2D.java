/*
 * Binds the power basis segment to plain 2D points. It is built either from a 2D Bezier segment,
 * with the conversion left to the superclass constructor, or directly from points using
 * PointAccess.NON_RATIONAL_2D. toBezier converts the other way.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Point2D;

import java.util.Collection;

/**
 * Representation of a non-rational power basis segment in 2D.
 */
public class NonRationalPowerBasisSegment2D extends PowerBasisSegment<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> {
    public NonRationalPowerBasisSegment2D(@NotNull BezierSegment<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> bezier) {
        super(bezier);
    }

    public NonRationalPowerBasisSegment2D(@NotNull Collection<? extends IPoint2D> iPoint2DS) {
        super(PointAccess.NON_RATIONAL_2D, iPoint2DS);
    }

    public NonRationalPowerBasisSegment2D(@NotNull IPoint2D... iPoint2DS) {
        super(PointAccess.NON_RATIONAL_2D, iPoint2DS);
    }

    public NonRationalPowerBasisSegment2D(@NotNull Indexable<? extends IPoint2D> iPoint2DS) {
        super(PointAccess.NON_RATIONAL_2D, iPoint2DS);
    }

    @NotNull
    @Override
    public NonRationalBezierSegment2D toBezier() {
        // The result of powerBasisToBezier for this segment, computed with the 2D access, is
        // passed to a NonRationalBezierSegment2D constructor, so the conversion back yields the 2D
        // Bezier type.
        return new NonRationalBezierSegment2D(powerBasisToBezier(PointAccess.NON_RATIONAL_2D,this));
    }
}
