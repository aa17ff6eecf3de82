/*
 * Binds the power basis segment to plain 3D points. It is built either from a 3D Bezier segment,
 * which the superclass constructor converts, or from points directly with
 * PointAccess.NON_RATIONAL_3D. toBezier performs the reverse conversion.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;

import java.util.Collection;

/**
 * Representation of a non-rational power basis segment in 3D.
 */
public class NonRationalPowerBasisSegment3D extends PowerBasisSegment<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> {

    public NonRationalPowerBasisSegment3D(@NotNull BezierSegment<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> bezier) {
        super(bezier);
    }

    public NonRationalPowerBasisSegment3D(@NotNull Collection<? extends IPoint3D> iPoint3DS) {
        super(PointAccess.NON_RATIONAL_3D, iPoint3DS);
    }

    public NonRationalPowerBasisSegment3D(@NotNull IPoint3D... iPoint3DS) {
        super(PointAccess.NON_RATIONAL_3D, iPoint3DS);
    }

    public NonRationalPowerBasisSegment3D(@NotNull Indexable<? extends IPoint3D> iPoint3DS) {
        super(PointAccess.NON_RATIONAL_3D, iPoint3DS);
    }

    @NotNull
    @Override
    public NonRationalBezierSegment3D toBezier() {
        // powerBasisToBezier runs on this segment with the 3D access, and its result goes to a
        // NonRationalBezierSegment3D constructor, so the round trip ends in the 3D Bezier type.
        return new NonRationalBezierSegment3D(powerBasisToBezier(PointAccess.NON_RATIONAL_3D,this));
    }
}
