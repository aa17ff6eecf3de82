package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A mapping for <em>named</em> objects
 */
public interface NameMapping<T> {
   /**
    * Gets an object given its name
    *
    * @param name the name
    * @return object found, or {@code null} in case of no such object
    * @see NamedObject#getName()
    */
   @Nullable
   T get(@NotNull final String name);

   /**
    * Adds a name change listener
    *
    * @param listener the listener to be added
    */
   void addNameChangeListener(@NotNull NameChangeListener<? super T> listener);

   /**
    * Removes a name change listener.
    *
    * @param listener the listener to be removed
    */
   void removeNameChangeListener(@NotNull NameChangeListener<? super T> listener);
}
