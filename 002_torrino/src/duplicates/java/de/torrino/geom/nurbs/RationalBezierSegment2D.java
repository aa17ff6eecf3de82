/*
 * Models a Bézier curve segment whose control points are 2D homogeneous coordinates. Each
 * constructor fixes the inherited point arithmetic to PointAccess.RATIONAL_2D.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

import java.util.Collection;

public class RationalBezierSegment2D
        extends BezierSegment<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> {
    public RationalBezierSegment2D(@NotNull Collection<? extends IHomCoords2D> bezierParameter) {
        super(PointAccess.RATIONAL_2D, bezierParameter);
    }

    public RationalBezierSegment2D(@NotNull IHomCoords2D... parameters) {
        super(PointAccess.RATIONAL_2D, parameters);
    }

    public RationalBezierSegment2D(@NotNull Indexable<? extends IHomCoords2D> bezierParameter) {
        super(PointAccess.RATIONAL_2D, bezierParameter);
    }

    /**
     * Converts the control points with the power-basis matrix of degree size()-1. If there are
     * fewer than two points, that constructor throws IllegalArgumentException.
     */
    @Override
    public @NotNull RationalPowerBasisSegment2D toPowerBasis() {
        return new RationalPowerBasisSegment2D(this);
    }
}
