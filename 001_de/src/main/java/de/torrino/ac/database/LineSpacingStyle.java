package de.torrino.ac.database;

import de.torrino.i18n.I18n;

import unnamed.EnumUtils;

/**
 * Line spacing style
 */
public enum LineSpacingStyle
{
    AtLeast(1, "valSPACING_LEAST"),
    Exact(2, "valSPACING_EXACT"),
    ;

    /**
     * The stored code is one above the ordinal.
     */
    private final short code;
    private final String label;

    LineSpacingStyle(int code, String labelKey)
    {
        this.code = (short) code;
        this.label = labelKey;
    }

    public short getCode()
    {
        return code;
    }

    public String getLabel()
    {
        return I18n.getString(label);
    }

    /**
     * Get a LineSpacingStyle for a given code
     *
     * @param code  the code -- 1 for at least, 2 for exact. Any other values are invalid and result in returning the defaultValue
     * @param defaultValue the fallback value to use on an invalid code
     * @return the type
     */
    public static LineSpacingStyle fromCodeOrDefault(int code, LineSpacingStyle defaultValue)
    {
        // Codes start at 1, so code 1 maps to ordinal 0 (AtLeast) and 2 to Exact. Zero, negatives
        // and anything above 2 give defaultValue.
        return EnumUtils.getByOrdinalOr(VALUES, code - 1, defaultValue);
    }

    private static final LineSpacingStyle[] VALUES = values();
}
