package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.generics.Enums;
import de.torrino.util.debug.Debug;

/**
 * The <em>LinearZeroHandling</em> class<hr>
 * <p>
 * The internal value combines:<ul>
 * <li>The two lowest bits for the handling of feet and inches, see {@link FootInchHandling}</li>
 * <li>The higher bits for the {@link ZeroHandlingFlags}</li>
 * </ul>
 */
public final class LinearZeroHandling {
   /**
    * Determination of the suppression of zero feet and zero inches in linear display.
    */
   public enum FootInchHandling {
      /**
       * Order matters: the ordinal is the low two bits of the native value, so reordering changes
       * decoding and encoding.
       */
      SuppressZeroFeetAndInches(true, true),
      IncludeZeroFeetAndInches(false, false),
      IncludeZeroFeetSuppressZeroInches(false, true),
      IncludeZeroInchesSuppressZeroFeet(true, false),
      ;
      private final boolean suppressingZeroFeet;
      private final boolean suppressingZeroInches;

      FootInchHandling(final boolean suppressingZeroFeet, final boolean suppressingZeroInches) {
         this.suppressingZeroFeet = suppressingZeroFeet;
         this.suppressingZeroInches = suppressingZeroInches;
      }

      public boolean isSuppressingZeroFeet() {
         return suppressingZeroFeet;
      }

      public boolean isSuppressingZeroInches() {
         return suppressingZeroInches;
      }
   }

   /**
    * The internal value is a 4-bit int value with the rightmost two bits coding the {@code FootInchHandling}
    * and the leftmost bits being the bit mask of the ZeroHandlingFlags.
    * All possible values are kept in this array.
    */
   private static final LinearZeroHandling[] VALUES = new LinearZeroHandling[16];

   static {
      // All combinations are prebuilt so that fromInternal() can share instances.
      for (int i = 0; i < VALUES.length; i++) {
         VALUES[i] = new LinearZeroHandling(i);
      }
   }

   /**
    * The default {@code LinearZeroHandling}.
    */
   public static final LinearZeroHandling DEFAULT = VALUES[0b0000];

   @NotNull
   private final FootInchHandling footInchHandling;

   @NotNull
   private final EnumBitMask<ZeroHandlingFlags> zeroHandling;

   /**
    * Creates a new {@code LinearZeroHandling} object.
    *
    * @param footInchHandling determines the handling for feet and inches
    * @param zeroHandling     determines handling for leading and trailing zeros
    */
   public LinearZeroHandling(
         @NotNull final FootInchHandling footInchHandling,
         @NotNull final EnumBitMask<ZeroHandlingFlags> zeroHandling) {
      this.footInchHandling = footInchHandling;
      this.zeroHandling = zeroHandling;
   }

   /**
    * Creates a new {@code LinearZeroHandling} object.
    *
    * @param suppressZeroFeet       suppress zero feet?
    * @param suppressZeroInches     suppress zero inches?
    * @param suppressLeadingZeros   suppress leading zeros?
    * @param suppressTrailingZeros  suppress trailing zeros?
    */
   public LinearZeroHandling(
         final boolean suppressZeroFeet,
         final boolean suppressZeroInches,
         final boolean suppressLeadingZeros,
         final boolean suppressTrailingZeros
   ) {

      // Maps the two booleans onto the matching FootInchHandling constant.
      if (suppressZeroFeet) {
         footInchHandling = suppressZeroInches
               ? FootInchHandling.SuppressZeroFeetAndInches
               : FootInchHandling.IncludeZeroInchesSuppressZeroFeet;
      } else {
         footInchHandling = suppressZeroInches
               ? FootInchHandling.IncludeZeroFeetSuppressZeroInches
               : FootInchHandling.IncludeZeroFeetAndInches;
      }
      EnumBitMask<ZeroHandlingFlags> f = ZeroHandlingFlags.NONE;
      if (suppressLeadingZeros) {
         f = f.set(ZeroHandlingFlags.SuppressLeadingZeros);
      }
      if (suppressTrailingZeros) {
         f = f.set(ZeroHandlingFlags.SuppressTrailingZeros);
      }
      zeroHandling = f;
   }

   /**
    * Private constructor for the array based constants in {@link #VALUES}
    */
   private LinearZeroHandling(final int value) {
      // The low two bits select the foot/inch handling and the rest are zero flags. For example,
      // 0b1001 gives ordinal 1 (IncludeZeroFeetAndInches) and flag value 2.
      this.footInchHandling = FootInchHandling.values()[value & 0b0011];
      this.zeroHandling = ZeroHandlingFlags.fromInternal(value >>> 2);
   }

   /**
    * Gets the internal DWG value
    *
    * @return internal value
    */
   short getInternalValue() {
      // This is the inverse of the private constructor. It relies on the flag bits fitting above
      // bit 1.
      return (short) (footInchHandling.ordinal() | (zeroHandling.getBitMask().low32() << 2));
   }

   @SuppressWarnings("RedundantIfStatement")
   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final LinearZeroHandling that = (LinearZeroHandling) o;

      // Equality is by value, because the public constructors create new instances that can equal
      // the cached ones.
      if (footInchHandling != that.footInchHandling) return false;
      if (!zeroHandling.equals(that.zeroHandling)) return false;

      return true;
   }

   @Override
   public int hashCode() {
      // Uses the same two fields as equals(), so equal objects hash alike.
      return 31 * footInchHandling.hashCode() + zeroHandling.hashCode();
   }

   /**
    * Gets the {@code LinearZeroHandling} for a given native value.
    *
    * @param internalValue native value
    * @return {@code LinearZeroHandling} for native value
    */
   @Nullable
   public static LinearZeroHandling fromInternal(final int internalValue) {
      // Only 0 to 15 index VALUES. The two-argument variant treats null as invalid.
      return Enums.getEnumFromOrdinal(VALUES, internalValue);
   }

   /**
    * Gets the {@code LinearZeroHandling} for a given native value, with a provided default
    * handling option (e.g., for error correction).
    *
    * @param internalValue native value
    * @param defaultValue  default handling in case of an invalid {@code internalValue}
    * @return {@code LinearZeroHandling} for native value, or the default value
    * @see #fromInternal(int)
    * @see #DEFAULT
    */
   public static @NotNull LinearZeroHandling fromInternal(final int internalValue, @NotNull final LinearZeroHandling defaultValue) {
      final LinearZeroHandling result = fromInternal(internalValue);
      if (result == null) {
         // An unknown value is logged and replaced, not rejected.
         Debug.warn("Unknown LinearZeroHandling value %0!", internalValue);
         return defaultValue;
      } else {
         return result;
      }
   }

}
