package de.torrino.generics;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Object which can create a copy of itself.
 * @param <T> type of the copy
 */
public interface Copyable<T> {
  /**
   * Get a copy of this object.
   * @return copy
   */
  @NotNull
  T getCopy();

  /**
   * Copy an object which may be {@code null}.
   * @param obj object to copy
   * @param <C> type of the copy
   * @return copy of the object, or {@code null} if {@code obj} is {@code null}
   */
  @Nullable
  static <C extends Copyable<C>> C copy(@Nullable C obj) {
    // null passes through, so optional values can be copied without a separate check. C ties the
    // copy's type to the argument's type.
    return obj == null ? null : obj.getCopy();
  }
}
