package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;

/**
 * Type of shadows to use for 2D or 3D view.
 */
public enum ShadowType implements SimpleI18nTagProvider
{
    /**
     * Ray traced shadows.
     */
    RayTracedShadows
            {
                /**
                 * {@inheritDoc}
                 */
                @Override
                @NotNull
                public String getI18nTag()
                {
                    // Every constant returns its own tag, so adding a constant requires a body
                    // with its own tag as well.
                    return "ShadowType:RayTracedShadows";
                }
            },
    /**
     * Shadow maps.
     */
    ShadowMaps
            {
                /**
                 * {@inheritDoc}
                 */
                @Override
                @NotNull
                public String getI18nTag()
                {
                    return "ShadowType:ShadowMaps";
                }
            },
    /**
     * Soft shadows.
     */
    SoftShadows
            {
                /**
                 * {@inheritDoc}
                 */
                @Override
                @NotNull
                public String getI18nTag()
                {
                    return "ShadowType:SoftShadows";
                }
            };

    /**
     * View of the values of this enum.
     */
    @NotNull
    public static final Indexable<ShadowType> VALUES = Indexable.viewArray(values());

    /**
     * Returns the {@code ShadowType} corresponding to the internal value.
     *
     * @param shadowType the ACAD internal value
     *
     * @return the shadow type
     */
    @Nullable
    public static ShadowType fromInternal(final int shadowType)
    {
        // Values outside 0 to 2 yield null.
        return Enums.getEnumFromOrdinal(VALUES, shadowType);
    }

    /**
     * Returns the {@code ShadowType} corresponding to the internal value.
     *
     * @param shadowType the ACAD internal value
     * @param defaultValue already computed default value
     *
     * @return the shadow type
     */
    @NotNull
    public static ShadowType fromInternal(final int shadowType, @NotNull final ShadowType defaultValue)
    {
        // Values outside 0 to 2 yield the given default instead of null.
        return Enums.getEnumFromOrdinal(VALUES, shadowType, defaultValue);
    }

}
