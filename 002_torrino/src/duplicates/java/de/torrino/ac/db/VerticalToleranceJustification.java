/*
 * Maps the stored ordinals 0, 1 and 2 to Top, Middle and Bottom, with separate defaults for
 * imperial and metric drawings.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

public enum VerticalToleranceJustification
{
    Top, Middle, Bottom;

    public static final VerticalToleranceJustification DEFAULT_IMPERIAL = Middle;
    public static final VerticalToleranceJustification DEFAULT_METRIC = Top;

    private static final VerticalToleranceJustification VALUES[] = values();

    static public @Nullable VerticalToleranceJustification fromInternal(int id)
    {
        return Enums.getEnumFromOrdinal(values(), id);
    }

    /**
     * Takes a fallback value, which is why the result is declared not null, unlike the
     * one-argument form.
     */
    @NotNull
    static public VerticalToleranceJustification fromInternal(int id, @NotNull VerticalToleranceJustification defaultValue)
    {
        return Enums.getEnumFromOrdinal(VALUES, id, defaultValue);
    }
}
