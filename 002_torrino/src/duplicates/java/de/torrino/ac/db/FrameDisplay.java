package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Constants map by ordinal from internal codes, so their order is part of the format.
 */
public enum FrameDisplay {

    NotDisplayed,   // don't show the frame
    DisplayAndPlot, // show and plot the frame
    DisplayNoPlot;  // show but do not plot the frame

    private static final FrameDisplay[] VALUES = values();

    @Nullable
    public static FrameDisplay fromInternal(final int oo) {
        return Enums.getEnumFromOrdinal(VALUES, oo);
    }

    @NotNull
    public static FrameDisplay fromInternal(final int oo, @NotNull final FrameDisplay defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, oo, defaultValue);
    }
}
