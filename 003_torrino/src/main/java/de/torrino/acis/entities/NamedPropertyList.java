/*
 * Builds ordered lists of name/value rows for property dumps, with chaining methods that return
 * the list itself. Plain adds silently drop null values. Link adds always add a row, substituting
 * the LinkType's empty link for a missing entity, so link rows appear even when unset. The
 * conditional variants add nothing when the condition is false and otherwise behave like the plain
 * methods.
 */
package de.torrino.acis.entities;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List of named properties. Repeated names are allowed.
 */
public class NamedPropertyList extends ArrayList<NamedProperty> {
    private static final long serialVersionUID = 3441276643351790234L;

    /**
     * Starts the list with "Class" and "Element Type" rows. If getCanonicalName returns null, as
     * it does for local or anonymous classes, add skips the "Class" row.
     */
    public NamedPropertyList(@NotNull Class<?> clazz, @NotNull String elementType) {
        add("Class", clazz.getCanonicalName());
        add("Element Type", elementType);
    }

    public NamedPropertyList() {
    }

    public NamedPropertyList(int initialCapacity) {
        super(initialCapacity);
    }

    public NamedPropertyList(@NotNull Collection<NamedProperty> c) {
        super(c);
    }

    public NamedPropertyList(@NotNull String name, @NotNull Object value) {
        add(name, value);
    }

    @NotNull
    public NamedPropertyList add(@NotNull String name, @Nullable Object value) {
        // A null value adds no row, so callers may pass optional fields directly; for example,
        // add("x", null) leaves the size unchanged.
        if (value != null) {
            add(new NamedProperty(name, value));
        }
        return this;
    }

    @NotNull
    public NamedPropertyList addIf(boolean condition, @NotNull String name, @Nullable Object value) {
        if (condition) {
            return add(name, value);
        }
        return this;
    }

    public NamedPropertyList addIf(boolean condition,
                                   @NotNull String name1, @Nullable Object value1,
                                   @NotNull String name2, @Nullable Object value2) {
        // Each pair goes through add, so when the condition is true a null value in one pair still
        // lets the other pair be added.
        if (condition) {
            add(name1, value1);
            add(name2, value2);
        }
        return this;
    }

    public NamedPropertyList addIf(boolean condition,
                                   @NotNull String name1, @Nullable Object value1,
                                   @NotNull String name2, @Nullable Object value2,
                                   @NotNull String name3, @Nullable Object value3) {
        if (condition) {
            add(name1, value1);
            add(name2, value2);
            add(name3, value3);
        }
        return this;
    }

    public NamedPropertyList addIf(boolean condition,
                                   @NotNull String name1, @Nullable Object value1,
                                   @NotNull String name2, @Nullable Object value2,
                                   @NotNull String name3, @Nullable Object value3,
                                   @NotNull String name4, @Nullable Object value4) {
        if (condition) {
            add(name1, value1);
            add(name2, value2);
            add(name3, value3);
            add(name4, value4);
        }
        return this;
    }

    @NotNull
    public NamedPropertyList addLink(@NotNull String name, @Nullable AcisEntity value, @NotNull NamedProperty.LinkType linkType) {
        // Unlike add, this never skips: addLink("Owner", null, LinkType.Up) stores the shared Up
        // empty link, which prints as "<>".
        add(new NamedProperty(name, value == null ? linkType.empty() : new NamedProperty.EntityLink(value, linkType)));
        return this;
    }

    @NotNull
    public NamedPropertyList addLinkIf(boolean condition, @NotNull String name, @Nullable AcisEntity value, @NotNull NamedProperty.LinkType linkType) {
        return condition ? addLink(name, value, linkType) : this;
    }
}
