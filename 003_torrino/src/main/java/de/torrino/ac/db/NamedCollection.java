package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collection;
import java.util.Set;

/**
 * A basic interface for common access to collections of named objects of type T.
 *
 * @param <T> the type of the contained objects
 */
public interface NamedCollection<T> extends Collection<T> {
   /**
    * Gets an item from this collection.
    *
    * @param name the name of item to get
    * @return the item found or {@code null} if no item with the given name was found
    */
   @Nullable
   T get(@NotNull final String name);

   /**
    * Removes an item from this collection.
    *
    * @param name the name of the item to be removed
    * @return the item removed or {@code null} if no item with the given name exists
    */
   @Nullable
   T remove(@NotNull final String name);

   /**
    * Returns the set of names of the items in this collection.
    *
    * @return set of names
    */
   @NotNull
   Set<String> nameSet();
}
