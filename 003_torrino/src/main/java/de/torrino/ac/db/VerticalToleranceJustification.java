package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * How the vertical tolerance value is aligned to the geometry tolerance value.
 * <br>
 *
 */
public enum VerticalToleranceJustification {
    /**
     * Ordinal order matters: fromInternal() maps stored values 0, 1 and 2 to Top, Middle and
     * Bottom.
     */
    Top,
    Middle,
    Bottom;

    /**
     * The default vertical tolerance justification if geometry tolerances are measured in imperial units.
     */
    public static final VerticalToleranceJustification DEFAULT_IMPERIAL = Middle;

    /**
     * The default vertical tolerance justification if geometry tolerances are measured in metric units.
     */
    public static final VerticalToleranceJustification DEFAULT_METRIC = Top;

    /**
     * Returns null for values without a matching ordinal; this variant builds a new array on each
     * call, unlike the cached VALUES used below.
     */
    @Nullable
    public static VerticalToleranceJustification fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(values(), value);
    }


    /**
     * Declared after the constants on purpose, so values() is available when this initializes.
     */
    private static final VerticalToleranceJustification[] VALUES = values();

    /**
     * Get the vertical tolerance justification.
     * @param value the ordinal value
     * @param defaultValue the default, either {@link #DEFAULT_IMPERIAL} or {@link #DEFAULT_METRIC}.
     * @return the vertical tolerance justification
     */
    @NotNull
    public static VerticalToleranceJustification fromInternal(final int value, @NotNull final VerticalToleranceJustification defaultValue) {
        // Never returns null, because unknown ordinals give the supplied default.
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
