package de.torrino.generics.util;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * The strength with which a reference holds its object.
 */
public enum ReferenceType {
  /** Keep the object as long as the reference exists. */
  Hard {
    @NotNull
    @Override
    public <T> IReference<T> makeReference(@Nullable T referent) {
      // The referent stays reachable for as long as the returned reference lives; null is passed
      // through unchanged.
      return IReference.hard(referent);
    }
  };

  /**
   * Create a reference of this type.
   * @param referent referenced object
   * @param <T> type of the referenced object
   * @return reference to the object
   */
  @NotNull
  public abstract <T> IReference<T> makeReference(@Nullable T referent);
}
