package de.torrino.ac.measure;

import de.torrino.ac.db.ProtoLine;
import de.torrino.annotation.NotNull;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.awt.Shape;

/**
 * A spline curve used for measuring
 *
 */
public class MeasurementSplineCurve
    extends AbstractBasicMeasurementCurve
{

    private final @NotNull BasicNurbsCurve<?,?,?,IPoint3D,IVector3D> spline;

    public MeasurementSplineCurve( final @NotNull MeasureFlags          _flag,
                                   final @NotNull NurbsCurve<?,?,?,IPoint3D,IVector3D> _nurbsCurve )
    {
        this( EnumBitMask.toMask( _flag ), _nurbsCurve );
    }

    public MeasurementSplineCurve( final @NotNull EnumBitMask<MeasureFlags> _flags,
                                   final @NotNull NurbsCurve<?,?,?,IPoint3D,IVector3D> _nurbsCurve )
    {
        super( _flags.set( MeasureFlags.Curve ) );
        // Stored in basic form, which is what transformed and project below operate on.
        spline = _nurbsCurve.toBasicNurbsCurve();
    }

    /**
     * Get the transformed curve
     *
     * @param _transformation the Transformation3D to apply to the curve
     * @return the transformed measurement curve
     */
    @Override
    public @NotNull MeasurementCurve getTransformedCurve( final @NotNull Transformation3D _transformation )
    {
        // Reuses curveFlags, which already contain Curve.
        return new MeasurementSplineCurve( curveFlags, spline.transformed( _transformation ) );
    }

    /**
     * Get the curve projection info as a 2D shape, by applying the transformation first,
     * projecting the transformed shape to the xy plane and creating a Shape for it
     *
     * @param _transformation the {@link Transformation3D} to apply
     * @return the curve's 2D shape projection
     */
    @Override
    public @NotNull Shape getProjection( final @NotNull Transformation3D _transformation )
    {
        // The transformed spline is flattened into a Shape with the default accuracy.
        return NurbsCurve.toShape( spline.transformed( _transformation ), ProtoLine.DEFAULT_ACCURACY );
    }

    /**
     * Find the nearest point on this measurement curve, for a given 3D point,
     * by projection to the curves 3D projection axes.
     *
     * @param _point an input point in 3D
     * @return the nearest point found by projection on <code>this</code>
     *         or by using any other algorithm
     */
    @Override
    public @NotNull MeasurementInfo findNearest( final @NotNull IPoint3D _point )
    {
        // The projection's parameter u is evaluated on the spline to get the nearest point.
        final ParametricCurve.ProjectionInfo pi = spline.project( _point );
        // Accepts all flags, unlike the line curve, so the added point is never filtered out.
        final MeasurementInfo   result = new MeasurementInfo( MeasureFlags.ALL );

        // The point carries the curve flags plus PointMappedToCurve, not PointOnCurve as on lines.
        result.addMeasurementPoint( curveFlags.set( MeasureFlags.PointMappedToCurve ), spline.calcPoint3D( pi.getU() ) );

        return result;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

}
