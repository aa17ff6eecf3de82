package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Text vertical alignment
 */
public enum VerticalTextAlignment
{
    Top,
    Middle,
    Bottom
    ;

    /**
     * Get the alignment for a code
     *
     * @param code    the code (0 to 2)
     * @param fallback the fallback value
     * @return the type
     */
    public static VerticalTextAlignment fromCodeOrDefault(short code, VerticalTextAlignment fallback)
    {
        // The code is the ordinal: 0 Top, 1 Middle, 2 Bottom. Any other value gives fallback.
        return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
    }

    private static final VerticalTextAlignment[] VALUES = values();
}
