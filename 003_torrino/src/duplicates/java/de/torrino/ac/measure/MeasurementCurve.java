package de.torrino.ac.measure;

import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;

/**
 * A measurable curve.
 */
public interface MeasurementCurve extends MeasurementFlags, Cloneable
{
    /**
     * Get the curve's attributes.
     *
     * @return the flags
     */
    public int getCurveFlags();

    /**
     * Returns a transformed equivalent of the curve.
     *
     * @param transformation the transformation to apply
     * @return the transformed curve
     */
    MeasurementCurve getTransformedCurve(Transformation3D transformation);

    /**
     * Get an equivalent to the curve's projection via a transformation into a plane.
     *
     * @param transformation the transformation to use
     * @return the curve's projection; sometimes not the real projection, but a near one.
     */
    public Shape getProjection(Transformation3D transformation);

    /**
     * Find nearest points and curves inside the curve related to a given point.
     * Returns a measurement info that consists of near parts of the curve.
     *
     * @param near the point the curve parts must be near
     * @return a measurement info
     */
    MeasurementInfo findNearest(IPoint3D near);

}
