package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Enums;

/**
 * Type of arc to be generated. This can be <em>Open</em> (a linear segment),
 * <em>Pie</em>(a filled piece with the center point added as additional vertex)
 * or <em>ArcType.Chord</em> (a filled piece with no additional vertex).
 */
public enum ArcType
{
    /**
     * An open arc, i.e. a linear curve segment between start and end point.
     */
    Open(false),
    /**
     * A "pie" arc, i.e. a filled area with the center point added as additional vertex.
     */
    Pie(true),
    /**
     * A "chord" arc, i.e a filled area with no additional vertex.
     */
    Chord(true)
    ;

    /**
     * Flag whether this arc type results in a closed area (filled) or not.
     */
    private final boolean filled;

    ArcType(final boolean filled)
    {
        this.filled = filled;
    }

    /**
     * This is true for Pie and Chord, which enclose an area.
     */
    public boolean isFilled()
    {
        return filled;
    }

    @Nullable
    public static ArcType fromInternal(final int internal)
    {
        // The stored integer is mapped by declaration position: Open is 0, Pie 1, Chord 2.
        // Reordering the constants changes how stored data is read.
        return Enums.getEnumFromOrdinal(VALUES, internal);
    }

    @NotNull
    public static ArcType fromInternal(final int internal, final @NotNull ArcType def)
    {
        return Enums.getEnumFromOrdinal(VALUES, internal, def);
    }

    /**
     * This array is cached because values() returns a new array on every call.
     */
    private static final ArcType[] VALUES = values();
}
