package de.torrino.ac.database;

import de.torrino.util.debug.Debug;
import de.torrino.util.measure.LengthUnit;

/**
 * Enum type to be used to define a unit.
 *
 */

public enum ResolutionUnit {
    /** Unknown. */
    None(0, null),
    /** A centimeter. */
    Centimeters(2, LengthUnit.CENTIMETER),
    /** An inch (25.4 mm). */
    Inches(5, LengthUnit.INCH);

    /**
     * The value used in the file. Codes not listed here, such as 1, 3 or 4, are read as None.
     */
    private final int code;
    private final LengthUnit measure;

    /**
     * A resolution unit.
     *
     * @param code     The associated internal code.
     * @param measure  The associated length unit.
     */
    private ResolutionUnit(int code, LengthUnit measure) {
        this.code = code;
        this.measure = measure;
    }

    /**
     * Get the internal code.
     *
     * @return the code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Lookup the resolution unit for an internal code.
     * If unknown, {@code None} is returned.
     *
     * @param code the internal code
     * @return the resolution unit enumeration constant. Never {@code null}.
     */
    public static ResolutionUnit fromCode(int code) {
        // Unknown codes are logged and mapped to None, so the result is never null. None has a
        // null length unit.
        switch (code) {
            case 0: return None;
            case 2: return Centimeters;
            case 5: return Inches;
            default:
                Debug.warn("Unknown internal value for resolution unit: %0", code);
                return None;
        }
    }
}
