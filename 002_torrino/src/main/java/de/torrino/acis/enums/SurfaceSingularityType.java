package de.torrino.acis.enums;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * Singularity of surface.
 *
 */
public enum SurfaceSingularityType implements Representable {

    /**
     * The ordinals are None 0, Low 1, High 2, Both 3 and Unknown 4. They match the first four of
     * SingularityType, but the strings differ, so string lookups do not carry over between the two
     * enums.
     */
    None("NON_SINGULAR"),
    Low("SINGULAR_LOW"),
    High("SINGULAR_HIGH"),
    Both("SINGULAR_BOTH"),
    Unknown("SINGULARITY_UNKNOWN");

    /**
     * The upper-case string is both the map key and the output of getRepresentation.
     */
    private final @NotNull String representation;
    SurfaceSingularityType(@NotNull String representation) {
        this.representation = representation;
    }

    /**
     * The array is cached once in ordinal order.
     */
    private static final SurfaceSingularityType[] VALUES = values();

    private static final Map<String, SurfaceSingularityType> VALUES_BY_REPRESENTATION;

    static {
        // Fill in the map with the local representations
        VALUES_BY_REPRESENTATION = new HashMap<>();
        // Every constant is entered under its string when the class is initialized.
        for (SurfaceSingularityType value : VALUES) {
            VALUES_BY_REPRESENTATION.put(value.representation, value);
        }
    }

    /**
     * Returns the saved surface singularity type from the internal number representation.
     *
     * @param value the internal number representation
     * @return the saved surface singularity type or {@code null} if no value exists
     */
    public static @Nullable SurfaceSingularityType fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the surface singularity type from the representation as used locally here.
     *
     * @param value the local string representation of the surface singularity type
     * @return the surface singularity type as enum or {@code null} if no value exists
     */
    public static @Nullable SurfaceSingularityType fromRepresentation(@NotNull final String value) {
        // The match is exact. "none" gives null here, while "NON_SINGULAR" matches.
        return VALUES_BY_REPRESENTATION.get(value);
    }

    /**
     * Returns the saved surface singularity type from the internal number representation
     * or the given default if no value exists.
     *
     * @param value the internal number representation
     * @param defaultValue the default value to return of no value exists
     * @return the saved surface singularity type or the given default value if no value exists
     */
    public static @NotNull SurfaceSingularityType fromInternal(final int value, @NotNull final SurfaceSingularityType defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

    /**
     * Returns the surface singularity type from the representation as used locally here
     * or the given default if no value exists.
     *
     * @param value the local string representation of the surface singularity type
     * @param defaultValue the default value to return of no value exists
     * @return the surface singularity type as enum or the given default if no value exists
     */
    public static @NotNull SurfaceSingularityType fromRepresentation(@NotNull final String value, @NotNull final SurfaceSingularityType defaultValue) {
        // Unknown is an ordinary constant. It is not a fallback unless the caller passes it as the
        // default.
        return Types.notNull(fromRepresentation(value), defaultValue);
    }

    @Override
    public @NotNull String getRepresentation(int version) {
        return representation;
    }
}
