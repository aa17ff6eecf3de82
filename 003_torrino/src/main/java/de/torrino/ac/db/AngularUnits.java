package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Angular units.
 */
public enum AngularUnits {
    /**
     * Decimal degrees.
     */
    DecimalDegrees,
    /**
     * Degrees, minutes, and seconds.
     */
    DegreesMinutesSeconds,
    /**
     * Gradians.
     */
    Gradians,
    /**
     * Radians.
     */
    Radians,
    /**
     * Surveyor's units.
     */
    SurveyorsUnits;


    /**
     * The values array is cached once because values() creates a fresh copy on each call.
     */
    private static final AngularUnits[] VALUES;
    static {
        VALUES = values();
    }
    /**
     * Returns the enum element for the given internal value.
     * @param internalValue the internal value (DXF or DWG code)
     * @return the enum element for the given internal value
     */
    @Nullable
    public static AngularUnits fromInternal(int internalValue) {
        // The internal value is the enum ordinal, so the declaration order of the constants must
        // match the file codes 0 to 4.
        return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    /**
     * Returns the enum element for the given internal value.
     * @param internalValue the internal value (DXF or DWG code)
     * @param defaultValue the default value to return if the given value is not applicable
     * @return the enum element for the given internal value
     */
    @NotNull
    public static AngularUnits fromInternal(int internalValue, @NotNull AngularUnits defaultValue) {
        // Values outside 0 to 4 return the given default instead of null.
        return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultValue);
    }

    /**
     * The default angular unit.
     */
    public final static AngularUnits DEFAULT = DecimalDegrees;
}
