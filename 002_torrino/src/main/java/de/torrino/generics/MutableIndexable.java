package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Indexable with a fixed size whose elements can be replaced.
 * @param <T> the element type
 */
public interface MutableIndexable<T> extends Indexable<T> {
  /**
   * Set the element at the given index.
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @param element new element
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  void set(int index, T element);

  /**
   * Set the elements from the start of this indexable from a source.
   * @param source source of the new elements, not more than {@link #size()}
   * @throws IndexOutOfBoundsException if the source has more elements than this indexable
   */
  default void setFrom(@NotNull Iterable<? extends T> source) {
    // Elements are set in source order from index 0. When the source has extra elements, the
    // exception comes only after all earlier ones have been set. When it has fewer, the tail keeps
    // its old values.
    int index = 0;
    for (T element : source) {
      set(index++, element);
    }
  }

  /**
   * Replace each element by the result of a function applied to it.
   * @param function function which returns the new element for an element
   */
  default void applyOnEach(@NotNull Function<? super T, ? extends T> function) {
    // Each element is read and replaced before the next one is read, in ascending order.
    for (int i = 0;  i < size();  ++i) {
      set(i, function.apply(get(i)));
    }
  }

  /**
   * Get a list iterator over this indexable.
   * It supports {@link ListIterator#set(Object)}, but neither adding nor removing.
   * @return list iterator
   */
  @NotNull
  default ListIterator<T> listIterator() {
    // AbstractList supplies the list iterator. Its add and remove throw
    // UnsupportedOperationException because this list overrides neither, and ListIterator.set goes
    // through set() below.
    return new AbstractList<T>() {
      @Override
      public T get(int index) {
        return MutableIndexable.this.get(index);
      }

      @Override
      public T set(int index, T element) {
        // The old element is read first because List.set must return it.
        final T old = MutableIndexable.this.get(index);
        MutableIndexable.this.set(index, element);
        return old;
      }

      @Override
      public int size() {
        return MutableIndexable.this.size();
      }
    }.listIterator();
  }

  /**
   * Abstract base class for mutable indexables with value semantics for
   * {@link #equals(Object)} and {@link #hashCode()}.
   * @param <T> the element type
   */
  abstract class Base<T> extends Indexable.Base<T> implements MutableIndexable<T> {
  }

  /**
   * Get an empty mutable indexable.
   * @param <E> element type
   * @return empty indexable
   */
  @NotNull
  static <E> MutableIndexable<E> empty() {
    // For size 0 the supplier is never called, and each call returns a new instance.
    return init(0, () -> null);
  }

  /**
   * View an array as a mutable indexable.
   * Changes of the array show through, and setting elements changes the array.
   * @param array array to view
   * @param <E> element type
   * @return mutable indexable view
   */
  @NotNull
  @SafeVarargs
  static <E> Base<E> viewArray(@NotNull E... array) {
    // The array is not copied, so writes show both ways. Bounds are checked by the array.
    return new Base<E>() {
      @Override
      public E get(int index) {
        return array[index];
      }

      @Override
      public void set(int index, E element) {
        array[index] = element;
      }

      @Override
      public int size() {
        return array.length;
      }
    };
  }

  /**
   * Create a mutable indexable from a copy of an array.
   * @param elements elements
   * @param <E> element type
   * @return mutable indexable
   */
  @NotNull
  @SafeVarargs
  static <E> Base<E> fromArray(@NotNull E... elements) {
    // Cloned so that later changes of the caller's array do not show through.
    return viewArray(elements.clone());
  }

  /**
   * Create a mutable indexable with elements created by a supplier.
   * @param size     number of elements
   * @param supplier supplier called once for each element, in order
   * @param <E> element type
   * @return mutable indexable
   */
  @NotNull
  @SuppressWarnings("unchecked")
  static <E> Base<E> init(int size, @NotNull Supplier<? extends E> supplier) {
    // The runtime array type is Object[], so the cast only holds while the array stays inside the
    // view and is never returned as E[]. A negative size throws NegativeArraySizeException.
    final E[] array = (E[])new Object[size];
    // The supplier is called exactly size times, in index order.
    for (int i = 0;  i < size;  ++i) {
      array[i] = supplier.get();
    }
    return viewArray(array);
  }

  /**
   * Create a mutable indexable from the first elements of an iterable.
   * @param size     number of elements
   * @param elements iterable with at least {@code size} elements
   * @param <E> element type
   * @return mutable indexable
   * @throws java.util.NoSuchElementException if there are less than {@code size} elements
   */
  @NotNull
  static <E> Base<E> fromIterable(int size, @NotNull Iterable<? extends E> elements) {
    final Iterator<? extends E> it = elements.iterator();
    // it::next pulls one element per index. With too few elements, the iterator's
    // NoSuchElementException escapes, and elements beyond size are never read.
    return init(size, it::next);
  }

  /**
   * Create a mutable indexable from a copy of an indexable.
   * @param indexable indexable
   * @param <E> element type
   * @return mutable indexable
   */
  @NotNull
  static <E> Base<E> fromIndexable(@NotNull Indexable<? extends E> indexable) {
    // The size is taken before iterating, so the copy holds exactly that many elements.
    return fromIterable(indexable.size(), indexable);
  }

  /**
   * Create a mutable indexable from an indexable, converting each element.
   * @param indexable indexable
   * @param mapper    converter applied to each element
   * @param <S> source element type
   * @param <E> element type
   * @return mutable indexable
   */
  @NotNull
  static <S, E> Base<E> fromIndexable(@NotNull Indexable<S> indexable,
                                      @NotNull Function<? super S, ? extends E> mapper) {
    return fromIndexable(indexable.view(mapper));
  }
}
