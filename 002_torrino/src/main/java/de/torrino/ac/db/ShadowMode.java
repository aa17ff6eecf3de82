package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Shadow mode enum.
 */
public enum ShadowMode
{
    /**
     * Casts and receives shadows.
     */
    CastsAndReceivesShadows,
    /**
     * Casts shadows.
     */
    CastsShadows,
    /**
     * Receives shadows.
     */
    ReceivesShadows,
    /**
     * Ignores shadows.
     */
    IgnoresShadows;

    /**
     * Ordinal order is the internal encoding, so the constants must not be reordered.
     */
    private static final ShadowMode[] VALUES = values();

    /**
     * Returns the {@code ShadowMode} corresponding to the internal value.
     *
     * @param shadowType the ACAD internal value
     *
     * @return optional shadow mode value
     */
    @Nullable
    public static ShadowMode fromInternal(final int shadowType)
    {
        // Values outside 0 to 3 yield null.
        return Enums.getEnumFromOrdinal(VALUES, shadowType);
    }

    /**
     * Returns the {@code ShadowMode} corresponding to the internal value.
     *
     * @param shadowType the ACAD internal value
     * @param defaultValue already computed default value
     *
     * @return shadow mode value, or the default value
     */
    @NotNull
    public static ShadowMode fromInternal(final int shadowType, @NotNull final ShadowMode defaultValue)
    {
        // Values outside 0 to 3 yield the given default.
        return Enums.getEnumFromOrdinal(VALUES, shadowType, defaultValue);
    }

}
