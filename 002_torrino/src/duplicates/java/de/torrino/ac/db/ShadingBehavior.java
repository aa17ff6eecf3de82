package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Advanced shading mode enum.
 */
public enum ShadingBehavior
{
    /**
     * Shade faces and edges.
     */
    ShadeFacesAndEdges,
    /**
     * Shade faces without edges.
     */
    ShadeFacesNoEdges,
    /**
     * Shade edges without faces.
     */
    ShadeEdgesNoFaces,
    /**
     * Flat shaded faces without edges.
     */
    FlatFacesNoEdges;

    /**
     * The declaration order is the DXF encoding, since fromInternal maps the internal value by
     * ordinal; reordering or inserting constants changes how stored files are read.
     */
    private static final ShadingBehavior[] VALUES = values();

    /**
     * Returns the {@code ShadingBehavior} corresponding to the internal value.
     *
     * @param shadingType the ACAD internal value
     *
     * @return optional shading type value
     */
    @Nullable
    public static ShadingBehavior fromInternal(final short shadingType)
    {
        // Returns null when the value has no matching ordinal, e.g. a negative value or 4 and
        // above.
        return Enums.getEnumFromOrdinal(VALUES, shadingType);
    }

    /**
     * Returns the {@code ShadingBehavior} corresponding to the internal value.
     *
     * @param shadingType the ACAD internal value
     * @param defaultValue already computed default value
     *
     * @return shading type value, or the default value
     */
    @NotNull
    public static ShadingBehavior fromInternal(final short shadingType, @NotNull final ShadingBehavior defaultValue)
    {
        // Out-of-range values yield the given default instead of null.
        return Enums.getEnumFromOrdinal(VALUES, shadingType, defaultValue);
    }

}
