package de.torrino.generics;

import de.torrino.annotation.NotNull;

/**
 * Calculator of hash codes which differ from an object's own {@link Object#hashCode()}.
 * @param <T> type of the objects
 */
@FunctionalInterface
public interface HashCodeCalculator<T> {
  /**
   * Calculate the hash code of an object.
   * @param obj object
   * @return hash code
   */
  int calcHashCode(@NotNull T obj);
}
