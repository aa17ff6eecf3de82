package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

/**
 * Snapstyle.
 * Executes standard snap to grid or isometric snap to grid.
 */
public enum SnapStyle
{
    /**
     * Standard snap style.
     */
    Standard,
    /**
     * Isometric snap style.
     */
    Isometric;

    /**
     * Ordinal order is the internal value, with 0 as Standard and 1 as Isometric.
     */
    private static final SnapStyle[] VALUES = values();

    /**
     * Returns the {@code SnapStyle} corresponding to the internal value.
     *
     * @param snapStyle the ACAD internal value
     *
     * @return the snapstyle
     */
    @NotNull
    public static SnapStyle fromInternal(final int snapStyle)
    {
        // Values other than 0 and 1 fall back to Standard.
        return Enums.getEnumFromOrdinal(VALUES, snapStyle, Standard);
    }

}
