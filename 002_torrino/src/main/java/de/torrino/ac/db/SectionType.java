package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Different section types.
 */
public enum SectionType {

    /**
     * A 2D section plane
     */
    Plane,

    /**
     * A 2D live section slice
     */
    Slice,

    /**
     * A 3D section boundary
     */
    Boundary,

    /**
     * A 3D section volume
     */
    Volume;



    /**
     * Internal, performance-saving cache of all values.
     */
    private static final SectionType[] VALUES = values();

    //------------------------------------------------------------
    //INTERNAL API

    /**
     * Returns the section type associated with the given internal (AutoCAD) value.
     *
     * @param value the internal representation
     * @return the section type, or {@code null}
     */
    @Nullable
    public static SectionType fromInternal(int value) {
        // The ordinal is the internal value: 0 is Plane, 1 is Slice, 2 is Boundary and 3 is
        // Volume. Other values give null, and the constant order must not change.
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    /**
     * Returns the section type associated with the given internal (AutoCAD) value.
     *
     * @param value    the internal representation
     * @param fallback the value to return if {@code value} is not found
     * @return the section type, never {@code null}
     */
    @NotNull
    public static SectionType fromInternal(int value, @NotNull SectionType fallback) {
        // Out of range values return the fallback, so the result is never null.
        return Enums.getEnumFromOrdinal(VALUES, value, fallback);
    }

}
