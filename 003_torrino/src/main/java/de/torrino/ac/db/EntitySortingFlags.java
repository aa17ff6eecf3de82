package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * An enum reflecting the entity sorting flags. Note that these bits are not always in the same order as the DXF
 * flags!
 */
public enum EntitySortingFlags implements BitFlag
{
    /** Selection */
    Selection(0),
    /** Snapping */
    Snap(1),
    /** Redraw */
    Redraw(2),
    /** Object Slides */
    Slide(3),
    /** Regeneration */
    Regen(4),
    /** PostScript */
    Postscript(6),
    /** Plotting */
    Plotting(5);

    /**
     * Empty 16-bit mask: no sorting.
     */
    public static final EnumBitMask<EntitySortingFlags> SORTING_DISABLED =
            EnumBitMask.NONE16.cast(EntitySortingFlags.class);

    /**
     * All seven flags set, built from their bit positions, not from their ordinals.
     */
    public static final EnumBitMask<EntitySortingFlags> SORTING_ALL =
            EnumBitMask.get16(EntitySortingFlags.values());

    private final BitFlag flag;

    EntitySortingFlags(int internalBit)
    {
        // Bit position comes from the constructor argument. Plotting (5) and Postscript (6) are
        // declared in the opposite order to their bits.
        flag = SimpleBitFlag.get(internalBit);
    }

    @Override
    public boolean isSetIn(@NotNull BitMask allFlags)
    {
        return flag.isSetIn(allFlags);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask allFlags)
    {
        return flag.setIn(allFlags);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask allFlags)
    {
        return flag.clearIn(allFlags);
    }

    /**
     * Returns the entity sorting flag mask from its internal format.
     * @param flags the internal flags
     * @return flags to use here
     */
    @NotNull
    public static EnumBitMask<EntitySortingFlags> fromInternal(int flags)
    {
        // Takes the raw flag bits as a 16-bit mask; each constant reads its own bit from it.
        return EnumBitMask.get16(flags, EntitySortingFlags.class);
    }
}
