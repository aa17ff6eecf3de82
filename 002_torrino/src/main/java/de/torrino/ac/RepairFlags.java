package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

import java.util.function.Predicate;

/**
 * Reasons why a {@link Drawing} might need to be repaired.
 */
public enum RepairFlags implements BitFlag, Repairer
{
  /**
   * Bit positions are fixed and read by fromInternal from 16-bit masks. Existing numbers must not
   * be changed.
   */
  NestedBlocks(0)
  {
    @Override
    @NotNull
    public RepairResult repair(@NotNull Drawing drawing,
                               @NotNull AcReporter reporter,
                               @NotNull Predicate<String> permissionHandler)
    {
      // A new repairer is created on every call, so no state is carried between repairs.
      return new RepairerForNestedBlocks().repair(drawing, reporter, permissionHandler);
    }
  },
  BrokenNames(1)
  {
    @Override
    @NotNull
    public RepairResult repair(@NotNull Drawing drawing,
                               @NotNull AcReporter reporter,
                               @NotNull Predicate<String> permissionHandler)
    {
      return new RepairerForBrokenNames().repair(drawing, reporter, permissionHandler);
    }
  };

  /**
   * A cached copy of values(), so that values() does not clone the array again. ALL_FLAGS shows it
   * read-only.
   */
  private static final RepairFlags[] VALUES = RepairFlags.values();

  /**
   * An {@link Indexable} containing all RepairFlags.
   */
  @NotNull
  public static final Indexable<RepairFlags> ALL_FLAGS = Indexable.viewArray(VALUES);

  /**
   * The bit-mask NONE - no repair flag set.
   */
  @NotNull
  public static final EnumBitMask<RepairFlags> NONE = EnumBitMask.NONE16.cast(RepairFlags.class);

  /**
   * The bit-mask ALL - all repair flags set.
   */
  @NotNull
  public static final EnumBitMask<RepairFlags> ALL = EnumBitMask.combine(VALUES);

  @NotNull
  private final BitFlag flag;

  /**
   * Constructs a new enum function for the given enum value.
   *
   * @param bit the bit to touch (but should not be touched directly)
   */
  RepairFlags(int bit)
  {
    this.flag = SimpleBitFlag.get(bit);
  }

  /**
   * Tries to repair the given {@link Drawing}.
   *
   * @param drawing the drawing to repair
   * @return the {@link RepairResult}
   */
  @NotNull
  public RepairResult repair(@NotNull Drawing drawing)
  {
    // The reporter discards output, and all permission questions are answered yes.
    return repair(drawing, new AcReporter.NullAcReporter());
  }

  /**
   * Repairs the given {@link Drawing}, answering yes to all questions.
   *
   * @param drawing  the drawing to repair
   * @param reporter the {@link AcReporter} to use
   * @return the {@link RepairResult}
   */
  @NotNull
  public RepairResult repair(@NotNull Drawing drawing,
                             @NotNull AcReporter reporter)
  {
    return repair(drawing, reporter, ANSWER_YES);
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

  @NotNull
  public static EnumBitMask<RepairFlags> fromInternal(int value)
  {
    // Only the low 16 bits are taken as flags, matching NONE16.
    return EnumBitMask.get16(value, RepairFlags.class);
  }
}
