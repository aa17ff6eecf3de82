package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags of a segment within a curve.
 */
public enum SegmentFlags implements BitFlag
{
    /** The segment starts a new sub path. */
    Start(0),
    /** The segment closes its sub path. */
    Close(1);

    @NotNull
    private final BitFlag flag;

    SegmentFlags(int bit)
    {
        // Each constant delegates to a single-bit flag at its own bit number. The numbers must
        // stay distinct, or Start and Close would test and change the same bit.
        this.flag = SimpleBitFlag.get(bit);
    }

    @Override
    public boolean isSetIn(@NotNull BitMask mask)
    {
        return flag.isSetIn(mask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask mask)
    {
        return flag.setIn(mask);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask mask)
    {
        return flag.clearIn(mask);
    }
}
