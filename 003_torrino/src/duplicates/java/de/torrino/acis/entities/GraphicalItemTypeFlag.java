/*
 * Names the five item kinds a collector can gather, each bound to one bit from 0 to 4, so that any
 * set of kinds fits in one EnumBitMask. The BitFlag methods forward to the SimpleBitFlag for that
 * bit.
 */
package de.torrino.acis.entities;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * <p>Flags for the types of graphical items to collect.</p>
 */
public enum GraphicalItemTypeFlag implements BitFlag {
  Points(0),
  RawCurves(1),
  PreparedCurves(2),
  RawSurfaces(3),
  PreparedSurfaces(4);

  private final BitFlag flag;

  GraphicalItemTypeFlag(int bit){
    flag = SimpleBitFlag.get(bit);
  }

  @Override
  public boolean isSetIn(@NotNull BitMask bitmask) {
    return flag.isSetIn(bitmask);
  }

  @Override
  @NotNull
  public BitMask setIn(@NotNull BitMask bitmask) {
    return flag.setIn(bitmask);
  }

  @Override
  @NotNull
  public BitMask clearIn(@NotNull BitMask bitmask) {
    return flag.clearIn(bitmask);
  }

  @NotNull
  public static EnumBitMask<GraphicalItemTypeFlag> fromInternal(int internalValue) {
    // Builds a mask from a raw int through get16; for example, 5 (bits 0 and 2) gives Points and
    // PreparedCurves.
    return EnumBitMask.get16(internalValue, GraphicalItemTypeFlag.class);
  }

  @NotNull
  public static final EnumBitMask<GraphicalItemTypeFlag> NONE = EnumBitMask.NONE16.cast(GraphicalItemTypeFlag.class);
  /**
   * ALL combines all five values, that is, bits 0 to 4.
   */
  @NotNull
  public static final EnumBitMask<GraphicalItemTypeFlag> ALL = EnumBitMask.combine(values());
}
