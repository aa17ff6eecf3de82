package de.torrino.acis.enums;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of B-spline.
 *
 * Flag used to differentiate between non-rational (ACIS NUBS), rational (ACIS NURBS),
 * and null B-splines (ACIS NULLBS) in the ACIS of B-spline entities.
 */
public enum BSplineType implements Representable {

    /**
     * Ordinal order matters: NonRational is 0, Rational is 1 and Null is 2. Stored numbers are
     * read by position.
     */
    NonRational("nubs"),
    Rational("nurbs"),
    Null("nullbs");

    /**
     * Each string must be unique, because it serves as the key for fromRepresentation.
     */
    private final @NotNull String representation;
    BSplineType(@NotNull String representation) {
        this.representation = representation;
    }

    /**
     * The array is cached so that lookups by number do not copy values() on every call.
     */
    private static final BSplineType[] VALUES = values();

    private static final Map<String, BSplineType> VALUES_BY_REPRESENTATION;

    static {
        // Fill in the map with the local representations
        VALUES_BY_REPRESENTATION = new HashMap<>();
        // The map is filled from the cached array once the class is initialized. Every constant
        // gets an entry.
        for (BSplineType value : VALUES) {
            VALUES_BY_REPRESENTATION.put(value.representation, value);
        }
    }

    /**
     * Returns the saved B spline type from the internal number representation.
     *
     * @param value the internal number representation
     * @return the saved B spline type or {@code null} if no value exists
     */
    public static @Nullable BSplineType fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the B spline type from the representation as used locally here.
     *
     * @param value the local string representation of the B spline type
     * @return the B spline type as enum or {@code null} if no value exists
     */
    public static @Nullable BSplineType fromRepresentation(@NotNull final String value) {
        // Only the exact lower-case strings match. Any other input gives null.
        return VALUES_BY_REPRESENTATION.get(value);
    }

    /**
     * Returns the saved B spline type from the internal number representation
     * or the given default if no value exists.
     *
     * @param value the internal number representation
     * @param defaultValue the default value to return of no value exists
     * @return the saved B spline type or the given default value if no value exists
     */
    public static @NotNull BSplineType fromInternal(final int value, @NotNull final BSplineType defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

    /**
     * Returns the B spline type from the representation as used locally here
     * or the given default if no value exists.
     *
     * @param value the local string representation of the B spline type
     * @param defaultValue the default value to return of no value exists
     * @return the B spline type as enum or the given default if no value exists
     */
    public static @NotNull BSplineType fromRepresentation(@NotNull final String value, @NotNull final BSplineType defaultValue) {
        // The default is returned only when the string lookup finds no constant.
        return Types.notNull(fromRepresentation(value), defaultValue);
    }

    /**
     * The same string is returned whatever the version.
     */
    @Override
    public @NotNull String getRepresentation(int version) {
        return representation;
    }
}
