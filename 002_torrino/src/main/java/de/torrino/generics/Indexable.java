package de.torrino.generics;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Procedure2;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

/**
 * Read-only access to elements by index.
 * @param <T> the element type
 */
public interface Indexable<T> extends Countable<T> {

  /**
   * Get the element at the given index.
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @return element at the given index
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  T get(int index);

  @NotNull
  @Override
  default Iterator<T> iterator() {
    // The iterator reads size() on every step, so it follows changes of the underlying elements.
    // It does not check for concurrent modification.
    return new Iterator<T>() {
      private int index = 0;

      @Override
      public boolean hasNext() {
        return index < size();
      }

      @Override
      public T next() {
        if (index >= size()) {
          throw new NoSuchElementException();
        }
        return get(index++);
      }
    };
  }

  @NotNull
  @Override
  default Collection<T> asCollection() {
    return asList();
  }

  /**
   * Get a read-only view of this indexable as a list.
   * @return list view
   */
  @NotNull
  default List<T> asList() {
    // AbstractList throws UnsupportedOperationException for set, add and remove, so this view
    // stays read-only.
    return new AbstractList<T>() {
      @Override
      public T get(int index) {
        return Indexable.this.get(index);
      }

      @Override
      public int size() {
        return Indexable.this.size();
      }
    };
  }

  /**
   * Get a view of a part of this indexable.
   * @param fromIndex first index of the part (included)
   * @param toIndex   last index of the part (excluded)
   * @return view of the part
   */
  @NotNull
  default Indexable<T> subSet(int fromIndex, int toIndex) {
    if (fromIndex < 0) {
      throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
    }
    if (toIndex > size()) {
      throw new IndexOutOfBoundsException("toIndex = " + toIndex);
    }
    if (fromIndex > toIndex) {
      throw new IllegalArgumentException("fromIndex(" + fromIndex +
                                         ") > toIndex(" + toIndex + ")");
    }
    final int length = toIndex - fromIndex;
    // Every empty part is the shared empty instance.
    return length == 0 ? emptyIndexable() : new Base<T>() {
      @Override
      public int size() {
        return length;
      }

      @Override
      public T get(int index) {
        if (index >= 0 && index < length) {
          // Indexes are shifted by fromIndex. For example, subSet(2, 5).get(1) reads get(3).
          return Indexable.this.get(index + fromIndex);
        }
        throw new IndexOutOfBoundsException("No such element: " + index);
      }
    };
  }

  /**
   * Get the element at the given index, where negative indexes count from the end,
   * so {@code -1} is the last element.
   * @param index index, between {@code -size()} (included) and {@code size()} (excluded)
   * @return element at the given index
   */
  default T gyt(int index) {
    // For size 5, gyt(-1) reads get(4). An index below -size() is still negative when it reaches
    // get.
    return get(index < 0 ? size() + index : index);
  }

  /**
   * Does this indexable contain the given object itself, compared by reference?
   * @param obj object to look for
   * @return {@code true} if one of the elements is {@code obj}
   */
  default boolean containsRef(T obj) {
    // This compares with ==, so an equal but distinct object is not found.
    for (T elem : this) {
      if (elem == obj) {
        return true;
      }
    }
    return false;
  }

  /**
   * Call a procedure for each element together with its index, in order.
   * @param procedure procedure called with index and element
   */
  default void forEachEntry(@NotNull Procedure2<Integer, ? super T> procedure) {
    // size() is re-read on every step. The index is boxed to Integer for the procedure.
    for (int i = 0;  i < size();  ++i) {
      procedure.apply(i, get(i));
    }
  }

  /**
   * Get the first element.
   * @return first element
   * @throws IndexOutOfBoundsException if this indexable is empty
   */
  @Override
  default T first() {
    return get(0);
  }

  /**
   * Get the last element.
   * @return last element
   * @throws IndexOutOfBoundsException if this indexable is empty
   */
  default T last() {
    // On an empty indexable this calls get(-1).
    return get(size() - 1);
  }

  /**
   * Find the index of the first element accepted by a filter.
   * @param filter filter
   * @return index of the first accepted element, or {@code -1} if there is none
   */
  default int findFirst(@NotNull Predicate<? super T> filter) {
    return findNext(filter, 0);
  }

  /**
   * Find the index of the next element accepted by a filter.
   * @param filter filter
   * @param start  index where the search starts
   * @return index of the first accepted element at or after {@code start}, or {@code -1} if there is none
   */
  default int findNext(@NotNull Predicate<? super T> filter, int start) {
    // A negative start is treated as 0. A start at or beyond size() gives -1.
    for (int i = Math.max(0, start);  i < size();  ++i) {
      if (filter.test(get(i))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Find the index of the first element equal to a given one.
   * @param element element to look for
   * @return index of the first equal element, or {@code -1} if there is none
   */
  default int findFirst(@Nullable T element) {
    return findNext(element, 0);
  }

  /**
   * Find the index of the next element equal to a given one.
   * @param element element to look for
   * @param start   index where the search starts
   * @return index of the first equal element at or after {@code start}, or {@code -1} if there is none
   */
  default int findNext(@Nullable T element, int start) {
    // Objects.equals lets a null element match null entries.
    return findNext(e -> Objects.equals(e, element), start);
  }

  /**
   * Get the first element accepted by a filter.
   * @param filter filter
   * @return first accepted element, or {@code null} if there is none
   */
  @Nullable
  default T firstMatch(@NotNull Predicate<? super T> filter) {
    final int index = findFirst(filter);
    // A null result can also mean that the matching element itself is null. Use findFirst to tell
    // the two cases apart.
    return index >= 0 ? get(index) : null;
  }

  /**
   * Get the mapped first element accepted by a filter.
   * @param filter filter
   * @param mapper mapper applied to the accepted element
   * @param <R> result type
   * @return mapped first accepted element, or {@code null} if there is none
   */
  @Nullable
  default <R> R firstMatch(@NotNull Predicate<? super T> filter, @NotNull Function<? super T, ? extends R> mapper) {
    final int index = findFirst(filter);
    // The mapper is only called when an element matches.
    return index >= 0 ? mapper.apply(get(index)) : null;
  }

  /**
   * Get a copy of this indexable with an additional item.
   * @param index index of the inserted item in the result
   * @param item  inserted item
   * @return new indexable with the item inserted
   */
  @NotNull
  default Indexable<T> withInsertedItemAt(int index, T item) {
    final List<T> list = toList();
    // The index may range from 0 to size(), both included. ArrayList.add throws outside that
    // range. This indexable stays unchanged because the list is a copy.
    list.add(index, item);
    return IndexableHelper.frozenFromList(list);
  }

  /**
   * Get a view of the end of this indexable.
   * @param fromIndex first index of the view (included)
   * @return view from the index to the end
   */
  @NotNull
  default Indexable<T> tailSet(int fromIndex) {
    return subSet(fromIndex, size());
  }

  /**
   * Get a view of the start of this indexable.
   * @param toIndex end index of the view (excluded)
   * @return view from the start to the index
   */
  @NotNull
  default Indexable<T> headSet(int toIndex) {
    return subSet(0, toIndex);
  }

  /**
   * Get a view of this indexable with the elements in reverse order.
   * @return reversed view
   */
  @NotNull
  default Indexable<T> reverse() {
    // The size is fixed now, but each access uses the current size(). With size 3, index 0 reads
    // get(2).
    return viewByIndex(size(), index -> get(size() - 1 - index));
  }

  /**
   * Get a frozen version of this indexable, which does not change when this one changes.
   * @return frozen indexable, a copy or this one if it is frozen already
   */
  @NotNull
  default Indexable<T> frozen() {
    return IndexableHelper.frozenFromList(toList());
  }

  @NotNull
  @Override
  default Spliterator<T> spliterator() {
    // The spliterator is never reported as IMMUTABLE here, because this indexable may change.
    return new IndexableSpliterator<>(this, 0, size(), false);
  }

  /**
   * Get a spliterator over a frozen version of this indexable.
   * @return spliterator which is not affected by changes of this indexable
   */
  @NotNull
  default Spliterator<T> frozenSpliterator() {
    // Freezing first decouples the traversal from later changes, at the cost of a copy.
    return frozen().spliterator();
  }

  /**
   * Copy the elements into a new list.
   * @return list with the elements of this indexable
   */
  @NotNull
  default List<T> toList() {
    return new ArrayList<>(asList());
  }

  /**
   * Get a view of this indexable with mapped elements.
   * The mapper is applied on each access.
   * @param mapper element mapper
   * @param <R> result element type
   * @return view with mapped elements
   */
  @NotNull
  default <R> Indexable<R> view(@NotNull Function<? super T, ? extends R> mapper) {
    return new Base<R>() {
      @Override
      public R get(int index) {
        // The mapper runs on every access and nothing is cached.
        return mapper.apply(Indexable.this.get(index));
      }

      @Override
      public int size() {
        return Indexable.this.size();
      }
    };
  }

  /**
   * Get a view of this indexable with one more element at its end.
   * @param item element following the elements of this indexable
   * @return view with the appended element
   */
  @NotNull
  default Indexable<T> withAppendedItem(T item) {
    return new Base<T>() {
      @Override
      public T get(int index) {
        // With size 3, get(3) returns the item. All other indexes, including invalid ones, are
        // passed to the underlying get.
        return index == Indexable.this.size() ? item : Indexable.this.get(index);
      }

      @Override
      public int size() {
        return Indexable.this.size() + 1;
      }
    };
  }

  /**
   * Abstract base class for indexables with value semantics for
   * {@link #equals(Object)} and {@link #hashCode()}.
   * @param <T> the element type
   */
  abstract class Base<T> implements Indexable<T> {
    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof Indexable)) {
        return false;
      }
      final Indexable<?> other = (Indexable<?>)obj;
      final int size = size();
      if (size != other.size()) {
        return false;
      }
      for (int i = 0;  i < size;  ++i) {
        // Any Indexable with equal elements in the same order is equal, whatever its class. Null
        // elements are allowed.
        if (!java.util.Objects.equals(get(i), other.get(i))) {
          return false;
        }
      }
      return true;
    }

    @Override
    public int hashCode() {
      int hash = 1;
      for (T elem : this) {
        // This is the same formula as List.hashCode, so it matches asList().hashCode().
        hash = 31 * hash + java.util.Objects.hashCode(elem);
      }
      return hash;
    }

    @Override
    public String toString() {
      return asList().toString();
    }
  }

  /** The empty indexable. */
  Base<Object> EMPTY = new Base<Object>() {
    @Override
    public Object get(int index) {
      throw new IndexOutOfBoundsException("Empty indexable has no element " + index);
    }

    @Override
    public int size() {
      return 0;
    }

    @NotNull
    @Override
    public Indexable<Object> frozen() {
      return this;
    }
  };

  /**
   * Get the empty indexable.
   * @param <E> element type
   * @return empty indexable
   */
  @NotNull
  @SuppressWarnings("unchecked")
  static <E> Base<E> emptyIndexable() {
    // The cast cannot fail at runtime because EMPTY holds no elements.
    return (Base<E>)EMPTY;
  }

  /**
   * View an array as an indexable. Changes of the array show through.
   * @param array array to view
   * @param <E> element type
   * @return indexable view
   */
  @NotNull
  @SafeVarargs
  static <E> Base<E> viewArray(@NotNull E... array) {
    return new Base<E>() {
      @Override
      public E get(int index) {
        return array[index];
      }

      @Override
      public int size() {
        return array.length;
      }
    };
  }

  /**
   * View a part of an array as an indexable. Changes of the array show through.
   * @param array  array to view
   * @param start  index of the first viewed element
   * @param length number of viewed elements
   * @param <E> element type
   * @return indexable view
   */
  @NotNull
  static <E> Base<E> viewArray(@NotNull E[] array, int start, int length) {
    // For an array of length 5, start 3 with length 2 is accepted, while start 3 with length 3
    // throws.
    if (start < 0  ||  length < 0  ||  start + length > array.length) {
      throw new IndexOutOfBoundsException("Invalid array part from " + start + " with length " + length);
    }
    // Array elements are read at access time, so later writes to the array show through.
    return viewByIndex(length, index -> array[start + index]);
  }

  /**
   * View a list as an indexable. Changes of the list show through.
   * @param list list to view
   * @param <E> element type
   * @return indexable view
   */
  @NotNull
  static <E> Base<E> viewList(@NotNull List<? extends E> list) {
    return new Base<E>() {
      @Override
      public E get(int index) {
        return list.get(index);
      }

      @Override
      public int size() {
        return list.size();
      }
    };
  }

  /**
   * View a function of the index as an indexable.
   * The function is called on each access.
   * @param size size of the indexable
   * @param elementProvider provider of the element for a given index
   * @param <E> element type
   * @return indexable view
   */
  @NotNull
  static <E> Base<E> viewByIndex(int size, @NotNull IntFunction<? extends E> elementProvider) {
    return new Base<E>() {
      @Override
      public E get(int index) {
        // The bounds are checked here because the provider is called with any index it is given.
        if (index < 0 || index >= size) {
          throw new IndexOutOfBoundsException("No such element: " + index);
        }
        return elementProvider.apply(index);
      }

      @Override
      public int size() {
        return size;
      }
    };
  }

  /**
   * View a list as an indexable, where a {@code null} list is viewed as empty.
   * @param list list to view, may be {@code null}
   * @param <E> element type
   * @return indexable view
   */
  @NotNull
  static <E> Base<E> viewListN(@Nullable List<? extends E> list) {
    return list == null ? emptyIndexable() : viewList(list);
  }

  /**
   * View a list as an indexable with mapped elements. Changes of the list show through.
   * The mapper is applied on each access.
   * @param list   list to view
   * @param mapper element mapper
   * @param <S> list element type
   * @param <E> element type
   * @return indexable view
   */
  @NotNull
  static <S, E> Base<E> viewList(@NotNull List<S> list, @NotNull Function<? super S, ? extends E> mapper) {
    // The list size is captured now, so the view keeps that size even if the list grows or
    // shrinks. Element changes do show through.
    return viewByIndex(list.size(), index -> mapper.apply(list.get(index)));
  }

  /**
   * Get an indexable with exactly one element.
   * @param element the element
   * @param <E> element type
   * @return indexable with the element
   */
  @NotNull
  static <E> Base<E> singleton(E element) {
    // Every valid index gives the same element, which may be null.
    return viewByIndex(1, index -> element);
  }

  /**
   * Map the elements of an array into a new frozen indexable.
   * @param mapper element mapper
   * @param array  source elements
   * @param <S> source element type
   * @param <E> element type
   * @return frozen indexable with the mapped elements
   */
  @NotNull
  static <S, E> Indexable<E> mapArray(@NotNull Function<? super S, ? extends E> mapper, @NotNull S[] array) {
    // The mapper runs once per element, now, not on each access.
    return initByIndex(array.length, index -> mapper.apply(array[index]));
  }

  /**
   * Create a frozen indexable with elements provided for their index.
   * The provider is called once for each index.
   * @param size            size of the indexable
   * @param elementProvider provider of the element for a given index
   * @param <E> element type
   * @return frozen indexable
   */
  @NotNull
  static <E> Indexable<E> initByIndex(int size, @NotNull IntFunction<? extends E> elementProvider) {
    // A negative size makes the ArrayList constructor throw IllegalArgumentException.
    final List<E> list = new ArrayList<>(size);
    for (int i = 0;  i < size;  ++i) {
      list.add(elementProvider.apply(i));
    }
    return IndexableHelper.frozenFromList(list);
  }

  /**
   * Create a frozen indexable from a copy of an array.
   * @param elements elements
   * @param <E> element type
   * @return frozen indexable
   */
  @NotNull
  @SafeVarargs
  static <E> Indexable<E> fromArray(@NotNull E... elements) {
    // The clone keeps later writes to the caller's array out of the frozen result.
    return IndexableHelper.frozenFromArray(elements.clone());
  }

  /**
   * Create a frozen indexable from a copy of a collection.
   * @param collection collection
   * @param <E> element type
   * @return frozen indexable
   */
  @NotNull
  static <E> Indexable<E> fromCollection(@NotNull Collection<? extends E> collection) {
    // Copying decouples the result from later changes of the collection.
    return IndexableHelper.frozenFromList(new ArrayList<E>(collection));
  }
}
