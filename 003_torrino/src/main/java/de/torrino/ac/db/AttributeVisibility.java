package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Enumeration of hidden/visible modes for attributes.
 *
 */
public enum AttributeVisibility {  // the order is important as we put this into a DWG value!
    /**
     * All attributes are invisible.
     */
    AllInvisible(Boolean.FALSE),
    /**
     * Depends on the attribute.
     */
    VisibleByAttribute(null),
    /**
     * All attributes are visible.
     */
    AllVisible(Boolean.TRUE);

    /**
     * Cached once because values() returns a new array on every call.
     */
    private final static AttributeVisibility[] VALUES = values();

    /**
     * The internal value.
     */
    private final Boolean value;

    private AttributeVisibility(Boolean flag) {
        this.value = flag;
    }

    /**
     * Tests if the given attribute is visible in this situation.
     *
     * @param attribute the attribute to test
     * @return {@code true} for "visible".
     */
    public boolean isVisible(@NotNull AcAttribute attribute) {
        // A null value means the choice is left to the attribute itself. Only VisibleByAttribute
        // has null, so only it asks the attribute.
        return value != null ? value.booleanValue() : attribute.getVisibility();
    }

    /**
     * Gets an {@code AttributeVisibility}
     *
     * @param internalValue the value
     * @return the {@code AttributeVisibility}, or {@code null} if it is invalid.
     */
    @Nullable
    public static AttributeVisibility fromInternal(short internalValue) {
        // The DWG value is the ordinal: 0 is AllInvisible, 1 is VisibleByAttribute, 2 is
        // AllVisible. Reordering the constants changes how stored files decode.
        return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    /**
     * Gets an {@code AttributeVisibility}
     *
     * @param internalValue the value
     * @param fallback      the value to return if value is invalid
     * @return the {@code AttributeVisibility}, or {@code fallback} if it is invalid.
     */
    @NotNull
    public static AttributeVisibility fromInternal(short internalValue, @NotNull AttributeVisibility fallback) {
        return Enums.getEnumFromOrdinal(VALUES, internalValue, fallback);
    }
}
