package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Text justification style
 */
public enum MultiLineJustification {
   /**
    * The text is aligned with the top
    */
   Top,
   /**
    * The text is aligned with the middle
    */
   Middle,
   /**
    * The text is aligned with the bottom
    */
   Bottom;

   /**
    * The array is cached once. Here the native value equals the ordinal, starting at 0.
    */
   private static final MultiLineJustification[] VALUES = values();

   /**
    * Gets the {@code MultiLineJustification} for a given native value.
    *
    * @param internalValue native value
    * @return {@code MultiLineJustification} for native value
    */
   @Nullable
   public static MultiLineJustification fromInternal(final short internalValue) {
      // 0 gives Top, 1 Middle and 2 Bottom, so reordering the constants changes decoding.
      return Enums.getEnumFromOrdinal(VALUES, internalValue);
   }

   /**
    * Gets the {@code MultiLineJustification} for a given native value, with a provided default
    * justification style (e.g., for error correction).
    *
    * @param internalValue native value
    * @param defaultValue  default justification style in case of an invalid {@code internalValue}
    * @return {@code MultiLineJustification} for native value, or the default value
    * @see #fromInternal(short)
    */
   public static @NotNull MultiLineJustification fromInternal(final short internalValue, @NotNull final MultiLineJustification defaultValue) {
      return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultValue);
   }
}
