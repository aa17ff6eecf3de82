package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

public enum DragMode {
    /**
     * {@code DRAGMODE} 0: Drag mode off.
     */
    Never,
    /**
     * {@code DRAGMODE} 1: Drag only when using &lt;code&gt;DRAG&lt;/code&gt; command.
     */
    UserDefined,
    /**
     * {@code DRAGMODE} 2 : Automatically drag. Note that some apps may not drag with {@code AUTO}. If this happens,
     * change the drag mode to {@code UserDefined}.
     */
    Always,
    ;

    private static final DragMode[] VALUES = values();

    @NotNull
    public static DragMode fromInternal(short internal) {
        // The short is widened to an ordinal index, and codes outside 0 to 2 fall back to Always,
        // so callers never get null.
        return Enums.getEnumFromOrdinal(VALUES, internal, Always);
    }
}
