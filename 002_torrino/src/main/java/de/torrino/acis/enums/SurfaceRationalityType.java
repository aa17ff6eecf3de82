package de.torrino.acis.enums;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * Type of surface rationality.
 *
 * Flag used to denote surface rationality.
 *
 */
public enum SurfaceRationalityType implements Representable {

    /**
     * Both is first at ordinal 0, then U at 1 and V at 2. Reordering changes how stored numbers
     * are read.
     */
    Both("both"),
    U("u"),
    V("v");

    /**
     * These single-letter strings are the map keys and are matched exactly. "U" does not match
     * "u".
     */
    private final @NotNull String representation;
    SurfaceRationalityType(@NotNull String representation) {
        this.representation = representation;
    }

    /**
     * The cached array indexes constants by ordinal for fromInternal.
     */
    private static final SurfaceRationalityType[] VALUES = values();

    private static final Map<String, SurfaceRationalityType> VALUES_BY_REPRESENTATION;

    static {
        // Fill in the map with the local representations
        VALUES_BY_REPRESENTATION = new HashMap<>();
        // The map is filled once, and each string maps to its own constant.
        for (SurfaceRationalityType value : VALUES) {
            VALUES_BY_REPRESENTATION.put(value.representation, value);
        }
    }

    /**
     * Returns the saved surface rationality type from the internal number representation.
     *
     * @param value the internal number representation
     * @return the saved surface rationality type or {@code null} if no value exists
     */
    public static @Nullable SurfaceRationalityType fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the surface rationality type from the representation as used locally here.
     *
     * @param value the local string representation of the surface rationality type
     * @return the surface rationality type as enum or {@code null} if no value exists
     */
    public static @Nullable SurfaceRationalityType fromRepresentation(@NotNull final String value) {
        // The result is null for anything other than "both", "u" or "v".
        return VALUES_BY_REPRESENTATION.get(value);
    }

    /**
     * Returns the saved surface rationality type from the internal number representation
     * or the given default if no value exists.
     *
     * @param value the internal number representation
     * @param defaultValue the default value to return of no value exists
     * @return the saved surface rationality type or the given default value if no value exists
     */
    public static @NotNull SurfaceRationalityType fromInternal(final int value, @NotNull final SurfaceRationalityType defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

    /**
     * Returns the surface rationality type from the representation as used locally here
     * or the given default if no value exists.
     *
     * @param value the local string representation of the surface rationality type
     * @param defaultValue the default value to return of no value exists
     * @return the surface rationality type as enum or the given default if no value exists
     */
    public static @NotNull SurfaceRationalityType fromRepresentation(@NotNull final String value, @NotNull final SurfaceRationalityType defaultValue) {
        // The default is returned only when the string is not found.
        return Types.notNull(fromRepresentation(value), defaultValue);
    }

    /**
     * The same string is returned for every version.
     */
    @Override
    public @NotNull String getRepresentation(int version) {
        return representation;
    }
}
