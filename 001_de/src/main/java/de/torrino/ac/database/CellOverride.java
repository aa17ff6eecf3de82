package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;
import unnamed.Predicate;

/**
 * Attributes related to {@linkplain TableCell}.
 */
public enum CellOverride implements BitSetOperations {
  /**
   * Bit positions 0 to 17 in declaration order. ALL is 0x3ffff, exactly these 18 bits, so a new
   * constant also needs ALL widened.
   */
  OverrideCellAlignment       ( 0, new HasAlignment()),
  OverrideBackgroundFill      ( 1, new HasWrap()),
  OverrideBackgroundColor     ( 2, new HasRotation()),
  OverrideContentColor        ( 3, new HasIndent()),
  OverrideTextStyle           ( 4, new HasStyle()),
  OverrideTextHeight          ( 5, new HasScale()),

  OverrideTopGridColor        ( 6, new HasTopMargin()),
  OverrideRightGridColor      ( 7, new HasRightMargin()),
  OverrideBottomGridColor     ( 8, new HasBottomMargin()),
  OverrideLeftGridColor       ( 9, new HasLeftMargin()),

  OverrideTopGridLineWeight   (10, new HasTopBorderWidth()),
  OverrideRightGridLineWeight (11, new HasRightBorderWidth()),
  OverrideBottomGridLineWeight(12, new HasBottomBorderWidth()),
  OverrideLeftGridLineWeight  (13, new HasLeftBorderWidth()),

  OverrideTopGridVisibility   (14, new HasTopVisible()),
  OverrideRightGridVisibility (15, new HasRightVisible()),
  OverrideBottomGridVisibility(16, new HasBottomVisible()),
  OverrideLeftGridVisibility  (17, new HasLeftVisible()),

  ;

  /**
   * 32-bit flags, since 18 bits do not fit into 16.
   */
  public static final EnumFlags<CellOverride> NONE = EnumFlags.EMPTY_32.cast(CellOverride.class);
  public static final EnumFlags<CellOverride> ALL = EnumFlags.fromInt(0x3ffff, CellOverride.class);
  private final BitSetOperations delegate;
  private final Predicate<CellFormat> applier;

  CellOverride(int i, Predicate<CellFormat> applier) {
    this.delegate = CodecRegistry.of(i);
    this.applier = applier;
  }

  @Override
  public boolean isSubsetOf(BitField bits) {
    return delegate.isSubsetOf(bits);
  }

  @Override
  public BitField and(BitField flags) {
    return delegate.and(flags);
  }

  @Override
  public BitField or(BitField flags) {
    return delegate.or(flags);
  }

  /**
   * Returns an {@linkplain EnumFlags} object containing all elements which
   * yield {@code true} when test by the given {@linkplain CellFormat}.
   *
   * @param f the CellFormat to test <em>positively</em>
   * @return an  {@linkplain EnumFlags} object containing all elements which
   * yield {@code true} when test by the given {@linkplain CellFormat}
   */
  public static EnumFlags<CellOverride> fromOverrides(CellFormat f) {
    // Starts empty, so a format matching no predicate yields NONE.
    EnumFlags<CellOverride> result = NONE;
    for (CellOverride e : CellOverride.values()) {
      // Each constant's predicate decides on its own whether f carries that override.
      if (e.applier.test(f)) {
        result = result.with(e);
      }
    }
    return result;
  }

  /**
   * Decodes a full int mask of override bits.
   */
  public static EnumFlags<CellOverride> fromIndex(int i) {
    return EnumFlags.fromInt(i, CellOverride.class);
  }
}
