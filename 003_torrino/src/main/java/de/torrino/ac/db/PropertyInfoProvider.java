/*
 * Lets an object report its PropertyInfo entries through a consumer; the default overload simply
 * adds each entry to a given collection.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * Provider of properties.
 */
public interface PropertyInfoProvider {
    default void collectProperties(@NotNull Collection<PropertyInfo> coll) {
        collectProperties(coll::add);
    }

    void collectProperties(@NotNull Consumer<PropertyInfo> consumer);
}
