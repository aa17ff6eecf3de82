/*
 * Binds the Bezier segment to plain 2D points: each constructor passes PointAccess.NON_RATIONAL_2D
 * together with the given points. toPowerBasis hands this segment to the Bezier-taking constructor
 * of the 2D power basis class, which leaves the conversion to its superclass.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Point2D;

import java.util.Collection;

/**
 * Representation of a non-rational Bezier segment in 2D.
 */
public class NonRationalBezierSegment2D extends BezierSegment<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D>
{
    public NonRationalBezierSegment2D(@NotNull Collection<? extends IPoint2D> iPoint2DS) {
        super(PointAccess.NON_RATIONAL_2D, iPoint2DS);
    }

    public NonRationalBezierSegment2D(@NotNull IPoint2D... iPoint2DS) {
        super(PointAccess.NON_RATIONAL_2D, iPoint2DS);
    }

    public NonRationalBezierSegment2D(@NotNull Indexable<? extends IPoint2D> iPoint2DS) {
        super(PointAccess.NON_RATIONAL_2D, iPoint2DS);
    }

    @NotNull
    @Override
    public NonRationalPowerBasisSegment2D toPowerBasis() {
        // Returns the 2D power basis type, whose toBezier leads back to this class.
        return new NonRationalPowerBasisSegment2D(this);
    }
}
