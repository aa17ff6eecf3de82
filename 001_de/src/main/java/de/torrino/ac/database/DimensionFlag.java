/*
 * Names three dimension flag bits, 5, 6 and 7. Each constant delegates isSubsetOf, and and or to a
 * BitSetOperations built from its bit number. DEFAULT_FLAGS holds only SingleReference, the flag a
 * new Dimension starts with, and collect turns each of these flags into part of its type label.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

public enum DimensionFlag implements BitSetOperations {
  SingleReference(5),
  OrdinateX(6),
  UserDefinedTextPosition(7);

  private final BitSetOperations bits;

  private DimensionFlag(int bit) {
    bits = CodecRegistry.of(bit);
  }

  @Override
  public boolean isSubsetOf(BitField f) {
    return bits.isSubsetOf(f);
  }

  @Override
  public BitField and(BitField f) {
    return bits.and(f);
  }

  @Override
  public BitField or(BitField f) {
    return bits.or(f);
  }

  final public static EnumFlags<DimensionFlag> ALL_FLAGS = EnumFlags.EMPTY_16.cast(DimensionFlag.class);
  /**
   * The default flags.
   */
  public static EnumFlags<DimensionFlag>  DEFAULT_FLAGS = EnumFlags.ofElements(SingleReference);
}
