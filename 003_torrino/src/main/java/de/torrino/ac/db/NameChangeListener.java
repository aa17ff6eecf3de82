package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Receives name changes from a NameMapping. The wildcard lets one listener serve mappings of
 * subtypes of T.
 */
public interface NameChangeListener<T> {

   /**
    * Notification to add a name.
    *
    * @param table the table
    * @param name the name added
    */
   void nameAdded(@NotNull NameMapping<? extends T> table, @NotNull String name);

   /**
    * Notification to remove a name.
    *
    * @param table the table
    * @param name the name removed
    */
   void nameRemoved(@NotNull NameMapping<? extends T> table, @NotNull String name);

   /**
    * Notification to change a name.
    *
    * @param table the table
    * @param oldName the old name
    * @param newName the new name of the named object
    */
   void nameChanged(@NotNull NameMapping<? extends T> table, @NotNull String oldName, @NotNull String newName);
}
