package de.torrino.acis;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.Point3D;

import java.awt.geom.Point2D;

/**
 * A PointParamMapper is a class which is capable to provide parameter values for Point3Ds and vice versa.
 */
public interface PointParamMapper
{
    /**
     * Maps the given point back to a parametric point.
     */
    Point2D mapPoint(@NotNull Coordinates3D point);

    /**
     * Maps the given parametric point to a 3D point lying on the PointParamMapper's surface.
     */
    @NotNull
    Point3D mapParametricPoint(double u, double v);

    /**
     * States the meaning of the parametric coordinates.
     *
     * @return {@code true} if this is meant to be right handed parametric.
     */
    boolean isRightHandedParametric();
}
