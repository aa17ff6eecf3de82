package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Internal cell state flags is a bit field that stores a set of boolean values for a cell.
 *
 * Cell flag values
 * Value	Description
 * 0x1	Cell content is locked.
 * 0x2	Cell content is read-only.
 * 0x4	Cell is linked.
 * 0x8	Cell content is modified after update.
 * 0x10	Cell format is locked.
 * 0x20	Cell format is read-only.
 * 0x40	Cell format is modified after update.
 *
 */
public enum CellStateFlags implements BitFlag
{
    /**
     * The argument is a bit position, not a mask. The mask is 1 shifted left by it, so
     * FormatLocked(4) gives 0x10. Because positions are explicit, reordering the constants does
     * not change their bit values.
     */
    ContentLocked(0), // 0x1
    ContentReadOnly(1), // 0x2
    Linked(2), // 0x4
    ContentModifiedAfterUpdate(3), // 0x8
    FormatLocked(4), // 0x10
    FormatReadOnly(5), // 0x20
    FormatModifiedAfterUpdate(6), // 0x40
    ;
    @NotNull
    private final BitFlag flag;

    /** Mask with no flags set. */
    public static final EnumBitMask<CellStateFlags> NONE = EnumBitMask.NONE32.cast(CellStateFlags.class);

    CellStateFlags(final int bit)
    {
        flag = SimpleBitFlag.get(bit);
    }

    @Override
    public boolean isSetIn(@NotNull final BitMask requestInput)
    {
        return flag.isSetIn(requestInput);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull final BitMask requestInput)
    {
        return flag.setIn(requestInput);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull final BitMask requestInput)
    {
        return flag.clearIn(requestInput);
    }

    /**
     * The raw 32-bit value is wrapped as a mask. For example, 0x11 has ContentLocked and
     * FormatLocked set.
     */
    @NotNull
    public static EnumBitMask<CellStateFlags> fromInternal(final int value)
    {
        return EnumBitMask.get32(value,CellStateFlags.class);
    }
}
