package de.torrino.acis.enums;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of B-spline closure.
 *
 * Flag whose values indicate whether a given B-spline entity is open, closed or periodic
 * along any given direction.
 *
 */
public enum BSplineCloseType implements Representable {

    /**
     * The declaration order is part of the saved format, because fromInternal maps a stored number
     * to the constant with that ordinal. Reordering or inserting constants changes how existing
     * numbers are read.
     */
    Open("open"),
    Closed("closed"),
    Periodic("periodic");

    /**
     * The lookup map is keyed by this string, so it must be unique among the constants or a later
     * entry replaces an earlier one.
     */
    private final @NotNull String representation;
    BSplineCloseType(@NotNull String representation) {
        this.representation = representation;
    }

    /**
     * values() returns a new array on each call, so it is cached once here for the ordinal
     * lookups.
     */
    private static final BSplineCloseType[] VALUES = values();

    private static final Map<String, BSplineCloseType> VALUES_BY_REPRESENTATION;

    static {
        // Fill in the map with the local representations
        VALUES_BY_REPRESENTATION = new HashMap<>();
        // This loop runs after all constants are built. The map does not exist while the
        // constructor runs, so registration cannot happen there.
        for (BSplineCloseType value : VALUES) {
            VALUES_BY_REPRESENTATION.put(value.representation, value);
        }
    }

    /**
     * Returns the saved B spline close type from the internal number representation.
     *
     * @param value the internal number representation
     * @return the saved B spline close type or {@code null} if no value exists
     */
    public static @Nullable BSplineCloseType fromInternal(final int value) {
        // The ordinal lookup is delegated, and the result is null when no constant matches the
        // number.
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the B spline close type from the representation as used locally here.
     *
     * @param value the local string representation of the B spline close type
     * @return the B spline close type as enum or {@code null} if no value exists
     */
    public static @Nullable BSplineCloseType fromRepresentation(@NotNull final String value) {
        // The match is exact and case-sensitive. "Open" finds nothing, while "open" finds Open.
        return VALUES_BY_REPRESENTATION.get(value);
    }

    /**
     * Returns the saved B spline close type from the internal number representation
     * or the given default if no value exists.
     *
     * @param value the internal number representation
     * @param defaultValue the default value to return of no value exists
     * @return the saved B spline close type or the given default value if no value exists
     */
    public static @NotNull BSplineCloseType fromInternal(final int value, @NotNull final BSplineCloseType defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

    /**
     * Returns the B spline close type from the representation as used locally here
     * or the given default if no value exists.
     *
     * @param value the local string representation of the B spline close type
     * @param defaultValue the default value to return of no value exists
     * @return the B spline close type as enum or the given default if no value exists
     */
    public static @NotNull BSplineCloseType fromRepresentation(@NotNull final String value, @NotNull final BSplineCloseType defaultValue) {
        return Types.notNull(fromRepresentation(value), defaultValue);
    }

    /**
     * The version argument is ignored, so every version gets the same string.
     */
    @Override
    public @NotNull String getRepresentation(int version) {
        return representation;
    }
}
