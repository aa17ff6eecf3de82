package de.torrino.ac.measure;

import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;

/**
 * A simple measurement curve:
 * Base class holding a basic bit mask with flags
 *
 */
public abstract class AbstractBasicMeasurementCurve
    implements MeasurementCurve
{

    /**
     * The bit flags of MeasureFlags which defines this curve
     */
    protected final @NotNull EnumBitMask<MeasureFlags>   curveFlags;

    /**
     * Create an AbstractBasicMeasurementCurve with the given flags
     *
     * @param _curveFlags an enum bit mask with the flags defining this curve
     */
    protected AbstractBasicMeasurementCurve( final @NotNull EnumBitMask<MeasureFlags> _curveFlags )
    {
        // An empty mask would make a curve invisible to every flag filter in MeasurementInfo, so
        // it is rejected up front.
        if ( _curveFlags.isEmpty() ) throw new IllegalArgumentException( "Unset flags are not allowed!" );
        curveFlags = _curveFlags;
    }

    @Override
    public @NotNull EnumBitMask<MeasureFlags> getCurveFlags()
    {
        return curveFlags;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
