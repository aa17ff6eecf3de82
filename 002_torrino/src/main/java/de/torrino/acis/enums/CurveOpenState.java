package de.torrino.acis.enums;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * Curve closure state.
 *
 */
public enum CurveOpenState implements Representable {

    /**
     * Ordinals 0 to 3 map stored numbers to constants, so the order must not change. ClosureUnset
     * is the last, at 3.
     */
    Open("OPEN"),
    Closed("CLOSED"),
    Periodic("PERIODIC"),
    ClosureUnset("CLOSURE_UNSET");

    /**
     * Unlike most enums here, these strings are upper case. Lookups must use the exact case.
     */
    private final @NotNull String representation;
    CurveOpenState(@NotNull String representation) {
        this.representation = representation;
    }

    /**
     * The cached array gives fromInternal the constants in ordinal order.
     */
    private static final CurveOpenState[] VALUES = values();

    private static final Map<String, CurveOpenState> VALUES_BY_REPRESENTATION;

    static {
        // Fill in the map with the local representations
        VALUES_BY_REPRESENTATION = new HashMap<>();
        // The map is built once, during class initialization.
        for (CurveOpenState value : VALUES) {
            VALUES_BY_REPRESENTATION.put(value.representation, value);
        }
    }

    /**
     * Returns the saved curve open state from the internal number representation.
     *
     * @param value the internal number representation
     * @return the saved curve open state or {@code null} if no value exists
     */
    public static @Nullable CurveOpenState fromInternal(final int value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the curve open state from the representation as used locally here.
     *
     * @param value the local string representation of the curve open state
     * @return the curve open state as enum or {@code null} if no value exists
     */
    public static @Nullable CurveOpenState fromRepresentation(@NotNull final String value) {
        // "open" in lower case gives null here. Only "OPEN" matches.
        return VALUES_BY_REPRESENTATION.get(value);
    }

    /**
     * Returns the saved curve open state from the internal number representation
     * or the given default if no value exists.
     *
     * @param value the internal number representation
     * @param defaultValue the default value to return of no value exists
     * @return the saved curve open state or the given default value if no value exists
     */
    public static @NotNull CurveOpenState fromInternal(final int value, @NotNull final CurveOpenState defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }

    /**
     * Returns the curve open state from the representation as used locally here
     * or the given default if no value exists.
     *
     * @param value the local string representation of the curve open state
     * @param defaultValue the default value to return of no value exists
     * @return the curve open state as enum or the given default if no value exists
     */
    public static @NotNull CurveOpenState fromRepresentation(@NotNull final String value, @NotNull final CurveOpenState defaultValue) {
        // ClosureUnset is a regular constant. It is not used as a default unless the caller passes
        // it.
        return Types.notNull(fromRepresentation(value), defaultValue);
    }

    @Override
    public @NotNull String getRepresentation(int version) {
        return representation;
    }
}
