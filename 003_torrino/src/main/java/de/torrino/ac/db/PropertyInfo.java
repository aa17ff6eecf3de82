package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A property of an entity.
 */
public interface PropertyInfo {

    /**
     * Return the name of this property.
     * @return the property name
     */
    @NotNull
    String getName();

    /**
     * Return the value of this property.
     * @return the value, maybe {@code null}.
     */
    @Nullable
    Object getValue();

    /**
     * Group codes this property belongs to, or null when there are none.
     */
    @Nullable
    short[] getGroups();

    @NotNull
    String getGroupsString();

    /**
     * Another provider reached through this property, or null if it links nowhere.
     */
    @Nullable
    PropertyInfoProvider getLinked();
}
