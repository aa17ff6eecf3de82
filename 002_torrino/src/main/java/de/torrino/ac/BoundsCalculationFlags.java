package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags for bounds calculation.
 */
public enum BoundsCalculationFlags implements BitFlag {
    /** Also include points in invisible layers */
    IncludeInvisibleLayers(0),

    /**
     * Also include invisible entities.
     * @deprecated Uses the same bit as {@link #IncludeSwitchedOffEntities}, use that instead
     */
    @Deprecated
    IncludeInvisibleEntities(1),

    /** Also include switched off entities */
    IncludeSwitchedOffEntities(1),

    /** Include all ID blocks */
    IncludeAllIdBlocks(2),

    /** Include the ray start points to the bounds */
    IncludeRayStartPoints(3),

    /** Include the ray end points to the bounds */
    IncludeRayEndPoints(4);

    /** Use this for no flags. */
    @NotNull
    public static final EnumBitMask < BoundsCalculationFlags > NONE = EnumBitMask.NONE16.cast ( BoundsCalculationFlags.class );

    /** Use this for all flags. */
    @NotNull
    public static final EnumBitMask < BoundsCalculationFlags > ALL = EnumBitMask.combine ( BoundsCalculationFlags.values () );

    /** All flags except {@link #IncludeRayStartPoints} and {@link #IncludeRayEndPoints}. */
    public static final EnumBitMask < BoundsCalculationFlags > ALL_BUT_RAYS =
            ALL.clearAll ( IncludeRayStartPoints, IncludeRayEndPoints );

    /**
     * Only IncludeInvisibleLayers set.
     */
    public static final EnumBitMask < BoundsCalculationFlags > WITH_ALL_LAYERS =
            EnumBitMask.toMask ( IncludeInvisibleLayers );

    /**
     * Only IncludeAllIdBlocks set.
     */
    public static final EnumBitMask < BoundsCalculationFlags > WITH_ALL_ID_BLOCKS =
            EnumBitMask.toMask ( IncludeAllIdBlocks );

    /**
     * Get a typed bit mask of this class from an integer-formatted bit mask.
     * @param bits the bit mask to transfer to a typed bit mask
     * @return the typed bit mask
     */
    @NotNull
    public static EnumBitMask < BoundsCalculationFlags > fromInternal ( final int bits ) {
        // Bits 0 to 4 are in use; the value is read as a 16-bit mask. The deprecated constant and
        // IncludeSwitchedOffEntities share bit 1, so a mask with bit 1 set contains both.
        return EnumBitMask.get16 ( bits, BoundsCalculationFlags.class );
    } // fromInternal


    // Implementation of BitFlag

    @NotNull
    private final BitFlag flag;

    /**
     * Enum constants map to bit indexes, not to their ordinals. Two constants may share an index,
     * so a new constant needs an unused index below 16.
     */
    private BoundsCalculationFlags ( final int bitIdx ) {
        this.flag = SimpleBitFlag.get ( bitIdx );
    } // BoundsCalculationFlags

    @Override
    public boolean isSetIn ( @NotNull final BitMask bitMask ) {
        return this.flag.isSetIn ( bitMask );
    } // isSetIn

    @Override
    @NotNull
    public BitMask setIn ( @NotNull final BitMask bitMask ) {
        return this.flag.setIn ( bitMask );
    } // setIn

    @Override
    @NotNull
    public BitMask clearIn ( @NotNull final BitMask bitMask ) {
        return this.flag.clearIn ( bitMask );
    } // clearIn
} // enum BoundsCalculationFlags
