/*
 * Pairs a 3D position with a non-empty MeasureFlags mask. A point never changes;
 * getTransformedPoint returns a new one with the same mask.
 */
package de.torrino.ac.measure;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

/**
 * Measurement points in 3D
 *
 */
public class MeasurementPoint
    implements Cloneable
{

    private final EnumBitMask<MeasureFlags>   pointFlags;
    private final @NotNull IPoint3D         position;

    public MeasurementPoint( final @NotNull EnumBitMask<MeasureFlags> _pointFlags,
                             final @NotNull IPoint3D _position )
    {
        // Empty masks are rejected with IllegalArgumentException, and the position is stored via
        // getCopy of the argument.
        if ( _pointFlags.isEmpty() ) throw new IllegalArgumentException( "Null flags are not allowed!" );
        pointFlags = _pointFlags;
        position = _position.getCopy();
    }

    public @NotNull EnumBitMask<MeasureFlags> getPointFlags()
    {
        return pointFlags;
    }

    public @NotNull IPoint3D getPosition()
    {
        return position;
    }

    public @NotNull MeasurementPoint getTransformedPoint( final Transformation3D _transformation )
    {
        // Goes through the constructor again, so the mask check repeats and the transformed
        // position is passed through getCopy as well.
        return new MeasurementPoint( pointFlags, position.getTransformed( _transformation ) );
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
