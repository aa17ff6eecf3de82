package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * Immutable bit mask of 16 or 32 bits.
 */
public class BitMask {
  /** Empty 16 bit mask. */
  public static final BitMask NONE16 = new BitMask(0, true);
  /** Empty 32 bit mask. */
  public static final BitMask NONE32 = new BitMask(0, false);

  private final int bits;
  private final boolean mask16;

  /**
   * Constructor.
   * @param bits   the bits, for 16 bit masks only the lower 16 bits are used
   * @param mask16 {@code true} for a 16 bit mask, {@code false} for a 32 bit mask
   */
  protected BitMask(int bits, boolean mask16) {
    // A 16 bit mask drops everything above bit 15 here, so 0x12345 is stored as 0x2345. withBits
    // relies on this to keep 16 bit masks narrow.
    this.bits = mask16 ? bits & 0xFFFF : bits;
    this.mask16 = mask16;
  }

  /**
   * Get the lower 32 bits.
   * @return bits of this mask
   */
  public int low32() {
    return bits;
  }

  /**
   * Get the lower 64 bits.
   * @return bits of this mask, as unsigned value
   */
  public long low64() {
    // The mask prevents sign extension: bits 0x80000000 give 2147483648 instead of a negative
    // value.
    return bits & 0xFFFFFFFFL;
  }

  /**
   * Get the number of set bits.
   * @return number of set bits
   */
  public int getCardinality() {
    return Integer.bitCount(bits);
  }

  /**
   * Is this a 16 bit mask?
   * @return {@code true} for a 16 bit mask, {@code false} for a 32 bit mask
   */
  public boolean is16Bit() {
    return mask16;
  }

  /**
   * Get a mask of the same width with other bits.
   * @param newBits new bits
   * @return mask with the new bits, this one if the bits don't change
   */
  @NotNull
  public BitMask withBits(int newBits) {
    // The compare happens before truncation, so a 16 bit mask given only changed high bits still
    // gets a new, equal instance.
    return newBits == bits ? this : new BitMask(newBits, mask16);
  }

  /**
   * Is no bit set?
   * @return {@code true} if no bit is set
   */
  public boolean isEmpty() {
    return bits == 0;
  }

  @Override
  public boolean equals(Object o) {
    // Only the bits are compared, not the width, so NONE16 equals NONE32; hashCode uses the same
    // bits and stays consistent with this.
    return o instanceof BitMask  &&  ((BitMask)o).bits == bits;
  }

  @Override
  public int hashCode() {
    return bits;
  }

  @Override
  public String toString() {
    return mask16
            ? String.format("0x%04x", bits)
            : String.format("0x%08x", bits);
  }
}
