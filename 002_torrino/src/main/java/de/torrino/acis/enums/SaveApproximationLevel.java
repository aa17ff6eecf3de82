package de.torrino.acis.enums;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum of save approximation levels.
 *
 */
public enum SaveApproximationLevel implements Representable {

    /**
     * Stored numbers are read as ordinals: Full is 0, Summary 1, None 2, Historical 3 and Optimal
     * 4. New levels must go at the end to keep existing numbers valid.
     */
    Full("full"),
    Summary("summary"),
    None("none"),
    Historical("historical"),
    Optimal("optimal");

    /**
     * Each string is the lookup key and must not collide with another constant's string.
     */
    private final @NotNull String representation;
    SaveApproximationLevel(@NotNull String representation) {
        this.representation = representation;
    }

    /**
     * The array is cached once in ordinal order for fromInternal.
     */
    private static final SaveApproximationLevel[] VALUES = values();

    private static final Map<String, SaveApproximationLevel> VALUES_BY_REPRESENTATION;

    static {
        // Fill in the map with the local representations
        VALUES_BY_REPRESENTATION = new HashMap<>();
        // The map is populated during static initialization. Lookups rely on it being complete.
        for (SaveApproximationLevel value : VALUES) {
            VALUES_BY_REPRESENTATION.put(value.representation, value);
        }
    }

    /**
     * Returns the save approximation level from the internal number representation.
     *
     * @param value the internal number representation
     * @return the save approximation level or {@code null} if no value exists
     */
    public static @Nullable SaveApproximationLevel fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the save approximation level from the representation as used locally here.
     *
     * @param value the local string representation of the save approximation level
     * @return the save approximation level as enum or {@code null} if no value exists
     */
    public static @Nullable SaveApproximationLevel fromRepresentation(@NotNull final String value) {
        // The lookup is case-sensitive. "Full" gives null, while "full" matches.
        return VALUES_BY_REPRESENTATION.get(value);
    }

    /**
     * Returns the save approximation level from the internal number representation
     * or the given default if no value exists.
     *
     * @param value the internal number representation
     * @param defaultValue the default value to return of no value exists
     * @return the save approximation level or the given default value if no value exists
     */
    public static @NotNull SaveApproximationLevel fromInternal(final int value, @NotNull final SaveApproximationLevel defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

    /**
     * Returns the save approximation level from the representation as used locally here
     * or the given default if no value exists.
     *
     * @param value the local string representation of the save approximation level
     * @param defaultValue the default value to return of no value exists
     * @return the save approximation level as enum or the given default if no value exists
     */
    public static @NotNull SaveApproximationLevel fromRepresentation(@NotNull final String value, @NotNull final SaveApproximationLevel defaultValue) {
        // The default is returned only when the lookup result is null.
        return Types.notNull(fromRepresentation(value), defaultValue);
    }

    /**
     * The version parameter is ignored.
     */
    @Override
    public @NotNull String getRepresentation(int version) {
        return representation;
    }
}
