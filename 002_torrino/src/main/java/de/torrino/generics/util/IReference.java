package de.torrino.generics.util;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A reference to an object.
 * @param <T> type of the referenced object
 * @see ReferenceType
 */
@FunctionalInterface
public interface IReference<T> {

  /**
   * Get the referenced object.
   * @return referenced object, or {@code null} if there is none (anymore)
   */
  @Nullable
  T get();

  /**
   * Create a reference which keeps its object as long as the reference exists.
   * @param referent referenced object
   * @param <E> type of the referenced object
   * @return hard reference
   */
  @NotNull
  static <E> IReference<E> hard(@Nullable E referent) {
    // The lambda captures the referent, so it stays reachable for as long as this reference does.
    // A null referent simply yields null.
    return () -> referent;
  }

  /**
   * Get a reference to nothing.
   * @param <E> type of the referenced object
   * @return reference whose {@link #get()} returns {@code null}
   */
  @NotNull
  static <E> IReference<E> nullRef() {
    // get() always returns null, whatever the type parameter.
    return () -> null;
  }
}
