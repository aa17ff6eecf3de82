package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.Enums;

/** Defines how entities are displayed when the cursor drags them. */
public enum DragMode {
    Never, UserDefined, Always;

    private static final DragMode[] VALUES = DragMode.values();

    /**
     * Unlike the other lookups, this one never returns null: any value outside 0 to 2 maps to
     * Always.
     */
    @NotNull
    public static DragMode fromInternal(short i) {
        return Enums.getEnumFromOrdinal(VALUES, i, Always);
    }
}
