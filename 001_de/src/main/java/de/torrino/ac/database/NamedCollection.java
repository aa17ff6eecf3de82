package de.torrino.ac.database;

import java.util.Collection;

/**
 * This interface describes a collection that contains named items.
 */

public interface NamedCollection<T> extends Collection<T> {

  /**
   * Returns the object named <code>name</code>.
   *
   * @param name the name of the object to return
   * @return the object with the given name
   */
  T getByName(String name);
}
