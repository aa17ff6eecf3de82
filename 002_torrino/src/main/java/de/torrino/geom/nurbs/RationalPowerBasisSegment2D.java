/*
 * Stores a curve segment in power-basis form over 2D homogeneous coordinates, with the highest
 * power first. It converts to and from the rational 2D Bézier form using per-degree matrices that
 * PowerBasisSegment caches.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

import java.util.Collection;

public class RationalPowerBasisSegment2D
        extends PowerBasisSegment<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> {
    /**
     * Takes its point access from the segment and converts the points with the power-basis matrix
     * of degree size()-1.
     */
    public RationalPowerBasisSegment2D(@NotNull BezierSegment<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> segment) {
        super(segment);
    }

    public RationalPowerBasisSegment2D(@NotNull Collection<? extends IHomCoords2D> parameters) {
        super(PointAccess.RATIONAL_2D, parameters);
    }

    public RationalPowerBasisSegment2D(@NotNull IHomCoords2D... parameters) {
        super(PointAccess.RATIONAL_2D, parameters);
    }

    public RationalPowerBasisSegment2D(@NotNull Indexable<? extends IHomCoords2D> parameters) {
        super(PointAccess.RATIONAL_2D, parameters);
    }

    /**
     * Narrows the return type to RationalBezierSegment2D.
     */
    @Override
    public @NotNull RationalBezierSegment2D toBezier() {
        return new RationalBezierSegment2D(powerBasisToBezier(PointAccess.RATIONAL_2D, this));
    }
}
