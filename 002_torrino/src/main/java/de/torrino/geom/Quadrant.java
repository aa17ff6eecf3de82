/*
 * The four quadrants act as bit flags, each handing its test, set and clear on a BitMask to a
 * SimpleBitFlag built from its index. Precomputed EnumBitMask constants cover the empty set, each
 * single quadrant and the four half-planes, while fromInternal turns a raw int back into a typed
 * mask.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

public enum Quadrant implements BitFlag
{
    /**
     * The argument is the bit index, so NorthEast is bit 0 and SouthEast bit 3; renumbering
     * changes what fromInternal decodes from stored ints.
     */
    NorthEast(0), NorthWest(1), SouthWest(2), SouthEast(3);

    @NotNull
    public static final EnumBitMask<Quadrant> NONE = EnumBitMask.NONE32.cast(Quadrant.class);
    @NotNull
    public static final EnumBitMask<Quadrant> NORTH_EAST_MASK = EnumBitMask.toMask(Quadrant.NorthEast);
    @NotNull
    public static final EnumBitMask<Quadrant> NORTH_WEST_MASK = EnumBitMask.toMask(Quadrant.NorthWest);
    @NotNull
    public static final EnumBitMask<Quadrant> SOUTH_WEST_MASK = EnumBitMask.toMask(Quadrant.SouthWest);
    @NotNull
    public static final EnumBitMask<Quadrant> SOUTH_EAST_MASK = EnumBitMask.toMask(Quadrant.SouthEast);

    @NotNull
    public static final EnumBitMask<Quadrant> EASTERN_HALF_PLANE = EnumBitMask.get32(Quadrant.NorthEast, Quadrant.SouthEast);
    @NotNull
    public static final EnumBitMask<Quadrant> WESTERN_HALF_PLANE = EnumBitMask.get32(Quadrant.NorthWest, Quadrant.SouthWest);
    @NotNull
    public static final EnumBitMask<Quadrant> NORTHERN_HALF_PLANE = EnumBitMask.get32(Quadrant.NorthEast, Quadrant.NorthWest);
    @NotNull
    public static final EnumBitMask<Quadrant> SOUTHERN_HALF_PLANE = EnumBitMask.get32(Quadrant.SouthEast, Quadrant.SouthWest);

    @NotNull
    private final BitFlag flag;

    /**
     * Create a constant with the given index.
     *
     * @param index index
     */
    private Quadrant(int index)
    {
        this.flag = SimpleBitFlag.get(index);
    }

    /**
     * These three methods forward to flag, so each constant behaves exactly like the SimpleBitFlag
     * of its index.
     */
    @Override
    public boolean isSetIn(@NotNull BitMask mask)
    {
        return flag.isSetIn(mask);
    }

    @NotNull @Override
    public BitMask setIn(@NotNull BitMask mask)
    {
        return flag.setIn(mask);
    }

    @NotNull @Override
    public BitMask clearIn(@NotNull BitMask mask)
    {
        return flag.clearIn(mask);
    }

    @NotNull
    public static EnumBitMask<Quadrant> fromInternal(int internal)
    {
        // The int is read as a 32-bit mask typed to Quadrant; for example 5 sets bits 0 and 2,
        // meaning NorthEast and SouthWest.
        return EnumBitMask.get32(internal, Quadrant.class);
    }
}
