package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * 'Flags' to define the initialization level in a bit-mask.
 */
public enum InitFlags implements BitFlag
{
  /**
   * The bit positions are fixed values used by fromInternal. Reordering or renumbering them
   * changes how stored masks are read.
   */
  InitClasses(0),
  InitTables(1),
  InitBlocks(2),
  InitObjects(3);

  /**
   * The bit-mask NONE - nothing to init.
   */
  @NotNull
  public static final EnumBitMask<InitFlags> NONE = EnumBitMask.NONE32.cast(InitFlags.class);

  /**
   * The bit-mask ALL - init everything.
   */
  @NotNull
  public static final EnumBitMask<InitFlags> EVERYTHING = EnumBitMask.combine(values());

  /**
   * The bit-mask for a test setup: classes, tables and blocks are initialized, but no objects.
   */
  @NotNull
  public static final EnumBitMask<InitFlags> TEST_SETUP = EnumBitMask.combine(InitClasses, InitTables, InitBlocks);

  @NotNull
  private final BitFlag flag;

  /**
   * Constructs a new enum function for the given enum value.
   *
   * @param bit the bit to touch (but should not be touched directly)
   */
  InitFlags(int bit)
  {
    // The enum delegates all bit operations to a shared flag for its bit position.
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

  /**
   * Convert an internal value to the enum bit mask.
   *
   * @param value the internal value
   *
   * @return the converted value
   */
  @NotNull
  public static EnumBitMask<InitFlags> fromInternal(int value)
  {
    return EnumBitMask.get32(value, InitFlags.class);
  }
}
