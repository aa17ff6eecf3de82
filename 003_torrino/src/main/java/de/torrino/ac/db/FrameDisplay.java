package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * What a frame element shall look like.
 */
public enum FrameDisplay {

    /**
     * Frame is not displayed nor is it plotted.
     */
    NotDisplayed,

    /**
     * Frame is displayed and plotted.
     */
    DisplayAndPlot,

    /**
     * Frame is displayed but not plotted
     */
    DisplayNoPlot,

    /**
     * Ordinals are the stored internal values, so reordering these constants changes how stored
     * data is read.
     */
    ;

    /**
     * Cached so lookups do not copy the values array on every call.
     */
    private static final FrameDisplay[] VALUES = values();

    /**
     * Returns the enum constant for the given internal value as returned
     * by {@link #ordinal()}.
     * @param value internal value of the constant
     * @return the constant if it exists, else {@code null}
     */
    @Nullable
    public static FrameDisplay fromInternal(int value) {
        // Gives null for any value that is not an ordinal of this enum.
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the enum constant for the given internal value as returned
     * by {@link #ordinal()} or the default value.
     * @param value internal value of the constant
     * @param defaultValue default value if the constant cannot be resolved
     * @return the constant if it exists, else the default value
     */
    @NotNull
    public static FrameDisplay fromInternal(int value, @NotNull FrameDisplay defaultValue) {
        // Falls back to the given default for unresolvable values.
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

}
