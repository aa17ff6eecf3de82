/*
 * Stores a curve segment in power-basis form over 3D homogeneous coordinates, with the highest
 * power first. It converts to and from the rational 3D Bézier form using per-degree matrices that
 * PowerBasisSegment caches.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

public class RationalPowerBasisSegment3D
        extends PowerBasisSegment<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> {
    /**
     * Takes its point access from the segment and converts the points with the power-basis matrix
     * of degree size()-1.
     */
    public RationalPowerBasisSegment3D(@NotNull BezierSegment<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> segment) {
        super(segment);
    }

    public RationalPowerBasisSegment3D(@NotNull Collection<? extends IHomCoords3D> parameters) {
        super(PointAccess.RATIONAL_3D, parameters);
    }

    public RationalPowerBasisSegment3D(@NotNull IHomCoords3D... parameters) {
        super(PointAccess.RATIONAL_3D, parameters);
    }

    public RationalPowerBasisSegment3D(@NotNull Indexable<? extends IHomCoords3D> parameters) {
        super(PointAccess.RATIONAL_3D, parameters);
    }

    /**
     * Narrows the return type to RationalBezierSegment3D.
     */
    @Override
    public @NotNull RationalBezierSegment3D toBezier() {
        return new RationalBezierSegment3D(powerBasisToBezier(PointAccess.RATIONAL_3D, this));
    }
}
