package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * A listener for a clone context to allow the registration of
 * dependent clones.
 */
public interface CloneReferenceListener<T>
{
  /**
   * Informs the listener that the clone has been created and that
   * the dependent references are to be rebuilt.
   *
   * @param originalClone The clone that has been constructed.
   */
  void cloneRegistered(@NotNull T originalClone);
}
