package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * The DisplayState enum
 */
public enum DisplayState
{
    NotDisplayed,
    DisplayAndPlot,
    DisplayNoPlot;

    /**
     * Get a DisplayState for a given code
     *
     * @param code the code
     * @param defaultValue the default value
     * @return the display state -- {@link #NotDisplayed} for 0, {@link #DisplayAndPlot} for 1,
     *     {@link #DisplayNoPlot} for 2, {@code defaultValue} for any unknown codes
     */
    public static DisplayState fromCodeOrDefault(int code, DisplayState defaultValue)
    {
        // Relies on the constant order matching stored codes 0 to 2. Inserting or reordering
        // constants changes decoding.
        return EnumUtils.getByOrdinalOr(VALUES, code, defaultValue);
    }

    private static final DisplayState[] VALUES = values();

}
