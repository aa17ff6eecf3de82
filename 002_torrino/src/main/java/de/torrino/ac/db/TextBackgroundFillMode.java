package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Background fill mode for multi lines texts.
 */
public enum TextBackgroundFillMode
{
    /**
     * No background.
     */
    NoBackground,
    /**
     * Use drawing background.
     */
    DrawingBackground,
    /**
     * By variable.
     */
    ByVariable;

    /**
     * Ordinal order is the internal encoding; reordering the constants changes how stored values
     * are read.
     */
    private static final TextBackgroundFillMode[] VALUES = values();

    /**
     * Returns the {@code TextBackgroundFillMode} corresponding to the internal value.
     *
     * @param textBackgroundFillMode the ACAD internal value
     *
     * @return optional mode value
     */
    @Nullable
    public static TextBackgroundFillMode fromInternal(final int textBackgroundFillMode)
    {
        // Values outside 0 to 2 yield null.
        return Enums.getEnumFromOrdinal(VALUES, textBackgroundFillMode);
    }

    /**
     * Returns the {@code TextBackgroundFillMode} corresponding to the internal value.
     *
     * @param textBackgroundFillMode the ACAD internal value
     * @param defaultValue already computed default value
     *
     * @return mode value, or the default value
     */
    @NotNull
    public static TextBackgroundFillMode fromInternal(final int textBackgroundFillMode, @NotNull final TextBackgroundFillMode defaultValue)
    {
        // Values outside 0 to 2 yield the given default.
        return Enums.getEnumFromOrdinal(VALUES, textBackgroundFillMode, defaultValue);
    }

}
