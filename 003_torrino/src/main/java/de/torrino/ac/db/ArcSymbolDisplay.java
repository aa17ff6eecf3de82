package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * The symbol display for arc (and arc aligned text).
 */
public enum ArcSymbolDisplay {
    /**
     * Display before text.
     */
    BeforeText,
    /**
     * Display above text.
     */
    AboveText,
    /**
     * Do not display symbol.
     */
    Suppressed;


    private static final ArcSymbolDisplay[] VALUES;
    static {
        VALUES = values();
    }
    /**
     * Returns the enum element for the given internal value.
     * @param internalValue the internal value (DXF or DWG code)
     * @return the enum element for the given internal value
     */
    @Nullable
    public static ArcSymbolDisplay fromInternal(int internalValue) {
        // The internal code equals the ordinal, so the constants must stay in the order 0 to 2;
        // unknown codes give null.
        return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    /**
     * Returns the enum element for the given internal value.
     * @param internalValue the internal value (DXF or DWG code)
     * @param defaultValue the default value to return if the given value is not applicable
     * @return the enum element for the given internal value
     */
    @NotNull
    public static ArcSymbolDisplay fromInternal(int internalValue, @NotNull ArcSymbolDisplay defaultValue) {
        // Codes outside 0 to 2 return the given default.
        return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultValue);
    }

}
