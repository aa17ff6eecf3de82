package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.generics.Enums;

/**
 * A multi-line text entity
 */
public interface MultiLine {
   /**
    * Gets the drawing this text belongs to.
    */
   @NotNull
   Drawing getDrawing();

   /**
    * Gets the nominal text height
    *
    * @return nominal text height
    */
   double getNominalHeight();

   /**
    * The line spacing style.
    */
   @NotNull
   LineSpacing getLineSpacing();

   /**
    * The line spacing factor
    */
   double getLineSpacingFactor();

   /**
    * Line spacing style. The native values start at 1, unlike the ordinals.
    */
   enum LineSpacing {
      /**
       * The line spacing is at least the specified value
       */
      AtLeast(1, "valSPACING_LEAST"),

      /**
       * The line spacing is exactly the specified value.
       *
       * @see #getLineSpacingFactor()
       */
      Exact(2, "valSPACING_EXACT");

      /**
       * The native value is kept apart from the ordinal, and fromInternal() relies on it being
       * ordinal + 1.
       */
      private final short value;
      @NotNull
      private final String i18nTag;

      LineSpacing(int value, final @NotNull String i18nTag) {
         this.value = (short) value;
         this.i18nTag = i18nTag;
      }

      /**
       * Gets the internal value for the {@code LineSpacing}.
       *
       * @return the internal value
       */
      public short getInternalValue() {
         return value;
      }

      /**
       * Gets the I18N tag of the description.
       *
       * @return the I18N tag
       * @see #getLocalizedDescription()
       */
      public @NotNull String getI18nTag() {
         return i18nTag;
      }

      /**
       * Gets the localized description of the line spacing
       *
       * @return localized description
       */
      public @NotNull String getLocalizedDescription() {
         return I18n.getString(i18nTag);
      }


      /**
       * The array is cached once, so lookups don't allocate a new copy on each call.
       */
      private static final LineSpacing[] VALUES = values();

      /**
       * Gets the {@code LineSpacing} for a given native value.
       *
       * @param internalValue native value
       * @return {@code LineSpacing} for native value
       */
      @Nullable
      public static LineSpacing fromInternal(final int internalValue) {
         // Shifts the 1-based native value to an ordinal: 1 gives AtLeast and 2 gives Exact. The
         // values 0 and 3 give null.
         return Enums.getEnumFromOrdinal(VALUES, internalValue - 1);
      }

      /**
       * Gets the {@code LineSpacing} for a given native value, with a provided default
       * line spacing (e.g., for error correction).
       *
       * @param internalValue native value
       * @param defaultValue  default line spacing in case of an invalid {@code internalValue}
       * @return {@code LineSpacing} for native value, or the default value
       * @see #fromInternal(int)
       */
      public static @NotNull LineSpacing fromInternal(final int internalValue, @NotNull final LineSpacing defaultValue) {
         // Uses the same shift, with the default for anything other than 1 or 2.
         return Enums.getEnumFromOrdinal(VALUES, internalValue - 1, defaultValue);
      }
   }
}
