package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * Hash code calculation, equality check and copying for objects which
 * are used as keys in a {@link HashCoderMap}, but don't have suitable
 * {@link Object#hashCode()} and {@link Object#equals(Object)} implementations.
 * @param <T> type of the objects
 */
public class HashCoder<T> {
  @NotNull
  private final HashCodeCalculator<? super T> hashCodeCalculator;
  @NotNull
  private final BiPredicate<? super T, ? super T> equality;
  @NotNull
  private final Function<? super T, ? extends T> copier;

  /**
   * Constructor.
   * @param hashCodeCalculator calculator of the hash code
   * @param equality           equality check, has to be consistent with the hash code
   * @param copier             copier used to decouple stored keys from mutable originals
   */
  public HashCoder(@NotNull HashCodeCalculator<? super T> hashCodeCalculator,
                   @NotNull BiPredicate<? super T, ? super T> equality,
                   @NotNull Function<? super T, ? extends T> copier) {
    this.hashCodeCalculator = hashCodeCalculator;
    this.equality = equality;
    this.copier = copier;
  }

  /**
   * Calculate the hash code of an object.
   * @param obj object
   * @return hash code
   */
  public int hashCode(@NotNull T obj) {
    // The result must agree with areEqual: equal objects need equal hash codes, or HashCoderMap
    // lookups miss.
    return hashCodeCalculator.calcHashCode(obj);
  }

  /**
   * Are two objects equal?
   * @param obj1 first object
   * @param obj2 second object
   * @return {@code true} if the objects are equal
   */
  public boolean areEqual(@NotNull T obj1, @NotNull T obj2) {
    return equality.test(obj1, obj2);
  }

  /**
   * Copy an object.
   * @param obj object
   * @return copy
   */
  @NotNull
  public T copy(@NotNull T obj) {
    // HashCoderMap stores the returned object as its key. The copy therefore has to be equal to
    // the original and hash the same way.
    return copier.apply(obj);
  }
}
