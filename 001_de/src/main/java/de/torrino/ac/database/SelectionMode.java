package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Flags for selecting whether to automatically select complete groups or inner areas.
 */

public enum SelectionMode implements BitSetOperations {

  WithGroupSelection(0),
  WithAssociativeHatchSelection(1);

  /** The state of the single flag. */
  private final BitSetOperations fBits;

  /**
   * Constructs a new enumerated type with a single flag.
   *
   * @param bitNo  bit number
   */
  SelectionMode(final int bitNo) {
    fBits = CodecRegistry.of(bitNo);
  }

  @Override
  public boolean isSubsetOf(final BitField other) { return fBits.isSubsetOf(other); }

  @Override
  public BitField and(final BitField other) { return fBits.and(other); }

  @Override
  public BitField or(final BitField other) { return fBits.or(other); }

  /**
   * Declared after the constants, so the arrays below can refer to them.
   */
  public static final EnumFlags<SelectionMode> emptySet = EnumFlags.fromShort(0, SelectionMode.class);
  public static final EnumFlags<SelectionMode> groupSet = EnumFlags.ofElements16(new SelectionMode[] { WithGroupSelection });
  public static final EnumFlags<SelectionMode> hatchSet = EnumFlags.ofElements16(new SelectionMode[] { WithAssociativeHatchSelection });
  public static final EnumFlags<SelectionMode> bothSet = EnumFlags.ofElements16(new SelectionMode[] { WithGroupSelection,WithAssociativeHatchSelection });

  /**
   * The four known values 0 to 3 return shared prebuilt sets; any other value is built fresh from
   * its bits.
   */
  public static EnumFlags<SelectionMode> fromValue(final int value) {
    switch (value) {
      case 0: return emptySet;
      case 1: return groupSet;
      case 2: return hatchSet;
      case 3: return bothSet;
      default: return EnumFlags.fromShort(value, SelectionMode.class);
    }
  }

}
