package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Enum that defines the behavior of the line and leader when the text is moved.
 */
public enum DimensionTextMovement {
    /** Moves the dimension line with the text. */
    MoveLineWithText,
    /** Adds a leader to dimension text when it is moved. */
    AddLeader,
    /** Allows to move text independently of the dimension line. */
    MoveFreely;

    /**
     * Cached once so each lookup avoids the array copy that values() makes.
     */
    private static final DimensionTextMovement[] VALUES = DimensionTextMovement.values();

    @Nullable
    public static DimensionTextMovement fromInternal(int i) {
        // Returns null for an integer outside 0 to 2; the order of the three constants above fixes
        // the mapping.
        return Enums.getEnumFromOrdinal(VALUES, i);
    }

    @NotNull
    public static DimensionTextMovement fromInternal(int i, @NotNull DimensionTextMovement defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }
}
