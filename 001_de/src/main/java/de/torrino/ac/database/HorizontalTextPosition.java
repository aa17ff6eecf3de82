package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.EnumUtils;

/**
 * HorizontalTextPosition enum
 */
public enum HorizontalTextPosition
    {
        AboveLineCentered,
        AboveLineNext1,
        AboveLineNext2,
        AboveCentered1,
        AboveCentered2;

    /**
     * get a {@link HorizontalTextPosition} from an numeric code
     *
     * @param code the code
     * @return the {@link HorizontalTextPosition} or {@code null}
     */
    public static HorizontalTextPosition fromCode(int code)
    {
        // values() returns a new array on each call. Codes outside 0 to 4 give null.
        return EnumUtils.getByOrdinal(values(), code);
    }

    /**
     * get a {@link HorizontalTextPosition} from an numeric code
     *
     * @param code         the code
     * @param defaultValue the default if no matching {@link HorizontalTextPosition} could be found
     * @return the {@link HorizontalTextPosition} or {@code defaultValue}
     */
    public static HorizontalTextPosition fromCodeOrDefault(int code, HorizontalTextPosition defaultValue)
    {
        final HorizontalTextPosition result = fromCode(code);
        if (result == null)
        {
            // An unknown code is logged, and the default is returned instead of failing.
            Debug.warn("Unknown enum value for HorizontalDimensionTextPosition : %0!", code);
            return defaultValue;
        }
        return result;
    }

    /**
     * The default value
     */
    public static final HorizontalTextPosition DEFAULT = AboveLineCentered;
}
