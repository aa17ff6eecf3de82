package de.torrino.ac.measure;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * A line defined by two end points
 *
 */
public class MeasurementLineCurve
    extends AbstractBasicMeasurementCurve
{

    private final @NotNull IPoint3D start;
    private final @NotNull IPoint3D end;

    public MeasurementLineCurve( final @NotNull MeasureFlags          _flag,
                                 final @NotNull IPoint3D _start,
                                 final @NotNull IPoint3D _end )
    {
        this( EnumBitMask.toMask( _flag ), _start, _end );
    }

    public MeasurementLineCurve( final @NotNull EnumBitMask<MeasureFlags> _flags,
                                 final @NotNull IPoint3D _start,
                                 final @NotNull IPoint3D _end )
    {
        // Curve is always added, so the flags are never empty and the base check cannot fail here.
        super( _flags.set( MeasureFlags.Curve ) );
        // Copied so later changes to the caller's points cannot move this line.
        start = _start.getCopy();
        end = _end.getCopy();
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
        // The flags already contain Curve, so setting it again in the constructor changes nothing.
        return new MeasurementLineCurve(
            getCurveFlags(),
            start.getTransformed( _transformation ),
            end.getTransformed( _transformation )
        );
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
        final IPoint3D          t1 = start.getTransformed( _transformation );
        final IPoint3D          t2 = end.getTransformed( _transformation );

        // Projects to the xy plane by dropping z after the transformation.
        return new Line2D.Double( t1.getX(), t1.getY(), t2.getX(), t2.getY() );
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
        final IVector3D         v = end.minus( start );
        // Zero only when start and end coincide; the early return avoids dividing by zero below.
        final double            c1 = v.lengthSquared();

        if ( c1 == 0.0 ) {
            // The returned info accepts all flags and labels its point with the curve flags plus
            // PointOnCurve.
            return new MeasurementInfo( curveFlags, start );
        }

        final IVector3D         w = _point.minus( start );
        // line parameter of the projected point, 0 at start and 1 at end
        final double            b = w.mult( v ) / c1;

        // Parameters outside 0 to 1 are clamped to the nearest end point.
        if ( b <= 0.0 ) {
            return new MeasurementInfo( curveFlags, start );
        }
        if ( b >= 1.0 ) {
            return new MeasurementInfo( curveFlags, end );
        }

        // return the point projected on <this>
        return new MeasurementInfo( curveFlags, start.plus( end.minus( start ).getScaled( b ) ) );
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
