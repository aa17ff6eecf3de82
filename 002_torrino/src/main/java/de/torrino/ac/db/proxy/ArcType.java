package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Enumeration for arc types.
 */
public enum ArcType {
    /**
     * Normal, unchorded, unfilled arcs.
     */
    Open(false),

    /**
     * Pie wedges.
     * A line is drawn from the center of the segment for both ends of the arc.
     */
    Pie(true),

    /**
     * Like an arc, but the endpoints are connected by a straight line which is the result of
     * a cut of the circle with a straight line (the fill should follow that cut)
     */
    Chord(true);

    /**
     * True for Pie and Chord, false for Open.
     */
    private final boolean filled;

    ArcType(boolean filled) {
        this.filled = filled;
    }

    /**
     * Check if the arc segment should be filled.
     * @return <code>true</code> if the arc segment should be filled,
     * <code>false</code> if not
     */
    public boolean isFilled() {
        return filled;
    }

    /**
     * Get the arc type with the given ordinal.
     * @param i ordinal
     * @return matching arc type, or {@code null} if there is none
     */
    public static @Nullable ArcType fromInternal(int i) {
        // Any ordinal outside 0 to 2, including negative ones, yields null.
        return Enums.getEnumFromOrdinal(VALUES, i);
    }

    /**
     * Get the arc type with the given ordinal, or a fallback.
     * @param i ordinal
     * @param defaultValue value returned if there is no matching arc type
     * @return matching arc type, or {@code defaultValue}
     */
    public static @NotNull ArcType fromInternal(int i, @NotNull ArcType defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, i, defaultValue);
    }

    /**
     * Cached because values() returns a new array on every call. Lookups map ordinals in
     * declaration order (Open 0, Pie 1, Chord 2), so reordering the constants changes how stored
     * values are read.
     */
    private static final ArcType[] VALUES = values();

}
