package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The enumeration <em>LinearUnitsDisplay</em>.
 */
public enum LinearUnitsDisplay {
   /**
    * Scientific linear unit format
    */
   Scientific(1),
   /**
    * Decimal linear unit format.
    * <em>This value is used as default!</em>
    */
   Decimal(2),
   /**
    * Engineering units format.
    */
   Engineering(3),
   /**
    * Architectural stacked linear unit format
    */
   ArchitecturalStacked(4),
   /**
    * Fractional stacked linear unit format.
    */
   FractionalStacked(5),
   /**
    * Architectural linear unit format
    */
   Architectural(6),
   /**
    * Fractional linear unit format.
    */
   Fractional(7),
   /**
    * Windows Desktop linear unit format
    */
   WindowsDefault(8);

   /**
    * The native value, starting at 1 (Scientific) and ending at 8 (WindowsDefault). It is
    * independent of the ordinal.
    */
   private final short internalValue;

   private static final Map<Short, LinearUnitsDisplay> INTERNAL_VALUE_MAPPING;

   static {
      // The map is filled once. Native values must stay unique, because a duplicate would silently
      // replace the earlier constant.
      INTERNAL_VALUE_MAPPING = new HashMap<>();
      for(LinearUnitsDisplay u: values()) {
         INTERNAL_VALUE_MAPPING.put(u.getInternalValue(), u);
      }
   }

   LinearUnitsDisplay(final int internalValue) {
      // All native values fit in a short, so the cast loses nothing.
      this.internalValue = (short) internalValue;
   }

   /**
    * Gets the native value for this linear unit display setting
    *
    * @return the native value
    */
   public short getInternalValue() {
      return internalValue;
   }

   /**
    * Gets the linear units display setting corresponding to an internal value
    *
    * @param internalValue internal value to be resolved
    * @return the linear units display setting for the given native value, or <code>null</code>
    *         if the internal value provided doesn't correspond to a {@code LinearUnitsDisplay} value
    */
   @Nullable
   public static LinearUnitsDisplay fromInternal(final short internalValue) {
      // Unknown native values, for example 0 or 9, give null.
      return INTERNAL_VALUE_MAPPING.get(internalValue);
   }

   /**
    * Gets the linear units display setting corresponding to an internal value and a default
    *
    * @param internalValue internal value to be resolved
    * @param defaultUnits  default units to be used if the internal value is unknown
    * @return the linear units display settings
    * @see #fromInternal(short)
    */
   @NotNull
   public static LinearUnitsDisplay fromInternal(final short internalValue, @NotNull final LinearUnitsDisplay defaultUnits) {
      final LinearUnitsDisplay result = fromInternal(internalValue);
      // Falls back to the supplied default when the native value is unknown.
      return result != null ? result : defaultUnits;
   }

   /**
    * The {@code DEFAULT} linear units display setting: {@code Decimal}
    */
   public static final LinearUnitsDisplay DEFAULT = Decimal;
}
