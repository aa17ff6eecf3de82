/*
 * Bit flags for a data value, with a single flag, Empty, at bit 0; each flag operation is passed
 * on to a SimpleBitFlag for that bit. fromInternal turns a raw 32-bit DXF value into a mask and
 * reuses the shared constants for 0 and 1.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags for data values.
 */
public enum DataValueFlags implements BitFlag {
  Empty(0);

  @NotNull
  private final BitFlag flag;

  /* package */ DataValueFlags(int bit) {
    flag = SimpleBitFlag.get(bit);
  }

  @Override
  public boolean isSetIn(@NotNull BitMask bitfield) {
    return flag.isSetIn(bitfield);
  }

  @NotNull
  @Override
  public BitMask setIn(@NotNull BitMask bitfield) {
    return flag.setIn(bitfield);
  }

  @NotNull
  @Override
  public BitMask clearIn(@NotNull BitMask bitfield) {
    return flag.clearIn(bitfield);
  }

  public static EnumBitMask<DataValueFlags> NONE = EnumBitMask.NONE32.cast(DataValueFlags.class);
  /**
   * Raw value 1 is bit 0, so this mask has exactly Empty set.
   */
  public static EnumBitMask<DataValueFlags> EMPTY = EnumBitMask.get32(1, DataValueFlags.class);

  @NotNull
  public static EnumBitMask<DataValueFlags> fromInternal(int similarViewsSetting) {
    // Other values, such as 3, are handed to EnumBitMask.get32 unchanged.
    switch (similarViewsSetting) {
      case 0:
        return NONE;
      case 1:
        return EMPTY;
      default:
        return EnumBitMask.get32(similarViewsSetting, DataValueFlags.class);
    }
  }
}
