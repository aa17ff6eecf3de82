/*
 * Defines two layout flags on bits 0 and 1, each delegating its bit-set operations to the value
 * CodecRegistry.of returns for its bit. flagType is built from a zero short, defaultFlags adds
 * only CurrentPsLtScale, and fromBits turns a code 70 value read by Layout into a flag set.
 */
package de.torrino.ac.database;

import unnamed.BitSetOperations;
import unnamed.BitField;
import unnamed.EnumFlags;
import unnamed.CodecRegistry;

/**
 *
 * Flags for a layout.
 */
public enum LayoutFlags implements BitSetOperations
{
  CurrentPsLtScale(0),
  CurrentLimCheck(1);

  private final BitSetOperations flag;

  LayoutFlags(final int bit)
  {
    this.flag = CodecRegistry.of(bit);
  }

  public final static EnumFlags<LayoutFlags> flagType =
     EnumFlags.fromShort(0, LayoutFlags.class);

  public final static EnumFlags<LayoutFlags> defaultFlags =
    flagType.with(CurrentPsLtScale);


  @Override
  public boolean isSubsetOf(BitField superSet)
  {
    return flag.isSubsetOf(superSet);
  }

  @Override
  public BitField and(BitField alsoPresent)
  {
    return flag.and(alsoPresent);
  }

  @Override
  public BitField or(BitField morePresent)
  {
    return flag.or(morePresent);
  }

  public static EnumFlags<LayoutFlags> fromBits(int bitset)
  {
    return EnumFlags.fromShort(bitset, LayoutFlags.class);
  }
}
