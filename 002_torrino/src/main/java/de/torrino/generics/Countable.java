package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Something iterable which knows its size.
 * @param <T> the element type
 */
public interface Countable<T> extends Iterable<T> {

  /**
   * Get the number of elements.
   * @return number of elements
   */
  int size();

  /**
   * Is this countable empty?
   * @return {@code true} if there are no elements
   */
  default boolean isEmpty() {
    return size() == 0;
  }

  /**
   * Get the first element.
   * @return first element
   * @throws java.util.NoSuchElementException if this countable is empty
   */
  default T first() {
    // Starts a new iterator on each call. On an empty countable, next throws
    // NoSuchElementException as the Iterator contract requires.
    return iterator().next();
  }

  /**
   * Get a frozen copy of this countable, which does not change when this one changes.
   * @return frozen indexable with the elements in iteration order
   */
  @NotNull
  default Indexable<T> frozen() {
    // The elements reach fromCollection in iteration order through the collection view.
    return Indexable.fromCollection(asCollection());
  }

  /**
   * Get a view of this countable as a read-only collection.
   * @return collection view
   */
  @NotNull
  default Collection<T> asCollection() {
    // AbstractCollection rejects add, and remove goes through this countable's iterator.
    return new java.util.AbstractCollection<T>() {
      @Override
      public Iterator<T> iterator() {
        return Countable.this.iterator();
      }

      @Override
      public int size() {
        return Countable.this.size();
      }
    };
  }

  /**
   * Get a filtered copy of this countable.
   * @param filter filter which accepts the elements to keep
   * @return countable with the accepted elements
   */
  @NotNull
  default Countable<T> filtered(@NotNull Predicate<? super T> filter) {
    // Evaluated eagerly: the filter runs once per element now, and later changes of this countable
    // do not show.
    final List<T> result = new ArrayList<>();
    for (T elem : this) {
      if (filter.test(elem)) {
        result.add(elem);
      }
    }
    return viewCollection(result);
  }

  /**
   * Get a view of this countable with mapped elements.
   * The mapper is applied on each access.
   * @param mapper element mapper
   * @param <R> result element type
   * @return view with mapped elements
   */
  @NotNull
  default <R> Countable<R> view(@NotNull Function<? super T, ? extends R> mapper) {
    return Types.view(this, mapper);
  }

  /**
   * View a collection as a countable.
   * @param collection collection to view
   * @param <E> element type
   * @return countable view
   */
  @NotNull
  static <E> Countable<E> viewCollection(@NotNull Collection<? extends E> collection) {
    return new Countable<E>() {
      @Override
      public int size() {
        return collection.size();
      }

      @NotNull
      @Override
      @SuppressWarnings("unchecked")
      public Iterator<E> iterator() {
        // The cast holds because elements are only handed out as E, never stored.
        return (Iterator<E>)collection.iterator();
      }

      @NotNull
      @Override
      @SuppressWarnings("unchecked")
      public Collection<E> asCollection() {
        // A read-only wrapper, but changes of the collection still show through.
        return Collections.unmodifiableCollection(collection);
      }
    };
  }

  /**
   * View a collection as a countable with mapped elements.
   * The mapper is applied on each access.
   * @param collection collection to view
   * @param mapper     element mapper
   * @param <S> collection element type
   * @param <E> element type
   * @return countable view
   */
  @NotNull
  static <S, E> Countable<E> viewCollection(@NotNull Collection<S> collection,
                                            @NotNull Function<? super S, ? extends E> mapper) {
    return viewCollection(Types.viewCollection(collection, mapper));
  }

  /**
   * View an array as a countable.
   * @param elements array elements
   * @param <E> element type
   * @return countable view
   */
  @NotNull
  @SafeVarargs
  static <E> Countable<E> viewArray(@NotNull E... elements) {
    // Arrays.asList is backed by the array, so writes to the array show through.
    return viewCollection(Arrays.asList(elements));
  }

  /**
   * View a part of an array as a countable. Changes of the array show through.
   * @param array  array
   * @param start  index of the first viewed element
   * @param length number of viewed elements
   * @param <E> element type
   * @return countable view
   */
  @NotNull
  static <E> Countable<E> viewArray(@NotNull E[] array, int start, int length) {
    // subList throws IndexOutOfBoundsException unless 0 <= start and start + length <=
    // array.length. Start 8 with length 2 on 10 elements views elements 8 and 9.
    return viewCollection(Arrays.asList(array).subList(start, start + length));
  }

  /**
   * Get an empty countable.
   * @param <E> element type
   * @return empty countable
   */
  @NotNull
  static <E> Countable<E> empty() {
    return viewCollection(Collections.emptyList());
  }
}
