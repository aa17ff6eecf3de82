package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * Bit flag for a single bit position.
 */
public final class SimpleBitFlag implements BitFlag {
  private static final SimpleBitFlag[] FLAGS = new SimpleBitFlag[32];
  static {
    for (int b = 0;  b < FLAGS.length;  ++b) {
      FLAGS[b] = new SimpleBitFlag(b);
    }
  }

  private final int bits;

  private SimpleBitFlag(int bit) {
    // For bit 31 this is the sign bit, 0x80000000, a negative int.
    this.bits = 1 << bit;
  }

  /**
   * Get the flag for a bit position.
   * @param bit bit position, between {@code 0} and {@code 31}
   * @return flag for the bit
   */
  @NotNull
  public static SimpleBitFlag get(int bit) {
    // Positions outside 0 to 31 throw ArrayIndexOutOfBoundsException.
    return FLAGS[bit];
  }

  @Override
  public boolean isSetIn(@NotNull BitMask mask) {
    return (mask.low32() & bits) != 0;
  }

  @NotNull
  @Override
  public BitMask setIn(@NotNull BitMask mask) {
    // On a 16 bit mask a flag for bit 16 or above is cut off by the width truncation, so setIn
    // leaves the mask unchanged and isSetIn stays false.
    return mask.withBits(mask.low32() | bits);
  }

  @NotNull
  @Override
  public BitMask clearIn(@NotNull BitMask mask) {
    return mask.withBits(mask.low32() & ~bits);
  }
}
