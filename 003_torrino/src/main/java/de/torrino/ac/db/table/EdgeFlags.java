/*
 * Names six table edges, Top through InsideHorizontal, each bound to one bit position from 0 to 5,
 * and turns a raw 32-bit integer into a typed mask of these flags.
 */
package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags for edge definitions.
 */
public enum EdgeFlags implements BitFlag
{
  Top             (0),
  Right           (1),
  Bottom          (2),
  Left            (3),
  InsideVertical  (4),
  InsideHorizontal(5);

  /**
   * Each constant passes isSetIn, setIn and clearIn on to the flag that SimpleBitFlag returns for
   * its bit number.
   */
  private final BitFlag flag;

  EdgeFlags(int bit)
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

  public static final @NotNull EnumBitMask<EdgeFlags> NONE = EnumBitMask.NONE32.cast(EdgeFlags.class);

  public static @NotNull EnumBitMask<EdgeFlags> fromInternal(int flags)
  {
    return EnumBitMask.get32(flags, EdgeFlags.class);
  }
}
