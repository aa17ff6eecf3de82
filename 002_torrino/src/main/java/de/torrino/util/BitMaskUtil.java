package de.torrino.util;

import de.torrino.annotation.Nullable;

/**
 * Helper methods for bit masks.
 */
public final class BitMaskUtil {
  private BitMaskUtil() {
  }

  /**
   * Do two enum bit masks have the same flags set? Two {@code null} masks are equal.
   * @param mask1 first mask
   * @param mask2 second mask
   * @return {@code true} if both masks are equal
   */
  public static boolean areEqual(@Nullable EnumBitMask<?> mask1, @Nullable EnumBitMask<?> mask2) {
    // One null and one non-null mask give false; width is ignored because equals compares bits
    // only.
    return mask1 == null ? mask2 == null : mask1.equals(mask2);
  }
}
