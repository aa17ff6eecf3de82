/*
 * Maps eight placeholder constants to lowercase representation strings and back. Lookup by ordinal
 * goes through a cached values array, and lookup by string goes through a map filled once in the
 * static initializer. Ordinal lookups log through Debug.error when the ordinal is too large,
 * string lookups log on a miss, and the representation getter logs on every call. The overloads
 * that take a default fall back to the supplied constant.
 */
package de.torrino.acis.misc;

import de.torrino.acis.Representable;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.Map;

public enum UnknownEnum implements Representable {
    Unknown0("unknown0"),
    Unknown1("unknown1"),
    Unknown2("unknown2"),
    Unknown3("unknown3"),
    Unknown4("unknown4"),
    Unknown5("unknown5"),
    Unknown6("unknown6"),
    Unknown7("unknown7"),
    ;

    @NotNull
    private final String representation;

    /**
     * Cached once, so lookups by ordinal don't copy the array that values() returns on each call.
     */
    private static final UnknownEnum[] VALUES = values();
    private static final Map<String, UnknownEnum> BY_REPRESENTATION = new HashMap<>();

    static {
        // The representations are distinct, so each constant gets its own key; for example
        // "unknown3" maps to Unknown3.
        for (UnknownEnum value : values()) {
            BY_REPRESENTATION.put(value.representation, value);
        }
    }

    UnknownEnum(@NotNull String representation) {
        this.representation = representation;
    }

    @Nullable
    public static UnknownEnum fromInternal(int ordinal) {
        // Only ordinals of 8 or more, at or above the constant count, are logged; the lookup below
        // still runs for them.
        if (ordinal >= VALUES.length) {
            Debug.error("Using unknown enum with a too large ordinal: %0", ordinal);
        }
        return Enums.getEnumFromOrdinal(VALUES, ordinal);
    }

    @Nullable
    public static UnknownEnum fromRepresentation(@NotNull String representation) {
        UnknownEnum result = BY_REPRESENTATION.get(representation);
        // A null from the map means no constant has this exact string; the miss is logged and null
        // is still returned.
        if (result == null) {
            Debug.error("Trying to read unknown enum from correct representation: \"%0\"", representation);
        }
        return result;
    }

    @NotNull
    public static UnknownEnum fromInternal(int ordinal, @NotNull UnknownEnum defaultValue) {
        // The same size check as the one-argument overload; the default only comes into play
        // inside the lookup.
        if (ordinal >= VALUES.length) {
            Debug.error("Using unknown enum with a too large ordinal: %0", ordinal);
        }
        return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultValue);
    }

    @NotNull
    public static UnknownEnum fromRepresentation(@NotNull String tag, @NotNull UnknownEnum defaultValue) {
        // Delegates to the one-argument lookup, so a miss is logged before the default is
        // returned.
        return Types.notNull(fromRepresentation(tag), defaultValue);
    }

    @NotNull
    @Override
    public String getRepresentation(int version) {
        // Logs on every call, then still returns the stored string; Unknown5, for example, gives
        // "unknown5".
        Debug.error("No valid representation for unknown enum %0!", this);
        return representation;
    }
}
