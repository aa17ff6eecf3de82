/*
 * Collects 3D measurement points and curves, each tagged with a MeasureFlags mask, under a mask of
 * its own that acts as an admission filter. The add methods funnel into addMeasurementPoint or
 * addMeasurementCurve, which keep an item only when its mask shares at least one bit with the
 * info's mask and drop it silently otherwise. Getters return read-only views or filtered lists.
 * getTransformedInfo and getFilteredInfo build new instances by re-adding items through the same
 * check.
 */
package de.torrino.ac.measure;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A collection of measurement points and curves in 3D.
 * Each point has a bit mask identifying the point
 *
 */
public class MeasurementInfo
    implements Cloneable
{

    /**
     * Admission mask fixed at construction; every stored point and curve shares at least one bit
     * with it.
     */
    private final @NotNull EnumBitMask<MeasureFlags>    measurementFlags;

    private final @NotNull List<MeasurementPoint>       measurementPoints = new LinkedList<>();
    private final @NotNull List<MeasurementCurve>       measurementCurves = new LinkedList<>();

    /**
     * Accepts every flag; used by the point-list constructor.
     */
    private MeasurementInfo()
    {
        this( MeasureFlags.ALL );
    }

    public MeasurementInfo( final @NotNull EnumBitMask<MeasureFlags> _flags )
    {
        measurementFlags = _flags;
    }

    /**
     * Through this(), the info's own mask is ALL, while the given flags plus PointOnCurve become
     * the mask of every point added. MeasurementLineCurve.findNearest builds its single-point
     * results this way.
     */
    public MeasurementInfo( final @NotNull EnumBitMask<MeasureFlags> _flags, final IPoint3D ... _points )
    {
        this();
        addMeasurementPoints( _flags.set( MeasureFlags.PointOnCurve ), _points );
    }

    public @NotNull EnumBitMask<MeasureFlags> getMeasurementFlags()
    {
        return measurementFlags;
    }

    public boolean isFlagSet( final @NotNull MeasureFlags _flag )
    {
        return measurementFlags.isSet( _flag );
    }

    public boolean isFlagSet( final @NotNull EnumBitMask<MeasureFlags> _flags )
    {
        return measurementFlags.isSetAny( _flags );
    }

    public @NotNull Collection<MeasurementPoint> getMeasurementPoints()
    {
        return Collections.unmodifiableCollection( measurementPoints );
    }

    public @NotNull Collection<MeasurementCurve> getMeasurementCurves()
    {
        return Collections.unmodifiableCollection( measurementCurves );
    }

    public Collection<MeasurementPoint> getMeasurementPoints( final @NotNull EnumBitMask<MeasureFlags> _flags )
    {
        // Intersects the request with the own mask. If that equals the own mask, the whole
        // read-only view is returned; if it is empty, or no points exist, an empty list comes
        // back; otherwise a filtered list of the points having any requested bit. Example: own
        // mask Point|Curve and request Point give the intersection Point, so only points carrying
        // Point are returned.
        final EnumBitMask<MeasureFlags>     filter = _flags.and( measurementFlags );

        if ( filter.equals( measurementFlags ) ) return getMeasurementPoints();
        if ( filter.isEmpty() || measurementPoints.isEmpty() ) return Collections.emptyList();

        return Types.filter( measurementPoints, p-> p.getPointFlags().isSetAny( _flags ) );
    }

    public Collection<MeasurementCurve> getMeasurementCurves( final @NotNull EnumBitMask<MeasureFlags> _flags )
    {
        // Same three cases as the point query, applied to curve masks.
        final EnumBitMask<MeasureFlags>     filter = _flags.and( measurementFlags );

        if ( filter.equals( measurementFlags ) ) return getMeasurementCurves();
        if ( filter.isEmpty() || measurementCurves.isEmpty() ) return Collections.emptyList();

        return Types.filter( measurementCurves, c-> c.getCurveFlags().isSetAny( _flags ) );
    }

    public void addMeasurementPoint( final @NotNull MeasureFlags _flag, final @NotNull IPoint3D _point )
    {
        addMeasurementPoint( EnumBitMask.toMask( _flag ), _point );
    }

    public void addMeasurementPoint( final @NotNull EnumBitMask<MeasureFlags> _flags, final @NotNull IPoint3D _point )
    {
        // Points whose flags miss the own mask are dropped without notice, so a caller cannot tell
        // from the call whether the point was stored.
        if ( measurementFlags.isSetAny( _flags ) ) {
            measurementPoints.add( new MeasurementPoint( _flags, _point ) );
        }
    }

    public void addMeasurementPoint( final @NotNull MeasureFlags _flag, final double _x, final double _y, final double _z )
    {
        addMeasurementPoint( EnumBitMask.toMask( _flag ), _x, _y, _z );
    }

    public void addMeasurementPoint( final @NotNull EnumBitMask<MeasureFlags> _flags, final double _x, final double _y, final double _z )
    {
        addMeasurementPoint( _flags, new ImmutablePoint3D( _x, _y, _z ) );
    }

    public void addMeasurementPoints( final @NotNull MeasureFlags _flag, final @NotNull Iterable<IPoint3D> _points )
    {
        addMeasurementPoints( EnumBitMask.toMask( _flag ), _points );
    }

    public void addMeasurementPoints( final @NotNull EnumBitMask<MeasureFlags> _flags, final @NotNull Iterable<IPoint3D> _points )
    {
        for ( final IPoint3D p : _points ) {
            addMeasurementPoint( _flags, p );
        }
    }

    public void addMeasurementPoints( final @NotNull MeasureFlags _flag, final @NotNull IPoint3D... _points )
    {
        addMeasurementPoints( EnumBitMask.toMask( _flag ), _points );
    }

    public void addMeasurementPoints( final @NotNull EnumBitMask<MeasureFlags> _flags, final @NotNull IPoint3D... _points )
    {
        // Wraps the array via Indexable.viewArray and reuses the iterable loop above.
        addMeasurementPoints( _flags, Indexable.viewArray( _points ) );
    }

    public void addMeasurementPoint( final @NotNull MeasurementPoint _point )
    {
        // Prebuilt points go through the same admission rule, checked against their own mask.
        if ( isFlagSet( _point.getPointFlags() ) ) {
            measurementPoints.add( _point );
        }
    }

    public void addMeasurementPoints( final @NotNull Iterable<MeasurementPoint> _points )
    {
        for ( final MeasurementPoint p : _points ) {
            addMeasurementPoint( p );
        }
    }

    public void addMeasurementPoints( final @NotNull MeasurementPoint ... _points )
    {
        addMeasurementPoints( Types.asList( _points ) );
    }

    public void addMeasurementCurve( final @NotNull MeasurementCurve _curve )
    {
        if ( isFlagSet( _curve.getCurveFlags() ) ) {
            measurementCurves.add( _curve );
        }
    }

    public void addMeasurementCurves( final @NotNull Collection<MeasurementCurve> _curves )
    {
        for ( final MeasurementCurve c : _curves ) {
            addMeasurementCurve( c );
        }
    }

    public void addMeasurementCurves( final @NotNull MeasurementCurve ... _curves )
    {
        addMeasurementCurves( Types.asList( _curves ) );
    }

    public void addCurve3D(
            final @NotNull EnumBitMask<MeasureFlags>  _flags,
            final @NotNull NurbsCurve<?,?,?,IPoint3D,IVector3D> _curve )
    {
        // Only the curve bits of the request are passed on, so point bits such as PointCurveEnd
        // never reach the spline's mask; MeasurementSplineCurve then adds Curve itself.
        if ( _flags.isSetAny( MeasureFlags.MASK_CURVES ) ) {
            addMeasurementCurve( new MeasurementSplineCurve( _flags.and( MeasureFlags.MASK_CURVES ), _curve ) );
        }
        if ( _flags.isSet( MeasureFlags.PointCurveEnd )) {
// TODO: Nun noch die wahren Endpunktinformationen (mit Tangenten) setzen
        }
    }

    public @NotNull MeasurementInfo getTransformedInfo( final @NotNull Transformation3D _transformation )
    {
        // Keeps the same admission mask; transformed points keep their flags, so they pass the
        // check again.
        final MeasurementInfo   result = new MeasurementInfo( measurementFlags );

        for ( final MeasurementPoint p : measurementPoints ) {
            result.addMeasurementPoint( p.getTransformedPoint( _transformation ) );
        }

        for ( final MeasurementCurve c : measurementCurves ) {
            result.addMeasurementCurve( c.getTransformedCurve( _transformation ) );
        }

        return result;
    }

    public @NotNull MeasurementInfo getFilteredInfo( final @NotNull EnumBitMask<MeasureFlags> _flags )
    {
        // The result admits only bits present both here and in the request; an empty intersection
        // leaves it with no points or curves.
        final MeasurementInfo   result = new MeasurementInfo( measurementFlags.and( _flags ) );

        if ( ! result.getMeasurementFlags().isEmpty() ) {
            // The filtered items are checked once more against the narrower mask of the result.
            result.addMeasurementPoints( getMeasurementPoints( _flags ) );
            result.addMeasurementCurves( getMeasurementCurves( _flags ) );
        }

        return result;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies field references, so a clone shares both lists and the flag mask
        // with the original.
        return super.clone();
    }

}
