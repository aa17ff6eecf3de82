package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Associativity values.
 */
public enum Associativity {
    /**
     * Exploded.
     */
    Exploded,
    /**
     * Not associative.
     */
    NonAssociative,
    /**
     * Associative.
     */
    Associative;


    private static final Associativity[] VALUES;
    static {
        VALUES = values();
    }
    /**
     * Returns the enum element for the given internal value.
     * @param internalValue the internal value (DXF or DWG code)
     * @return the enum element for the given internal value
     */
    @Nullable
    public static Associativity fromInternal(int internalValue) {
        // The internal code equals the ordinal, so Exploded is 0, NonAssociative 1 and Associative
        // 2; unknown codes give null.
        return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    /**
     * Returns the enum element for the given internal value.
     * @param internalValue the internal value (DXF or DWG code)
     * @param defaultValue the default value to return if the given value is not applicable
     * @return the enum element for the given internal value
     */
    @NotNull
    public static Associativity fromInternal(int internalValue, @NotNull Associativity defaultValue) {
        // Codes outside 0 to 2 return the given default instead of null.
        return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultValue);
    }
}
