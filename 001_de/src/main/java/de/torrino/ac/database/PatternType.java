package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Pattern types for a hatch.
 */

public enum PatternType implements BitSetOperations {

  /** The pattern uses an absolute rotation. */
  AbsoluteRotation(0),

  /** The pattern has embedded text. */
  EmbeddedText(1),

  /** The pattern has an embedded shape. */
  EmbeddedShape(2);


  /** The state of the single flag. */
  private final BitSetOperations fBits;

  /** Empty set of pattern types. */
  public static final EnumFlags<PatternType> allTypes = EnumFlags.fromShort(0, PatternType.class);

  /**
   * Constructs a new enumerated type with a single flag.
   *
   * @param bitNo  bit number
   */
  PatternType(final int bitNo) {
    // The bit number of each constant must match its bit in the stored value.
    fBits = CodecRegistry.of(bitNo);
  }

  @Override
  public boolean isSubsetOf(final BitField other) { return fBits.isSubsetOf(other); }

  @Override
  public BitField and(final BitField other) { return fBits.and(other); }

  @Override
  public BitField or(final BitField other) { return fBits.or(other); }

  /**
   * Bits above the three known ones only cause a warning; the value is still converted.
   */
  public static EnumFlags<PatternType> fromValue(final int value) {
    // 7 masks the three defined bits, so for example 9 causes a warning.
    if ((value & ~7) != 0)  Debug.warn("Unexpected PatternTypeFlags representation: %0", value);
    return EnumFlags.fromShort(value, PatternType.class);
  }

}
