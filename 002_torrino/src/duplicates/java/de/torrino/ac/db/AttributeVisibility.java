/*
 * Decides whether an insert's attributes show, either forcing one result for all of them or
 * deferring to each attribute, and maps short ids to these modes by ordinal.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Describes the attribute visibility for all attributes attached to an INSERT entity.
 */
public enum AttributeVisibility {
    AllInvisible(Boolean.FALSE),
    VisibleByAttribute(null),
    AllVisible(Boolean.TRUE);

    /**
     * TRUE or FALSE fixes the result of isVisible; null, used only by VisibleByAttribute, lets the
     * attribute's own visibility decide.
     */
    private final Boolean value;

    private static final AttributeVisibility[] VALUES = values();

    AttributeVisibility(final Boolean value) {
        this.value = value;
    }
    public boolean isVisible(@NotNull final AcAttribute attribute) {
        return value != null ? value.booleanValue() : attribute.getVisibility();
    }

    @Nullable
    public static AttributeVisibility fromInternal(final short id) {
        return Enums.getEnumFromOrdinal(VALUES, id);
    }

    @NotNull
    public static AttributeVisibility fromInternal(final short id, @NotNull final AttributeVisibility defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, id, defaultValue);
    }
}
