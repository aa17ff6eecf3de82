package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;

/**
 * Read-only access to primitive long values by index.
 */
public interface LongIndexable extends Iterable<Long> {

  /**
   * Get the value at the given index.
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @return value at the given index
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  long get(int index);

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
  default PrimitiveIterator.OfLong iterator() {
    // The iterator reads size() on every step instead of once, so it follows the current size of
    // this indexable, and it reads values only through get().
    return new PrimitiveIterator.OfLong() {
      private int index = 0;

      @Override
      public boolean hasNext() {
        return index < size();
      }

      @Override
      public long nextLong() {
        if (index >= size()) {
          throw new NoSuchElementException();
        }
        return get(index++);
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
  default LongIndexable subSet(int fromIndex, int toIndex) {
    // Checks run in this order, so a negative start or an end past size() gives
    // IndexOutOfBoundsException, while an in-range but reversed pair gives
    // IllegalArgumentException.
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
    // Example: on six values, subSet(2, 5) has length 3 and its index 0 reads index 2 here. An
    // empty range returns the shared EMPTY instead of a new view.
    final int length = toIndex - fromIndex;
    return length == 0 ? EMPTY : new Base() {
      @Override
      public long get(int index) {
        // Checked against the part length rather than the parent size, so no index can reach
        // values outside the part.
        if (index >= 0 && index < length) {
          return LongIndexable.this.get(index + fromIndex);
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
  default LongIndexable frozen() {
    return IndexableHelper.frozenFromArray(toArray());
  }

  /**
   * Copy the values into a new array.
   * @return array with the values of this indexable
   */
  @NotNull
  default long[] toArray() {
    // size() is read once, so the copy holds exactly that many values.
    final long[] result = new long[size()];
    for (int i = 0;  i < result.length;  ++i) {
      result[i] = get(i);
    }
    return result;
  }

  /**
   * Abstract base class with value semantics for {@link #equals(Object)} and {@link #hashCode()}.
   */
  abstract class Base implements LongIndexable {
    @Override
    public boolean equals(Object obj) {
      // Equality is by content with any LongIndexable, not only with Base instances.
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof LongIndexable)) {
        return false;
      }
      final LongIndexable other = (LongIndexable)obj;
      final int size = size();
      if (size != other.size()) {
        return false;
      }
      for (int i = 0;  i < size;  ++i) {
        if (Long.compare(get(i), other.get(i)) != 0) {
          return false;
        }
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Same result as List.hashCode of the boxed values. For values 1 and 2 the hash is 31 * (31
      // * 1 + 1) + 2 = 994.
      int hash = 1;
      for (int i = 0;  i < size();  ++i) {
        hash = 31 * hash + Long.hashCode(get(i));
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
    public long get(int index) {
      throw new IndexOutOfBoundsException("Empty indexable has no element " + index);
    }

    @Override
    public int size() {
      return 0;
    }

    // An empty indexable cannot change, so it is its own frozen version.
    @NotNull
    @Override
    public LongIndexable frozen() {
      return this;
    }
  };

  /**
   * View an array as an indexable. Changes of the array show through.
   * @param array array to view
   * @return indexable view
   */
  @NotNull
  static Base viewArray(@NotNull long... array) {
    // The array is not copied. Its own bounds check throws ArrayIndexOutOfBoundsException, which
    // is an IndexOutOfBoundsException as get() promises.
    return new Base() {
      @Override
      public long get(int index) {
        return array[index];
      }

      @Override
      public int size() {
        return array.length;
      }
    };
  }
}
