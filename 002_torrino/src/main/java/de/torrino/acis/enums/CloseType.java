package de.torrino.acis.enums;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * The closure <b>intention</b> of an entity.
 *
 */
public enum CloseType implements Representable {

    /**
     * Here Periodic is ordinal 1 and Closed is 2, the reverse of BSplineCloseType. Numbers from
     * one enum cannot be reused for the other.
     */
    Open("open"),
    Periodic("periodic"),
    Closed("closed");

    /**
     * This is the key used in the lookup map, so it must stay unique.
     */
    private final @NotNull String representation;
    CloseType(@NotNull String representation) {
        this.representation = representation;
    }

    /**
     * The constants are cached in ordinal order for fromInternal.
     */
    private static final CloseType[] VALUES = values();

    private static final Map<String, CloseType> VALUES_BY_REPRESENTATION;

    static {
        // Fill in the map with the local representations
        VALUES_BY_REPRESENTATION = new HashMap<>();
        // Each constant is registered under its string. Two constants with the same string would
        // leave only the later one in the map.
        for (CloseType value : VALUES) {
            VALUES_BY_REPRESENTATION.put(value.representation, value);
        }
    }

    /**
     * Returns the saved close type from the internal number representation.
     *
     * @param value the internal number representation
     * @return the saved close type or {@code null} if no value exists
     */
    public static @Nullable CloseType fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the close type from the representation as used locally here.
     *
     * @param value the local string representation of the close type
     * @return the close type as enum or {@code null} if no value exists
     */
    public static @Nullable CloseType fromRepresentation(@NotNull final String value) {
        // The match is exact and case-sensitive, and the result is null when nothing matches.
        return VALUES_BY_REPRESENTATION.get(value);
    }

    /**
     * Returns the saved close type from the internal number representation
     * or the given default if no value exists.
     *
     * @param value the internal number representation
     * @param defaultValue the default value to return of no value exists
     * @return the saved close type or the given default value if no value exists
     */
    public static @NotNull CloseType fromInternal(final int value, @NotNull final CloseType defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

    /**
     * Returns the close type from the representation as used locally here
     * or the given default if no value exists.
     *
     * @param value the local string representation of the close type
     * @param defaultValue the default value to return of no value exists
     * @return the close type as enum or the given default if no value exists
     */
    public static @NotNull CloseType fromRepresentation(@NotNull final String value, @NotNull final CloseType defaultValue) {
        return Types.notNull(fromRepresentation(value), defaultValue);
    }

    /**
     * The version does not affect the result.
     */
    @Override
    public @NotNull String getRepresentation(int version) {
        return representation;
    }
}
