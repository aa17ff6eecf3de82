package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Direction of multi lines texts.
 */
public enum TextDirection
{
    /**
     * Text direction left to right.
     */
    LeftToRight,
    /**
     * Text direction right to left.
     */
    RightToLeft;

    /**
     * Ordinal order is the internal encoding, with 0 as LeftToRight and 1 as RightToLeft.
     */
    private static final TextDirection[] VALUES = values();

    /**
     * Returns the {@code TextDirection} corresponding to the internal value.
     *
     * @param textDirection the ACAD internal value
     *
     * @return optional direction value
     */
    @Nullable
    public static TextDirection fromInternal(final int textDirection)
    {
        // Values other than 0 and 1 yield null.
        return Enums.getEnumFromOrdinal(VALUES, textDirection);
    }

    /**
     * Returns the {@code TextDirection} corresponding to the internal value.
     *
     * @param textDirection the ACAD internal value
     * @param defaultValue already computed default value
     *
     * @return direction value, or the default value
     */
    @NotNull
    public static TextDirection fromInternal(final int textDirection, @NotNull final TextDirection defaultValue)
    {
        // Values other than 0 and 1 yield the given default.
        return Enums.getEnumFromOrdinal(VALUES, textDirection, defaultValue);
    }

}
