package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;

/**
 * Read-only access to primitive int values by index.
 */
public interface IntIndexable extends Iterable<Integer> {

  /**
   * Get the value at the given index.
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @return value at the given index
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  int get(int index);

  /**
   * Get the number of values.
   * @return number of values
   */
  int size();

  /**
   * Is this indexable empty?
   * @return {@code true} if there are no values
   */
  default boolean isEmpty() {
    return size() == 0;
  }

  @NotNull
  @Override
  default PrimitiveIterator.OfInt iterator() {
    // The boxed next() comes from PrimitiveIterator.OfInt and delegates to nextInt().
    return new PrimitiveIterator.OfInt() {
      // The iterator reads size() on every step, so it follows changes of the underlying values.
      private int index = 0;

      @Override
      public boolean hasNext() {
        return index < size();
      }

      @Override
      public int nextInt() {
        if (index >= size()) {
          throw new NoSuchElementException();
        }
        return get(index++);
      }
    };
  }

  /**
   * Get an iterator over the primitive values.
   * @return primitive iterator
   */
  @NotNull
  default PrimitiveIterator.OfInt intIterator() {
    return iterator();
  }

  /**
   * Get a view of a part of this indexable.
   * @param fromIndex first index of the part (included)
   * @param toIndex   last index of the part (excluded)
   * @return view of the part
   */
  @NotNull
  default IntIndexable subSet(int fromIndex, int toIndex) {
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
    // Every empty part is the shared EMPTY instance.
    return length == 0 ? EMPTY : new Base() {
      @Override
      public int get(int index) {
        if (index >= 0 && index < length) {
          // Indexes are shifted by fromIndex. For example, subSet(2, 5).get(1) reads get(3).
          return IntIndexable.this.get(index + fromIndex);
        }
        throw new IndexOutOfBoundsException("No such element: " + index);
      }

      @Override
      public int size() {
        return length;
      }
    };
  }

  /**
   * Get a frozen version of this indexable, which does not change when this one changes.
   * @return frozen indexable, a copy or this one if it is frozen already
   */
  @NotNull
  default IntIndexable frozen() {
    // This copies all values, so it costs time linear in size(). Only EMPTY overrides it to return
    // itself.
    return IndexableHelper.frozenFromArray(toArray());
  }

  /**
   * Copy the values into a new array.
   * @return array with the values of this indexable
   */
  @NotNull
  default int[] toArray() {
    final int[] result = new int[size()];
    for (int i = 0;  i < result.length;  ++i) {
      result[i] = get(i);
    }
    return result;
  }

  /**
   * Get a view of this indexable where each value is cast to {@code byte}.
   * @return view with cast values
   */
  @NotNull
  default ByteIndexable viewAsByte() {
    return new ByteIndexable.Base() {
      @Override
      public byte get(int index) {
        // The cast keeps only the low 8 bits: 300 becomes 44, and 200 becomes -56.
        return (byte)IntIndexable.this.get(index);
      }

      @Override
      public int size() {
        return IntIndexable.this.size();
      }
    };
  }

  /**
   * Get a view of this indexable where each value is cast to {@code short}.
   * @return view with cast values
   */
  @NotNull
  default ShortIndexable viewAsShort() {
    return new ShortIndexable.Base() {
      @Override
      public short get(int index) {
        // The cast keeps only the low 16 bits: 70000 becomes 4464, and 40000 becomes -25536.
        return (short)IntIndexable.this.get(index);
      }

      @Override
      public int size() {
        return IntIndexable.this.size();
      }
    };
  }

  /**
   * Consumer of primitive int values which may throw a checked exception.
   * @param <E> exception type
   */
  @FunctionalInterface
  interface FragileIntConsumer<E extends Exception> {
    /**
     * Consume a value.
     * @param value value
     * @throws E on errors
     */
    void accept(int value) throws E;
  }

  /**
   * Call a consumer for each value, in order.
   * @param consumer consumer which may throw an exception
   * @param <E> exception type
   * @throws E if the consumer throws it
   */
  default <E extends Exception> void forEachIntFragile(@NotNull FragileIntConsumer<E> consumer) throws E {
    // An exception stops the loop. Values before it have already been consumed.
    for (int i = 0;  i < size();  ++i) {
      consumer.accept(get(i));
    }
  }

  /**
   * Get a view of this indexable where each value is mapped to an object on access.
   * @param mapper value mapper
   * @param <T> element type of the view
   * @return indexable view
   */
  @NotNull
  default <T> Indexable<T> view(@NotNull java.util.function.IntFunction<? extends T> mapper) {
    // The size is captured now, while values are read and mapped on each access.
    return Indexable.viewByIndex(size(), index -> mapper.apply(get(index)));
  }

  /**
   * Abstract base class with value semantics for {@link #equals(Object)} and {@link #hashCode()}.
   */
  abstract class Base implements IntIndexable {
    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof IntIndexable)) {
        return false;
      }
      final IntIndexable other = (IntIndexable)obj;
      final int size = size();
      if (size != other.size()) {
        return false;
      }
      for (int i = 0;  i < size;  ++i) {
        if (Integer.compare(get(i), other.get(i)) != 0) {
          return false;
        }
      }
      return true;
    }

    @Override
    public int hashCode() {
      int hash = 1;
      for (int i = 0;  i < size();  ++i) {
        // Integer.hashCode is the value itself, so the result matches List.hashCode over boxed
        // Integers.
        hash = 31 * hash + Integer.hashCode(get(i));
      }
      return hash;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("[");
      for (int i = 0;  i < size();  ++i) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(get(i));
      }
      return sb.append(']').toString();
    }
  }

  /** The empty indexable. */
  Base EMPTY = new Base() {
    @Override
    public int get(int index) {
      throw new IndexOutOfBoundsException("Empty indexable has no element " + index);
    }

    @Override
    public int size() {
      return 0;
    }

    @NotNull
    @Override
    public IntIndexable frozen() {
      // An empty indexable cannot change, so no copy is needed.
      return this;
    }
  };

  /**
   * View an array as an indexable. Changes of the array show through.
   * @param array array to view
   * @return indexable view
   */
  @NotNull
  static Base viewArray(@NotNull int... array) {
    return new Base() {
      @Override
      public int get(int index) {
        return array[index];
      }

      @Override
      public int size() {
        return array.length;
      }
    };
  }
}
