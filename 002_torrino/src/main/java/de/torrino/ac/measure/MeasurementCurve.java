package de.torrino.ac.measure;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.awt.Shape;

/**
 * A curve used for measuring in 3D
 *
 */
public interface MeasurementCurve
    extends Cloneable
{

    /**
     * Get the type of this {@link MeasurementCurve}.
     * This should be a bit mask made of
     * the sum of appropriate flags
     *
     * @return an EnumBitMask describing what this curve is
     * @see MeasureFlags
     */
    @NotNull EnumBitMask<MeasureFlags> getCurveFlags();

    /**
     * Get the transformed curve
     *
     * @param _transformation the Transformation3D to apply to the curve
     * @return the transformed measurement curve
     */
    @NotNull MeasurementCurve getTransformedCurve( @NotNull Transformation3D _transformation );

    /**
     * Get the curve projection info as a 2D shape, by applying the transformation first,
     * projecting the transformed shape to the xy plane and creating a Shape for it
     *
     * @param _transformation the {@link Transformation3D} to apply
     * @return the curve's 2D shape projection
     */
    @NotNull Shape getProjection( @NotNull Transformation3D _transformation );

    /**
     * Find the nearest point on this measurement curve, for a given 3D point,
     * by projection to the curves 3D projection axes.
     *
     * @param _point an input point in 3D
     * @return a new MeasurementInfo object containing the
     *                   nearest point found by projection on <code>this</code>
     *                   or by using any other algorithm
     */
    @NotNull MeasurementInfo findNearest( @NotNull IPoint3D _point );

}
