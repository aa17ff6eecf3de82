package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.generics.Enums;

/**
 * The severity of something missing.
 */
public enum MissingSeverity {
   /**
    * Order matters: the ordinal is the native value, so Unknown is 0 and Fatal is 3. Reordering
    * changes decoding.
    */
   Unknown("MissingSeverity.Unknown"), Venial("MissingSeverity.Venial"), Substantial("MissingSeverity.Substantial"), Fatal("MissingSeverity.Fatal");
   @NotNull
   private final String i18nTag;

   MissingSeverity(final @NotNull String i18nTag) {
      this.i18nTag = i18nTag;
   }

   /**
    * Gets the I18N tag of the description.
    *
    * @return the I18N tag
    */
   public @NotNull String getI18nTag() {
      return i18nTag;
   }

   /**
    * Gets the localized description of the severity
    *
    * @return localized description
    */
   public @NotNull String getLocalizedDescription() {
      return I18n.getString(i18nTag);
   }

   /**
    * The array is cached once, so lookups don't allocate a new copy on each call.
    */
   private static final MissingSeverity[] VALUES = values();

   /**
    * Gets the {@code MissingSeverity} for a given native value.
    *
    * @param internalValue native value
    * @return {@code MissingSeverity} for native value
    */
   @Nullable
   public static MissingSeverity fromInternal(final int internalValue) {
      return Enums.getEnumFromOrdinal(VALUES, internalValue);
   }

   /**
    * Gets the {@code MissingSeverity} for a given native value, with a provided default
    * severity (e.g., for error correction).
    *
    * @param internalValue native value
    * @param defaultValue  default severity in case of an invalid {@code internalValue}
    * @return {@code MissingSeverity} for native value, or the default value
    * @see #fromInternal(int)
    */
   public static @NotNull MissingSeverity fromInternal(final int internalValue, @NotNull final MissingSeverity defaultValue) {
      // The default is returned for any value without a matching constant.
      return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultValue);
   }
}
