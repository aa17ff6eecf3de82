/*
 * Defines three flow direction flags on bit positions 0 to 2 and turns a raw integer into a 16-bit
 * typed mask, reusing shared constants for the most common values.
 */
package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags for flow directions.
 */
public enum FlowDirectionFlags implements BitFlag
{
  Right(0),
  Vertical(1),
  Left(2);

  private final BitFlag flag;

  FlowDirectionFlags(int bit)
  {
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

  public static final EnumBitMask<FlowDirectionFlags> UNSET = EnumBitMask.NONE16.cast(FlowDirectionFlags.class);
  public static final EnumBitMask<FlowDirectionFlags> RIGHT = EnumBitMask.get16(Right);
  public static final EnumBitMask<FlowDirectionFlags> VERTICAL = EnumBitMask.get16(Vertical);
  public static final EnumBitMask<FlowDirectionFlags> LEFT = EnumBitMask.get16(Left);

  @NotNull
  public static EnumBitMask<FlowDirectionFlags> fromInternal(int flags)
  {
    // The values 0, 1, 2 and 4 return the prebuilt constants for no direction, Right, Vertical and
    // Left. Any other value, such as 3, which combines two directions, goes through
    // EnumBitMask.get16 instead.
    switch (flags)
    {
      case 0:
        return UNSET;
      case 1:
        return RIGHT;
      case 2:
        return VERTICAL;
      case 4:
        return LEFT;
      default:
        return EnumBitMask.get16(flags, FlowDirectionFlags.class);
    }
  }
}
