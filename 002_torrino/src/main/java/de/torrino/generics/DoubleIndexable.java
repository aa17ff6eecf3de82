package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;

/**
 * Read-only access to primitive double values by index.
 */
public interface DoubleIndexable extends Iterable<Double> {

  /**
   * Get the value at the given index.
   * @param index index, between {@code 0} (included) and {@link #size()} (excluded)
   * @return value at the given index
   * @throws IndexOutOfBoundsException if the index is invalid
   */
  double get(int index);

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
  default PrimitiveIterator.OfDouble iterator() {
    // The bound is read from size() on every step, so the iterator follows a view whose backing
    // data grows or shrinks.
    return new PrimitiveIterator.OfDouble() {
      private int index = 0;

      @Override
      public boolean hasNext() {
        return index < size();
      }

      @Override
      public double nextDouble() {
        // Past the end this throws NoSuchElementException, as the iterator contract requires,
        // rather than the IndexOutOfBoundsException from get.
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
  default DoubleIndexable subSet(int fromIndex, int toIndex) {
    // Bounds are checked once, against the size at this moment; afterwards the view keeps
    // fromIndex and its length fixed.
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
    // An empty range gives the shared EMPTY. Example: subSet(2, 5) on six values has length 3, and
    // its get(0) reads get(2) of this one.
    return length == 0 ? EMPTY : new Base() {
      @Override
      public double get(int index) {
        // Checking against the view's length keeps reads inside the range even where this
        // indexable holds more values.
        if (index >= 0 && index < length) {
          return DoubleIndexable.this.get(index + fromIndex);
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
  default DoubleIndexable frozen() {
    // Copies all values, so later changes of this one do not show; EMPTY and the expandable
    // classes override it to return themselves.
    return IndexableHelper.frozenFromArray(toArray());
  }

  /**
   * Copy the values into a new array.
   * @return array with the values of this indexable
   */
  @NotNull
  default double[] toArray() {
    final double[] result = new double[size()];
    for (int i = 0;  i < result.length;  ++i) {
      result[i] = get(i);
    }
    return result;
  }

  /**
   * Get the first value.
   * @return first value
   * @throws IndexOutOfBoundsException if this indexable is empty
   */
  default double firstValue() {
    return get(0);
  }

  /**
   * Get the last value.
   * @return last value
   * @throws IndexOutOfBoundsException if this indexable is empty
   */
  default double lastValue() {
    return get(size() - 1);
  }

  /**
   * Get the value at the given index, where negative indexes count from the end,
   * so {@code -1} is the last value.
   * @param index index, between {@code -size()} (included) and {@code size()} (excluded)
   * @return value at the given index
   */
  default double gyt(int index) {
    // Example with five values: gyt(-1) reads get(4) and gyt(-5) reads get(0); an index below
    // -size stays negative and is passed on to get.
    return get(index < 0 ? size() + index : index);
  }

  /**
   * Copy a range of values into an array.
   * @param target   target array
   * @param whereTo  first index to write in the target array
   * @param whatFrom first index of this indexable to copy
   * @param howMany  number of values to copy
   * @return index behind the last written value in the target array
   */
  default int addToArray(@NotNull double[] target, int whereTo, int whatFrom, int howMany) {
    // Only the target array and get check ranges; a howMany of zero or less writes nothing and
    // returns whereTo, which lets several calls fill one array in turn.
    for (int i = 0;  i < howMany;  ++i) {
      target[whereTo + i] = get(whatFrom + i);
    }
    return whereTo + howMany;
  }

  /**
   * Fold the values from the left.
   * @param startValue start value
   * @param folder     function combining the intermediate result with the next value
   * @return result of folding all values
   */
  default double foldLeft(double startValue, @NotNull java.util.function.DoubleBinaryOperator folder) {
    double result = startValue;
    // An empty indexable gives startValue unchanged. Example: folding 1, 2, 3 with addition from 0
    // gives 6.
    for (int i = 0;  i < size();  ++i) {
      result = folder.applyAsDouble(result, get(i));
    }
    return result;
  }

  /**
   * Search a value in this indexable, which has to be sorted in ascending order.
   * @param value value to look for
   * @return index of the value if found, otherwise {@code (-(insertion point) - 1)}
   *         like {@link java.util.Arrays#binarySearch(double[], double)}
   */
  default int binarySearch(double value) {
    int low = 0;
    // An empty indexable ends here with high = -1 and returns -1, meaning insertion point 0.
    int high = size() - 1;
    while (low <= high) {
      // The unsigned shift keeps the midpoint correct even where low + high overflows int.
      final int mid = (low + high) >>> 1;
      // Double.compare puts -0.0 before 0.0 and NaN after every other value, so the values have to
      // be sorted in that order.
      final int cmp = Double.compare(get(mid), value);
      if (cmp < 0) {
        low = mid + 1;
      }
      else if (cmp > 0) {
        high = mid - 1;
      }
      else {
        return mid;
      }
    }
    // Example: searching 4 in 1, 3, 5 ends with low = 2 and returns -3, from which the insertion
    // point is -(-3) - 1 = 2.
    return -(low + 1);
  }

  /**
   * Get the differences between neighbouring values.
   * @return view with {@code size() - 1} values, where value {@code i} is {@code get(i + 1) - get(i)}
   */
  @NotNull
  default DoubleIndexable deltas() {
    // Clamped at zero so an empty indexable gives an empty view instead of a negative size.
    // Example: 1, 4, 9 gives 3, 5.
    final int size = Math.max(0, size() - 1);
    return viewByIndex(size, index -> get(index + 1) - get(index));
  }

  /**
   * Get an iterator over the primitive values.
   * @return primitive iterator
   */
  @NotNull
  default PrimitiveIterator.OfDouble doubleIterator() {
    return iterator();
  }

  /**
   * Get a view of this indexable where an operator is applied to each value on access.
   * @param op operator
   * @return view with the operator results
   */
  @NotNull
  default DoubleIndexable viewOp(@NotNull java.util.function.DoubleUnaryOperator op) {
    // The size is taken once here, while op runs on every access.
    return viewByIndex(size(), index -> op.applyAsDouble(get(index)));
  }

  /**
   * Get a view of this indexable where each value is mapped to an object on access.
   * @param mapper value mapper
   * @param <T> element type of the view
   * @return indexable view
   */
  @NotNull
  default <T> Indexable<T> view(@NotNull java.util.function.DoubleFunction<? extends T> mapper) {
    return Indexable.viewByIndex(size(), index -> mapper.apply(get(index)));
  }

  /**
   * Abstract base class with value semantics for {@link #equals(Object)} and {@link #hashCode()}.
   */
  abstract class Base implements DoubleIndexable {
    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      // Any DoubleIndexable holding the same values is equal, whatever its class, so views and
      // copies compare equal.
      if (!(obj instanceof DoubleIndexable)) {
        return false;
      }
      final DoubleIndexable other = (DoubleIndexable)obj;
      final int size = size();
      if (size != other.size()) {
        return false;
      }
      for (int i = 0;  i < size;  ++i) {
        // Double.compare makes NaN equal to NaN and keeps 0.0 apart from -0.0, which matches
        // Double.hashCode in hashCode.
        if (Double.compare(get(i), other.get(i)) != 0) {
          return false;
        }
      }
      return true;
    }

    @Override
    public int hashCode() {
      int hash = 1;
      for (int i = 0;  i < size();  ++i) {
        // Uses the same combining scheme as List.hashCode over Double.hashCode of each value, so
        // equal indexables hash alike.
        hash = 31 * hash + Double.hashCode(get(i));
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
    public double get(int index) {
      throw new IndexOutOfBoundsException("Empty indexable has no element " + index);
    }

    @Override
    public int size() {
      return 0;
    }

    @NotNull
    @Override
    public DoubleIndexable frozen() {
      // Nothing in an empty indexable can change, so it is its own frozen version.
      return this;
    }
  };

  /**
   * View an array as an indexable. Changes of the array show through.
   * @param array array to view
   * @return indexable view
   */
  @NotNull
  static Base viewArray(@NotNull double... array) {
    return new Base() {
      @Override
      public double get(int index) {
        // Relies on the array's own bounds check, whose ArrayIndexOutOfBoundsException is an
        // IndexOutOfBoundsException.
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
   * @param start  index of the first viewed value
   * @param length number of viewed values
   * @return indexable view
   */
  @NotNull
  static DoubleIndexable viewArray(@NotNull double[] array, int start, int length) {
    // subSet checks the range: a negative start or a range past the array end throws
    // IndexOutOfBoundsException.
    return viewArray(array).subSet(start, start + length);
  }

  /**
   * Get the empty indexable.
   * @return empty indexable
   */
  @NotNull
  static Base emptyIndexable() {
    return EMPTY;
  }

  /**
   * Get an indexable with exactly one value.
   * @param value the value
   * @return indexable with the value
   */
  @NotNull
  static Base singleton(double value) {
    return new Base() {
      @Override
      public double get(int index) {
        if (index != 0) {
          throw new IndexOutOfBoundsException("No such element: " + index);
        }
        return value;
      }

      @Override
      public int size() {
        return 1;
      }
    };
  }

  /**
   * View a function of the index as an indexable.
   * The function is called on each access.
   * @param size          size of the indexable
   * @param valueProvider provider of the value for a given index
   * @return indexable view
   */
  @NotNull
  static Base viewByIndex(int size, @NotNull java.util.function.IntToDoubleFunction valueProvider) {
    return new Base() {
      @Override
      public double get(int index) {
        // The provider is only called for indexes from 0 up to size, so it need not check them
        // itself.
        if (index < 0 || index >= size) {
          throw new IndexOutOfBoundsException("No such element: " + index);
        }
        return valueProvider.applyAsDouble(index);
      }

      @Override
      public int size() {
        return size;
      }
    };
  }

  /**
   * View a list of numbers as an indexable. Changes of the list show through.
   * @param list list to view
   * @return indexable view
   */
  @NotNull
  static Base viewList(@NotNull java.util.List<? extends Number> list) {
    return new Base() {
      @Override
      public double get(int index) {
        // Size and values follow the list as it changes; a null element throws
        // NullPointerException on access.
        return list.get(index).doubleValue();
      }

      @Override
      public int size() {
        return list.size();
      }
    };
  }

  /**
   * View an indexable with a mapping to double values.
   * The mapper is called on each access.
   * @param indexable indexable to view
   * @param mapper    mapper from element to value
   * @param <T> element type of the indexable
   * @return indexable view
   */
  @NotNull
  static <T> Base viewIndexable(@NotNull Indexable<T> indexable, @NotNull java.util.function.ToDoubleFunction<? super T> mapper) {
    return new Base() {
      @Override
      public double get(int index) {
        return mapper.applyAsDouble(indexable.get(index));
      }

      @Override
      public int size() {
        return indexable.size();
      }
    };
  }
}
