package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * A flag which is represented by a bit in a {@link BitMask}.
 */
public interface BitFlag {
  /**
   * Is this flag set in the given mask?
   * @param mask bit mask
   * @return {@code true} if the flag is set
   */
  boolean isSetIn(@NotNull BitMask mask);

  /**
   * Set this flag in the given mask.
   * @param mask bit mask, which is not changed
   * @return bit mask with this flag set
   */
  @NotNull
  BitMask setIn(@NotNull BitMask mask);

  /**
   * Clear this flag in the given mask.
   * @param mask bit mask, which is not changed
   * @return bit mask with this flag cleared
   */
  @NotNull
  BitMask clearIn(@NotNull BitMask mask);
}
