/*
 * Models a Bézier curve segment whose control points are 3D homogeneous coordinates. Each
 * constructor fixes the inherited point arithmetic to PointAccess.RATIONAL_3D.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

public class RationalBezierSegment3D
        extends BezierSegment<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> {
    public RationalBezierSegment3D(@NotNull Collection<? extends IHomCoords3D> bezierParameter) {
        super(PointAccess.RATIONAL_3D, bezierParameter);
    }

    public RationalBezierSegment3D(@NotNull IHomCoords3D... parameters) {
        super(PointAccess.RATIONAL_3D, parameters);
    }

    public RationalBezierSegment3D(@NotNull Indexable<? extends IHomCoords3D> bezierParameter) {
        super(PointAccess.RATIONAL_3D, bezierParameter);
    }

    /**
     * Converts the control points with the power-basis matrix of degree size()-1. If there are
     * fewer than two points, that constructor throws IllegalArgumentException.
     */
    @Override
    public @NotNull RationalPowerBasisSegment3D toPowerBasis() {
        return new RationalPowerBasisSegment3D(this);
    }
}
