/*
 * Binds the Bezier segment to plain 3D points, with each constructor passing
 * PointAccess.NON_RATIONAL_3D along with the given points. toPowerBasis gives this segment to the
 * 3D power basis class's Bezier-taking constructor, and that constructor leaves the conversion to
 * its superclass.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;

import java.util.Collection;

/**
 * Representation of a non-rational Bezier segment in 3D.
 */
public class NonRationalBezierSegment3D extends BezierSegment<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D>
{
    public NonRationalBezierSegment3D(@NotNull Collection<? extends IPoint3D> controlPoints) {
        super(PointAccess.NON_RATIONAL_3D, controlPoints);
    }

    public NonRationalBezierSegment3D(@NotNull IPoint3D... controlPoints) {
        super(PointAccess.NON_RATIONAL_3D, controlPoints);
    }

    public NonRationalBezierSegment3D(@NotNull Indexable<? extends IPoint3D> controlPoints) {
        super(PointAccess.NON_RATIONAL_3D, controlPoints);
    }

    @NotNull
    @Override
    public NonRationalPowerBasisSegment3D toPowerBasis() {
        // The result is the 3D power basis type, whose toBezier returns to this class.
        return new NonRationalPowerBasisSegment3D(this);
    }
}
