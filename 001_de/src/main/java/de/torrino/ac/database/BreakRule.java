/*
 * Defines three break rules that act as flags on BitField sets. Each constant wraps a
 * BitSetOperations built by CodecRegistry.of from its bit value and forwards isSubsetOf, and and
 * or to it. CODEC is an EnumFlags narrowed to this enum from EnumFlags.EMPTY_16.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Class BreakRule
 *
 */

public enum BreakRule implements BitSetOperations
{
  //================================================
  // Constants
  //================================================
  AtStart(0x0),
  AtEnd(0x1),
  IgnoreEmpty(0x2);

  //================================================
  // Variables
  //================================================
  private final BitSetOperations delegate;

  public static final EnumFlags<BreakRule> CODEC = EnumFlags.EMPTY_16.cast(BreakRule.class);

  //================================================
  // Constructor
  //================================================
  private BreakRule(int theBit)
  {
    // Each constant keeps its own delegate, so the three operations below test or combine that
    // constant's bit and nothing else.
    this.delegate = CodecRegistry.of(theBit);
  }

  //================================================
  // Methods
  //================================================

  @Override
  public boolean isSubsetOf(BitField that)
  {
    return this.delegate.isSubsetOf(that);
  }

  @Override
  public BitField and(BitField that)
  {
    return this.delegate.and(that);
  }

  @Override
  public BitField or(BitField that)
  {
    return this.delegate.or(that);
  }
}//BreakRule
