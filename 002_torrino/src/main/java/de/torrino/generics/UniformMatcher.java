package de.torrino.generics;

/**
 * Matcher which decides whether two objects of the same type are equal,
 * for types whose {@link Object#equals(Object)} does not fit.
 * @param <T> type of the compared objects
 */
@FunctionalInterface
public interface UniformMatcher<T> {
  /**
   * Are two objects equal according to this matcher?
   * @param a first object, possibly {@code null}
   * @param b second object, possibly {@code null}
   * @return {@code true} if the objects match
   */
  boolean areEqual(T a, T b);
}
