package de.torrino.acis.enums;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension of degenerate faces.
 *
 */
public enum ExtendType implements Representable {

    /**
     * Leading underscores are needed because a Java identifier cannot start with a digit. The
     * ordinals 0 to 4 follow this order and make up the stored numbering.
     */
    _213("EXTEND_213"),
    _213G2("EXTEND_213_G2"),
    _214G2("EXTEND_214_G2"),
    G1("EXTEND_G1"),
    Unextended("UNEXTENDED");

    /**
     * This string is the map key and the saved text, so it must stay unique and unchanged.
     */
    private final @NotNull String representation;
    ExtendType(@NotNull String representation) {
        this.representation = representation;
    }

    /**
     * The cached ordinal-ordered array is used by both fromInternal overloads.
     */
    private static final ExtendType[] VALUES = values();

    private static final Map<String, ExtendType> VALUES_BY_REPRESENTATION;

    static {
        // Fill in the map with the local representations
        VALUES_BY_REPRESENTATION = new HashMap<>();
        // Every constant is registered once, when the class loads.
        for (ExtendType value : VALUES) {
            VALUES_BY_REPRESENTATION.put(value.representation, value);
        }
    }

    /**
     * Returns the saved extend type from the internal number representation.
     *
     * @param value the internal number representation
     * @return the saved extend type or {@code null} if no value exists
     */
    public static @Nullable ExtendType fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the extend type from the representation as used locally here.
     *
     * @param value the local string representation of the extend type
     * @return the extend type as enum or {@code null} if no value exists
     */
    public static @Nullable ExtendType fromRepresentation(@NotNull final String value) {
        // Only the full upper-case string matches. "G1" alone gives null, while "EXTEND_G1"
        // matches.
        return VALUES_BY_REPRESENTATION.get(value);
    }

    /**
     * Returns the saved extend type from the internal number representation
     * or the given default if no value exists.
     *
     * @param value the internal number representation
     * @param defaultValue the default value to return of no value exists
     * @return the saved extend type or the given default value if no value exists
     */
    public static @NotNull ExtendType fromInternal(final int value, @NotNull final ExtendType defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

    /**
     * Returns the extend type from the representation as used locally here
     * or the given default if no value exists.
     *
     * @param value the local string representation of the extend type
     * @param defaultValue the default value to return of no value exists
     * @return the extend type as enum or the given default if no value exists
     */
    public static @NotNull ExtendType fromRepresentation(@NotNull final String value, @NotNull final ExtendType defaultValue) {
        // The default is used only when the string matches no constant.
        return Types.notNull(fromRepresentation(value), defaultValue);
    }

    @Override
    public @NotNull String getRepresentation(int version) {
        return representation;
    }
}
