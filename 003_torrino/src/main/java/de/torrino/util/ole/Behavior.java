package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * The basic case-sensitivity behavior of the Document.
 */
public enum Behavior {
    /**
     * Order matters: fromInternal maps ordinal 0 to CaseInsensitive and 1 to CaseSensitive, so
     * constants must not be reordered or inserted.
     */
    CaseInsensitive,
    CaseSensitive;

    /** All enum constants in array form. */
    private static final Behavior[] VALUES = values();

    /**
     * Returns the enum uniquely identified by its ordinal.
     * @param ordinal the enum's ordinal value.
     * @return the corresponding enum constant.
     */
    @Nullable
    public static Behavior fromInternal(final int ordinal) {
        return Enums.getEnumFromOrdinal(VALUES, ordinal);
    }

    /**
     * Returns the enum uniquely identified by its ordinal.
     * @param ordinal the enum's ordinal value.
     * @param defaultReturn the default value returned if the ordinal is invalid.
     * @return the corresponding enum constant.
     */
    @NotNull
    public static Behavior fromInternal(final int ordinal, @NotNull final Behavior defaultReturn) {
        return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultReturn);
    }
}
