package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * A listener that will create a clone for an object.
 */
public interface CloneListener
{
  /**
   * Will be called on the listener as soon as the clone was created.
   *
   * @param original the original object (but maybe stub-only)
   * @param clone the clone
   */
  void createdClone(@NotNull AcHandle original, @NotNull AcHandle clone);
}
