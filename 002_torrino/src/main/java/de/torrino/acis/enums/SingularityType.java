package de.torrino.acis.enums;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * Type of B-spline singularity.
 *
 * Flag used to specify the nature of the singularities in a parametric direction of a B-spline entity.
 *
 */
public enum SingularityType implements Representable {

    /**
     * The ordinal order is None 0, Low 1, High 2, Both 3. These numbers are what fromInternal
     * reads.
     */
    None("none"),
    Low("low"),
    High("high"),
    Both("both");

    /**
     * The string must be unique among the constants, because it is the map key.
     */
    private final @NotNull String representation;
    SingularityType(@NotNull String representation) {
        this.representation = representation;
    }

    /**
     * The constants are cached to avoid copying values() on each lookup.
     */
    private static final SingularityType[] VALUES = values();

    private static final Map<String, SingularityType> VALUES_BY_REPRESENTATION;

    static {
        // Fill in the map with the local representations
        VALUES_BY_REPRESENTATION = new HashMap<>();
        // The reverse map is built once from the cached constants.
        for (SingularityType value : VALUES) {
            VALUES_BY_REPRESENTATION.put(value.representation, value);
        }
    }

    /**
     * Returns the saved singularity type from the internal number representation.
     *
     * @param value the internal number representation
     * @return the saved singularity type or {@code null} if no value exists
     */
    public static @Nullable SingularityType fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the singularity type from the representation as used locally here.
     *
     * @param value the local string representation of the singularity type
     * @return the singularity type as enum or {@code null} if no value exists
     */
    public static @Nullable SingularityType fromRepresentation(@NotNull final String value) {
        // Only the exact lower-case strings match. Any other input gives null.
        return VALUES_BY_REPRESENTATION.get(value);
    }

    /**
     * Returns the saved singularity type from the internal number representation
     * or the given default if no value exists.
     *
     * @param value the internal number representation
     * @param defaultValue the default value to return of no value exists
     * @return the saved singularity type or the given default value if no value exists
     */
    public static @NotNull SingularityType fromInternal(final int value, @NotNull final SingularityType defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

    /**
     * Returns the singularity type from the representation as used locally here
     * or the given default if no value exists.
     *
     * @param value the local string representation of the singularity type
     * @param defaultValue the default value to return of no value exists
     * @return the singularity type as enum or the given default if no value exists
     */
    public static @NotNull SingularityType fromRepresentation(@NotNull final String value, @NotNull final SingularityType defaultValue) {
        // The default replaces only a failed match and is never checked against the input.
        return Types.notNull(fromRepresentation(value), defaultValue);
    }

    @Override
    public @NotNull String getRepresentation(int version) {
        return representation;
    }
}
