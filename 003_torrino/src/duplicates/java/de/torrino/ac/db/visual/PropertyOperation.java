package de.torrino.ac.db.visual;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Operations that can happen...
 */
public enum PropertyOperation {
    /** Inherit the property. */
    Inherit,
    /** Set the property to a fixed value. */
    Set,
    /** Disable the property. */
    Disable,
    /** Enable the property. */
    Enable,
    /**
     * Stored values are ordinals, so a stored 0 means Inherit. Constants may only be appended.
     */
    ;

    private static final PropertyOperation[] VALUES = values();

    @Nullable
    public static PropertyOperation fromInternal(int value)
    {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static PropertyOperation fromInternal(int value, @NotNull PropertyOperation defvalue)
    {
        return Enums.getEnumFromOrdinal(VALUES, value, defvalue);
    }

}
