/*
 * Names bit positions in a 32-bit flag mask for measurement points and curves; each constant
 * delegates bit tests and updates to a SimpleBitFlag for its number. Bits 0 to 15 describe points,
 * 16 to 27 curves and 28 to 31 extra properties, matching MASK_POINTS, MASK_CURVES and
 * MASK_SPECIAL.
 */
package de.torrino.ac.measure;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags used in our measuring stuff
 *
 */
public enum MeasureFlags
    implements BitFlag
{

    Point                   (  0 ),
    PointCurveEnd           (  1 ),
    PointLineCenter         (  2 ),
    PointOnCurve            (  3 ),
    PointCenter             (  4 ),
    PointControl            (  5 ),
    PointOnTextBaseline     (  6 ),
    /**
     * Bit 15 lies in the point range; MeasurementSplineCurve.findNearest adds it to mark points
     * mapped onto a curve.
     */
    PointMappedToCurve      ( 15 ),
    Curve                   ( 16 ),
    ExtrusionLine           ( 17 ),
    /**
     * Bits from 28 upward fall under MASK_SPECIAL, while ExtrusionLine at bit 17 is a curve bit,
     * so MASK_EXTRUSION spans two ranges.
     */
    OnExtrusion             ( 28 ),
    Approximated            ( 29 ),
    OnWideBorder            ( 30 ),
    // bit 31 is still free
    ;

    public static final Indexable<MeasureFlags>  VALUES = Indexable.viewArray( values() );
    public static final @NotNull EnumBitMask<MeasureFlags>    NONE = EnumBitMask.NONE32.cast( MeasureFlags.class );
    /**
     * Combines every declared constant, so a new constant is included automatically.
     */
    public static final EnumBitMask<MeasureFlags>    ALL  = EnumBitMask.combine( VALUES );
    public static final @NotNull EnumBitMask<MeasureFlags>    MASK_EXTRUSION = EnumBitMask.combine( OnExtrusion, ExtrusionLine );

    public static final @NotNull EnumBitMask<MeasureFlags>    MASK_POINTS =
        EnumBitMask.get32( 0x0000ffff, MeasureFlags.class );
    /**
     * 0x0fff0000 covers bits 16 to 27; addCurve3D uses it to keep only curve bits.
     */
    public static final @NotNull EnumBitMask<MeasureFlags>    MASK_CURVES =
        EnumBitMask.get32( 0x0fff0000, MeasureFlags.class );
    public static final EnumBitMask<MeasureFlags>    MASK_SPECIAL =
        EnumBitMask.get32( 0xf0000000, MeasureFlags.class );

    private final @NotNull BitFlag flag;

    MeasureFlags( final int _flagNumber )
    {
        flag = SimpleBitFlag.get( _flagNumber );
    }

    @Override
    public boolean isSetIn( final @NotNull BitMask _bitMask )
    {
        return flag.isSetIn( _bitMask );
    }

    @Override
    public @NotNull BitMask setIn( final @NotNull BitMask _bitMask )
    {
        return flag.setIn( _bitMask );
    }

    @Override
    public @NotNull BitMask clearIn( final @NotNull BitMask _bitMask )
    {
        return flag.clearIn( _bitMask );
    }

    public static @NotNull EnumBitMask<MeasureFlags> fromInternal( final int _intValue )
    {
        return EnumBitMask.get32( _intValue, MeasureFlags.class );
    }

}
