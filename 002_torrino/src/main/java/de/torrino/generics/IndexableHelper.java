package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Spliterator;
import java.util.function.Function;

/**
 * Implementation helper for {@link Indexable}.
 * <br>
 * Special implementations for primitives and 'real' frozen lists and arrays.
 */
class IndexableHelper {

  private IndexableHelper() {
    // no instances for this helper class
  }


  // #################################################################################################################
  // Freeze
  // #################################################################################################################

  /**
   * Factory for a "real" frozen indexable from a list
   *
   * @param list   the wrapped list
   * @param <T>    the element type
   * @return the new indexable (never {@code null})
   */
  @NotNull
  static <T> Indexable.Base<T> frozenFromList(@NotNull final List<T> list) {
    // The list is wrapped, not copied, and size and elements are read from it on every call. The
    // result only behaves as frozen while the caller leaves the list unchanged.
    return new Indexable.Base<T>() {
      // Gives the nested sub-range class below a handle on this full-range instance, because
      // inside that class `this` names the sub-range itself.
      @NotNull
      Indexable.Base<T> getOuter() {
        return this;
      }
      @Override
      public int size() {
        return list.size();
      }
      @Override
      public T get(int index) {
        return list.get(index);
      }
      @NotNull
      @Override
      public Collection<T> asCollection() {
        // Both views are read-only wrappers over the same list. Callers cannot modify through
        // them, but they do see later changes made to the list itself.
        return Collections.unmodifiableCollection(list);
      }
      @NotNull
      @Override
      public List<T> asList() {
        return Collections.unmodifiableList(list);
      }

      // Bounds are checked in this order, so subSet(-1, -5) reports the bad fromIndex and not the
      // reversed range. An empty range yields the shared empty indexable instead of a new view.
      @NotNull
      @Override
      public Indexable<T> subSet(int fromIndex, int toIndex) {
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
        // The sub-range keeps fromIndex as an offset into the list. For subSet(2, 7) the view has
        // length 5 and its get(0) reads list.get(2).
        return length == 0 ? Indexable.emptyIndexable() : new Indexable.Base<T>() {
          @Override
          public int size() {
            return length;
          }
          @Override
          public T get(int index) {
            // The explicit check is needed because index + fromIndex may still be a valid list
            // index outside this range. For the range 2..7, get(5) would otherwise return
            // list.get(7).
            if (index>=0 && index<length) {
              return list.get(index + fromIndex);
            }
            throw new IndexOutOfBoundsException("No such element: " + index);
          }
          // Nested ranges are resolved against the full list instead of stacking views. subSet(1,
          // 3) on the range 2..7 becomes getOuter().subSet(3, 5), so every sub-range view is only
          // one level deep.
          @NotNull
          @Override
          public Indexable<T> subSet(int from, int to) {
            if (from < 0) {
              throw new IndexOutOfBoundsException("fromIndex = " + from);
            }
            if (to > length) {
              throw new IndexOutOfBoundsException("toIndex = " + to);
            }
            if (from > to) {
              throw new IllegalArgumentException("fromIndex(" + from +
                      ") > toIndex(" + to + ")");
            }
            return getOuter().subSet(fromIndex+from, fromIndex+to);
          }
          @NotNull
          @Override
          public Indexable<T> frozen() {
            return this;
          }
          @NotNull
          @Override
          public Spliterator<T> spliterator() {
            return frozenSpliterator();
          }
          // The spliterator walks the full-range instance over fromIndex..toIndex, which covers
          // exactly the elements of this view.
          @NotNull
          @Override
          public Spliterator<T> frozenSpliterator() {
            return new IndexableSpliterator<>(getOuter(), fromIndex, toIndex, true);
          }
        };
      }
      // This instance already is a frozen wrapper, so no copy is made.
      @NotNull
      @Override
      public Indexable<T> frozen() {
        return this;
      }
      // Always hands out the frozen spliterator, since the wrapped content is treated as
      // unchanging.
      @NotNull
      @Override
      public Spliterator<T> spliterator() {
        return frozenSpliterator();
      }
      @NotNull
      @Override
      public Spliterator<T> frozenSpliterator() {
        return new IndexableSpliterator<>(this, 0, size(), true);
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from a list
   *
   * @param list            the wrapped list
   * @param elementCloner   the cloner to use individually for each element (peek/get)
   * @param <T>    the element type
   * @return the new indexable (never {@code null})
   */
  @NotNull
  static <T> Indexable.Base<T> frozenFromList(@NotNull final List<T> list, @NotNull final Function<? super T,? extends T> elementCloner) {
    // Same as the variant above, but every element passes through elementCloner on each read. Two
    // get calls for the same index therefore invoke the cloner twice.
    return new Indexable.Base<T>() {
      @NotNull
      Indexable.Base<T> getOuter() {
        return this;
      }
      @Override
      public int size() {
        return list.size();
      }
      @Override
      public T get(int index) {
        return elementCloner.apply(list.get(index));
      }
      // The collection views are built from view(elementCloner) instead of wrapping the list
      // directly, so they are backed by the same cloner as get.
      @NotNull
      @Override
      public Collection<T> asCollection() {
        return this.<T>view(elementCloner).asCollection();
      }
      @NotNull
      @Override
      public List<T> asList() {
        return this.<T>view(elementCloner).asList();
      }

      // Same bound checks, check order and empty-range result as the uncloned variant.
      @NotNull
      @Override
      public Indexable<T> subSet(int fromIndex, int toIndex) {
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
        return length == 0 ? Indexable.emptyIndexable() : new Indexable.Base<T>() {
          @Override
          public int size() {
            return length;
          }
          @Override
          public T get(int index) {
            if (index>=0 && index<length) {
              // Cloning applies to sub-range reads too, after the index is shifted by fromIndex.
              return elementCloner.apply(list.get(index + fromIndex));
            }
            throw new IndexOutOfBoundsException("No such element: " + index);
          }
          // Resolved against the full-list instance, as in the uncloned variant: subSet(1, 3) on
          // the range 2..7 becomes getOuter().subSet(3, 5).
          @NotNull
          @Override
          public Indexable<T> subSet(int from, int to) {
            if (from < 0) {
              throw new IndexOutOfBoundsException("fromIndex = " + from);
            }
            if (to > length) {
              throw new IndexOutOfBoundsException("toIndex = " + to);
            }
            if (from > to) {
              throw new IllegalArgumentException("fromIndex(" + from +
                      ") > toIndex(" + to + ")");
            }
            return getOuter().subSet(fromIndex+from, fromIndex+to);
          }
          @NotNull
          @Override
          public Spliterator<T> spliterator() {
            return frozenSpliterator();
          }
          @NotNull
          @Override
          public Spliterator<T> frozenSpliterator() {
            return new IndexableSpliterator<>(getOuter(), fromIndex, toIndex, true);
          }
        };
      }
      @NotNull
      @Override
      public Indexable<T> frozen() {
        return this;
      }
      @NotNull
      @Override
      public Spliterator<T> spliterator() {
        return frozenSpliterator();
      }
      @NotNull
      @Override
      public Spliterator<T> frozenSpliterator() {
        return new IndexableSpliterator<>(this, 0, size(), true);
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from an array
   *
   * @param array  the wrapped array - Must not be modified, moved or something like that
   * @param <T>    the element type
   * @return the new indexable (never {@code null})
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static <T> Indexable.Base<T> frozenFromArray(@NotNull final T[] array) {
    // An empty array yields the shared empty indexable, so the wrapper below always holds at least
    // one element.
    final int size = array.length;
    if (size == 0) {
      return Indexable.emptyIndexable();
    }
    // The array is wrapped, not copied. The result only behaves as frozen while nobody writes to
    // the array.
    return new Indexable.Base<T>() {
      @NotNull
      Indexable.Base<T> getOuter() {
        return this;
      }
      // No explicit check here. An index outside 0..size-1 throws the array's own
      // ArrayIndexOutOfBoundsException, which is a subclass of IndexOutOfBoundsException.
      @Override
      public T get(int index) {
        return array[index];
      }
      @Override
      public int size() {
        return size;
      }
      @NotNull
      @Override
      public Indexable<T> frozen() {
        return this;
      }
      // Bounds are checked in the same order as for lists, and an empty range yields the shared
      // empty indexable.
      @NotNull
      @Override
      public Indexable<T> subSet(int fromIndex, int toIndex) {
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

        final int length = toIndex-fromIndex;
        return length == 0 ? Indexable.emptyIndexable() : new Indexable.Base<T>() {
          @Override
          public int size() {
            return length;
          }
          @Override
          public T get(int index) {
            // The explicit check is needed because index + fromIndex may be a valid array slot
            // outside this range. For the range 1..3 of a 10-element array, get(4) would otherwise
            // return array[5].
            if (index>=0 && index<length) {
              return array[index + fromIndex];
            }
            throw new IndexOutOfBoundsException("No such element: " + index);
          }
          // Resolved against the full-array instance, so sub-range views never stack: subSet(1, 2)
          // on the range 3..8 becomes getOuter().subSet(4, 5).
          @NotNull
          @Override
          public Indexable<T> subSet(int from, int to) {
            if (from < 0) {
              throw new IndexOutOfBoundsException("fromIndex = " + from);
            }
            if (to > length) {
              throw new IndexOutOfBoundsException("toIndex = " + to);
            }
            if (from > to) {
              throw new IllegalArgumentException("fromIndex(" + from +
                      ") > toIndex(" + to + ")");
            }
            return getOuter().subSet(fromIndex+from, fromIndex+to);
          }
          @NotNull
          @Override
          public Indexable<T> frozen() {
            return this;
          }
          @NotNull
          @Override
          public Spliterator<T> spliterator() {
            return frozenSpliterator();
          }
          // Covers fromIndex..toIndex of the full-array instance, which is exactly this view.
          @NotNull
          @Override
          public Spliterator<T> frozenSpliterator() {
            return new IndexableSpliterator<>(getOuter(), fromIndex, toIndex, true);
          }
        };
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from an array
   *
   * @param array  the wrapped array - Must not be modified, moved or something like that
   * @return the new indexable (never {@code null})
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static DoubleIndexable.Base frozenFromArray(@NotNull final double[] array) {
    // An empty array yields the shared EMPTY instance, which lets isEmpty below return false
    // unconditionally.
    final int size = array.length;
    if (size == 0) {
      return DoubleIndexable.EMPTY;
    }
    // The array is wrapped, not copied, so later writes to it show through.
    return new DoubleIndexable.Base() {
      // Relies on the array's own bounds check for indexes outside 0..size-1.
      @Override
      public double get(int index) {
        return array[index];
      }
      @Override
      public int size() {
        return size;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      // A request for the whole range returns this instance. Any other range goes to the range
      // factory, which does all validation. Since there fromIndex > toIndex arrives as a negative
      // length, subSet(5, 3) (length -2) throws IndexOutOfBoundsException here rather than the
      // IllegalArgumentException thrown by the other subSet methods.
      @NotNull
      @Override
      public DoubleIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex == 0 && toIndex == size) {
          return this;
        }
        // Delegate to more optimized version for (sub)sets
        return frozenFromArray(array, fromIndex, toIndex - fromIndex);
      }
      @NotNull
      @Override
      public DoubleIndexable frozen() {
        return this;
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from a subset of an array.
   * This method returns a collection which wraps the given range
   * of the given array. The returned collection will have the
   * same semantic as a collection returned from the method {@link #frozenFromArray(double[])}.
   *
   * @param array   the wrapped array - Must not be modified, moved or something like that
   * @param start   the start index
   * @param length  the length
   * @return the new collection (never {@code null})
   * @throws IndexOutOfBoundsException if {@code start} or {@code end} are not in the interval
   *                                   {@code [0,array.length]}
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static DoubleIndexable.Base frozenFromArray(@NotNull final double[] array, final int start, final int length) {
    // Checks run in the order start, length, end. For a 10-element array, start 8 with length 3
    // fails with end=11.
    if (start < 0) {
      throw new IndexOutOfBoundsException("start=" + start);
    }
    if (length < 0) {
      throw new IndexOutOfBoundsException("length=" + length);
    }
    if (start + length > array.length) {
      throw new IndexOutOfBoundsException("end=" + (start + length));
    }

    // An empty range yields the shared EMPTY instance, so the wrapper below always holds at least
    // one element.
    if (length == 0) {
      return DoubleIndexable.EMPTY;
    }

    return new DoubleIndexable.Base() {
      @Override
      public double get(int index) {
        // The explicit check is needed because start + index may be a valid array slot outside
        // this range. With start 2 and length 3 on a 10-element array, get(3) would otherwise read
        // array[5].
        if (index >= 0 && index < length) {
          return array[start+index];
        }
        throw new IndexOutOfBoundsException(String.format("index=%d for double[%d]", index, length));
      }
      @Override
      public int size() {
        return length;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      @NotNull
      @Override
      public DoubleIndexable frozen() {
        return this;
      }
      // Indices are relative to this range and are shifted by start, so the new range again points
      // into the original array. With start 4, subSet(1, 3) becomes frozenFromArray(array, 5, 2),
      // and an empty result comes back as EMPTY.
      @NotNull
      @Override
      public DoubleIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex < 0) {
          throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        }
        if (toIndex > length) {
          throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        }
        if (fromIndex > toIndex) {
          throw new IllegalArgumentException("fromIndex(" + fromIndex +
                  ") > toIndex(" + toIndex + ")");
        }

        return frozenFromArray(array, start+fromIndex, toIndex-fromIndex);
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from an array
   *
   * @param array  the wrapped array - Must not be modified, moved or something like that
   * @return the new indexable (never {@code null})
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static FloatIndexable.Base frozenFromArray(@NotNull final float[] array) {
    final int size = array.length;
    if (size == 0) {
      return FloatIndexable.EMPTY;
    }
    return new FloatIndexable.Base() {
      @Override
      public float get(int index) {
        return array[index];
      }
      @Override
      public int size() {
        return size;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      // A request for the whole range returns this instance. Other ranges are validated by the
      // range factory, where fromIndex > toIndex shows up as a negative length and throws
      // IndexOutOfBoundsException.
      @NotNull
      @Override
      public FloatIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex == 0 && toIndex == size) {
          return this;
        }
        // Delegate to more optimized version for (sub)sets
        return frozenFromArray(array, fromIndex, toIndex - fromIndex);
      }
      @NotNull
      @Override
      public FloatIndexable frozen() {
        return this;
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from a subset of an array.
   * This method returns a collection which wraps the given range
   * of the given array. The returned collection will have the
   * same semantic as a collection returned from the method {@link #frozenFromArray(float[])}.
   *
   * @param array   the wrapped array - Must not be modified, moved or something like that
   * @param start   the start index
   * @param length  the length
   * @return the new collection (never {@code null})
   * @throws IndexOutOfBoundsException if {@code start} or {@code end} are not in the interval
   *                                   {@code [0,array.length]}
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static FloatIndexable.Base frozenFromArray(@NotNull final float[] array, final int start, final int length) {
    // Same check order and empty-range result as the double[] range factory.
    if (start < 0) {
      throw new IndexOutOfBoundsException("start=" + start);
    }
    if (length < 0) {
      throw new IndexOutOfBoundsException("length=" + length);
    }
    if (start + length > array.length) {
      throw new IndexOutOfBoundsException("end=" + (start + length));
    }

    if (length == 0) {
      return FloatIndexable.EMPTY;
    }

    return new FloatIndexable.Base() {
      @Override
      public float get(int index) {
        // The explicit check is needed because start + index may address a slot of the array
        // outside this range.
        if (index >= 0 && index < length) {
          return array[start+index];
        }
        throw new IndexOutOfBoundsException(String.format("index=%d for float[%d]", index, length));
      }
      @Override
      public int size() {
        return length;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      @NotNull
      @Override
      public FloatIndexable frozen() {
        return this;
      }
      // Shifted by start so the result wraps the original array directly instead of this view.
      @NotNull
      @Override
      public FloatIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex < 0) {
          throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        }
        if (toIndex > length) {
          throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        }
        if (fromIndex > toIndex) {
          throw new IllegalArgumentException("fromIndex(" + fromIndex +
                  ") > toIndex(" + toIndex + ")");
        }

        return frozenFromArray(array, start+fromIndex, toIndex-fromIndex);
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from an array
   *
   * @param array  the wrapped array - Must not be modified, moved or something like that
   * @return the new indexable (never {@code null})
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static LongIndexable.Base frozenFromArray(@NotNull final long[] array) {
    final int size = array.length;
    if (size == 0) {
      return LongIndexable.EMPTY;
    }
    return new LongIndexable.Base() {
      @Override
      public long get(int index) {
        return array[index];
      }
      @Override
      public int size() {
        return size;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      // A request for the whole range returns this instance. Otherwise the range factory
      // validates, and a reversed range there becomes a negative length.
      @NotNull
      @Override
      public LongIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex == 0 && toIndex == size) {
          return this;
        }
        // Delegate to more optimized version for (sub)sets
        return frozenFromArray(array, fromIndex, toIndex - fromIndex);
      }
      @NotNull
      @Override
      public LongIndexable frozen() {
        return this;
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from a subset of an array.
   * This method returns a collection which wraps the given range
   * of the given array. The returned collection will have the
   * same semantic as a collection returned from the method {@link #frozenFromArray(long[])}.
   *
   * @param array   the wrapped array - Must not be modified, moved or something like that
   * @param start   the start index
   * @param length  the length
   * @return the new collection (never {@code null})
   * @throws IndexOutOfBoundsException if {@code start} or {@code end} are not in the interval
   *                                   {@code [0,array.length]}
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static LongIndexable.Base frozenFromArray(@NotNull final long[] array, final int start, final int length) {
    // Same check order and empty-range result as the double[] range factory.
    if (start < 0) {
      throw new IndexOutOfBoundsException("start=" + start);
    }
    if (length < 0) {
      throw new IndexOutOfBoundsException("length=" + length);
    }
    if (start + length > array.length) {
      throw new IndexOutOfBoundsException("end=" + (start + length));
    }

    if (length == 0) {
      return LongIndexable.EMPTY;
    }

    return new LongIndexable.Base() {
      @Override
      public long get(int index) {
        // The explicit check is needed because start + index may address a slot of the array
        // outside this range.
        if (index >= 0 && index < length) {
          return array[start+index];
        }
        throw new IndexOutOfBoundsException(String.format("index=%d for long[%d]", index, length));
      }
      @Override
      public int size() {
        return length;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      @NotNull
      @Override
      public LongIndexable frozen() {
        return this;
      }
      // Shifted by start so the result wraps the original array directly.
      @NotNull
      @Override
      public LongIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex < 0) {
          throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        }
        if (toIndex > length) {
          throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        }
        if (fromIndex > toIndex) {
          throw new IllegalArgumentException("fromIndex(" + fromIndex +
                  ") > toIndex(" + toIndex + ")");
        }

        return frozenFromArray(array, start+fromIndex, toIndex-fromIndex);
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from an array
   *
   * @param array  the wrapped array - Must not be modified, moved or something like that
   * @return the new indexable (never {@code null})
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static IntIndexable.Base frozenFromArray(@NotNull final int[] array) {
    final int size = array.length;
    if (size == 0) {
      return IntIndexable.EMPTY;
    }
    return new IntIndexable.Base() {
      @Override
      public int get(int index) {
        return array[index];
      }
      @Override
      public int size() {
        return size;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      // A request for the whole range returns this instance. Otherwise the range factory
      // validates, and a reversed range there becomes a negative length.
      @NotNull
      @Override
      public IntIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex == 0 && toIndex == size) {
          return this;
        }
        // Delegate to more optimized version for (sub)sets
        return frozenFromArray(array, fromIndex, toIndex - fromIndex);
      }
      @NotNull
      @Override
      public IntIndexable frozen() {
        return this;
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from a subset of an array.
   * This method returns a collection which wraps the given range
   * of the given array. The returned collection will have the
   * same semantic as a collection returned from the method {@link #frozenFromArray(int[])}.
   *
   * @param array   the wrapped array - Must not be modified, moved or something like that
   * @param start   the start index
   * @param length  the length
   * @return the new collection (never {@code null})
   * @throws IndexOutOfBoundsException if {@code start} or {@code end} are not in the interval
   *                                   {@code [0,array.length]}
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static IntIndexable.Base frozenFromArray(@NotNull final int[] array, final int start, final int length) {
    // Same check order and empty-range result as the double[] range factory.
    if (start < 0) {
      throw new IndexOutOfBoundsException("start=" + start);
    }
    if (length < 0) {
      throw new IndexOutOfBoundsException("length=" + length);
    }
    if (start + length > array.length) {
      throw new IndexOutOfBoundsException("end=" + (start + length));
    }

    if (length == 0) {
      return IntIndexable.EMPTY;
    }

    return new IntIndexable.Base() {
      @Override
      public int get(int index) {
        // The explicit check is needed because start + index may address a slot of the array
        // outside this range.
        if (index >= 0 && index < length) {
          return array[start+index];
        }
        throw new IndexOutOfBoundsException(String.format("index=%d for int[%d]", index, length));
      }
      @Override
      public int size() {
        return length;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      @NotNull
      @Override
      public IntIndexable frozen() {
        return this;
      }
      // Shifted by start so the result wraps the original array directly.
      @NotNull
      @Override
      public IntIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex < 0) {
          throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        }
        if (toIndex > length) {
          throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        }
        if (fromIndex > toIndex) {
          throw new IllegalArgumentException("fromIndex(" + fromIndex +
                  ") > toIndex(" + toIndex + ")");
        }

        return frozenFromArray(array, start+fromIndex, toIndex-fromIndex);
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from an array
   *
   * @param array  the wrapped array - Must not be modified, moved or something like that
   * @return the new indexable (never {@code null})
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static ShortIndexable.Base frozenFromArray(@NotNull final short[] array) {
    final int size = array.length;
    if (size == 0) {
      return ShortIndexable.EMPTY;
    }
    return new ShortIndexable.Base() {
      @Override
      public short get(int index) {
        return array[index];
      }
      @Override
      public int size() {
        return size;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      // A request for the whole range returns this instance. Otherwise the range factory
      // validates, and a reversed range there becomes a negative length.
      @NotNull
      @Override
      public ShortIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex == 0 && toIndex == size) {
          return this;
        }
        // Delegate to more optimized version for (sub)sets
        return frozenFromArray(array, fromIndex, toIndex - fromIndex);
      }
      @NotNull
      @Override
      public ShortIndexable frozen() {
        return this;
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from a subset of an array.
   * This method returns a collection which wraps the given range
   * of the given array. The returned collection will have the
   * same semantic as a collection returned from the method {@link #frozenFromArray(short[])}.
   *
   * @param array   the wrapped array - Must not be modified, moved or something like that
   * @param start   the start index
   * @param length  the length
   * @return the new collection (never {@code null})
   * @throws IndexOutOfBoundsException if {@code start} or {@code end} are not in the interval
   *                                   {@code [0,array.length]}
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static ShortIndexable.Base frozenFromArray(@NotNull final short[] array, final int start, final int length) {
    // Same check order and empty-range result as the double[] range factory.
    if (start < 0) {
      throw new IndexOutOfBoundsException("start=" + start);
    }
    if (length < 0) {
      throw new IndexOutOfBoundsException("length=" + length);
    }
    if (start + length > array.length) {
      throw new IndexOutOfBoundsException("end=" + (start + length));
    }

    if (length == 0) {
      return ShortIndexable.EMPTY;
    }

    return new ShortIndexable.Base() {
      @Override
      public short get(int index) {
        // The explicit check is needed because start + index may address a slot of the array
        // outside this range.
        if (index >= 0 && index < length) {
          return array[start+index];
        }
        throw new IndexOutOfBoundsException(String.format("index=%d for short[%d]", index, length));
      }
      @Override
      public int size() {
        return length;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      @NotNull
      @Override
      public ShortIndexable frozen() {
        return this;
      }
      // Shifted by start so the result wraps the original array directly.
      @NotNull
      @Override
      public ShortIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex < 0) {
          throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        }
        if (toIndex > length) {
          throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        }
        if (fromIndex > toIndex) {
          throw new IllegalArgumentException("fromIndex(" + fromIndex +
                  ") > toIndex(" + toIndex + ")");
        }

        return frozenFromArray(array, start+fromIndex, toIndex-fromIndex);
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from an array
   *
   * @param array  the wrapped array - Must not be modified, moved or something like that
   * @return the new indexable (never {@code null})
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static ByteIndexable.Base frozenFromArray(@NotNull final byte[] array) {
    final int size = array.length;
    if (size == 0) {
      return ByteIndexable.EMPTY;
    }
    return new ByteIndexable.Base() {
      @Override
      public byte get(int index) {
        return array[index];
      }
      @Override
      public int size() {
        return size;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      // A request for the whole range returns this instance. Otherwise the range factory
      // validates, and a reversed range there becomes a negative length.
      @NotNull
      @Override
      public ByteIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex == 0 && toIndex == size) {
          return this;
        }
        // Delegate to more optimized version for (sub)sets
        return frozenFromArray(array, fromIndex, toIndex - fromIndex);
      }
      @NotNull
      @Override
      public ByteIndexable frozen() {
        return this;
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from a subset of an array.
   * This method returns a collection which wraps the given range
   * of the given array. The returned collection will have the
   * same semantic as a collection returned from the method {@link #frozenFromArray(byte[])}.
   *
   * @param array   the wrapped array - Must not be modified, moved or something like that
   * @param start   the start index
   * @param length  the length
   * @return the new collection (never {@code null})
   * @throws IndexOutOfBoundsException if {@code start} or {@code end} are not in the interval
   *                                   {@code [0,array.length]}
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static ByteIndexable.Base frozenFromArray(@NotNull final byte[] array, final int start, final int length) {
    // Same check order and empty-range result as the double[] range factory.
    if (start < 0) {
      throw new IndexOutOfBoundsException("start=" + start);
    }
    if (length < 0) {
      throw new IndexOutOfBoundsException("length=" + length);
    }
    if (start + length > array.length) {
      throw new IndexOutOfBoundsException("end=" + (start + length));
    }

    if (length == 0) {
      return ByteIndexable.EMPTY;
    }

    return new ByteIndexable.Base() {
      @Override
      public byte get(int index) {
        // The explicit check is needed because start + index may address a slot of the array
        // outside this range.
        if (index >= 0 && index < length) {
          return array[start+index];
        }
        throw new IndexOutOfBoundsException(String.format("index=%d for byte[%d]", index, length));
      }
      @Override
      public int size() {
        return length;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      @NotNull
      @Override
      public ByteIndexable frozen() {
        return this;
      }
      // Shifted by start so the result wraps the original array directly.
      @NotNull
      @Override
      public ByteIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex < 0) {
          throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        }
        if (toIndex > length) {
          throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        }
        if (fromIndex > toIndex) {
          throw new IllegalArgumentException("fromIndex(" + fromIndex +
                  ") > toIndex(" + toIndex + ")");
        }

        return frozenFromArray(array, start+fromIndex, toIndex-fromIndex);
      }
    };
  }


  /**
   * Factory for a "real" frozen indexable from an array
   *
   * @param array  the wrapped array - Must not be modified, moved or something like that
   * @return the new indexable (never {@code null})
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static CharIndexable.Base frozenFromArray(@NotNull final char[] array) {
    final int size = array.length;
    if (size == 0) {
      return CharIndexable.EMPTY;
    }
    return new CharIndexable.Base() {
      @Override
      public char get(int index) {
        return array[index];
      }
      @Override
      public int size() {
        return size;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      // A request for the whole range returns this instance. Otherwise the range factory
      // validates, and a reversed range there becomes a negative length.
      @NotNull
      @Override
      public CharIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex == 0 && toIndex == size) {
          return this;
        }
        // Delegate to more optimized version for (sub)sets
        return frozenFromArray(array, fromIndex, toIndex - fromIndex);
      }
      @NotNull
      @Override
      public CharIndexable frozen() {
        return this;
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from a subset of an array.
   * This method returns a collection which wraps the given range
   * of the given array. The returned collection will have the
   * same semantic as a collection returned from the method {@link #frozenFromArray(char[])}.
   *
   * @param array   the wrapped array - Must not be modified, moved or something like that
   * @param start   the start index
   * @param length  the length
   * @return the new collection (never {@code null})
   * @throws IndexOutOfBoundsException if {@code start} or {@code end} are not in the interval
   *                                   {@code [0,array.length]}
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static CharIndexable.Base frozenFromArray(@NotNull final char[] array, final int start, final int length) {
    // Same check order and empty-range result as the double[] range factory.
    if (start < 0) {
      throw new IndexOutOfBoundsException("start=" + start);
    }
    if (length < 0) {
      throw new IndexOutOfBoundsException("length=" + length);
    }
    if (start + length > array.length) {
      throw new IndexOutOfBoundsException("end=" + (start + length));
    }

    if (length == 0) {
      return CharIndexable.EMPTY;
    }

    return new CharIndexable.Base() {
      @Override
      public char get(int index) {
        // The explicit check is needed because start + index may address a slot of the array
        // outside this range.
        if (index >= 0 && index < length) {
          return array[start+index];
        }
        throw new IndexOutOfBoundsException(String.format("index=%d for char[%d]", index, length));
      }
      @Override
      public int size() {
        return length;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      @NotNull
      @Override
      public CharIndexable frozen() {
        return this;
      }
      // Shifted by start so the result wraps the original array directly.
      @NotNull
      @Override
      public CharIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex < 0) {
          throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        }
        if (toIndex > length) {
          throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        }
        if (fromIndex > toIndex) {
          throw new IllegalArgumentException("fromIndex(" + fromIndex +
                  ") > toIndex(" + toIndex + ")");
        }

        return frozenFromArray(array, start+fromIndex, toIndex-fromIndex);
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from an array
   *
   * @param array  the wrapped array - Must not be modified, moved or something like that
   * @return the new indexable (never {@code null})
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static BooleanIndexable.Base frozenFromArray(@NotNull final boolean[] array) {
    final int size = array.length;
    if (size == 0) {
      return BooleanIndexable.EMPTY;
    }
    return new BooleanIndexable.Base() {
      @Override
      public boolean get(int index) {
        return array[index];
      }
      @Override
      public int size() {
        return size;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      // A request for the whole range returns this instance. Otherwise the range factory
      // validates, and a reversed range there becomes a negative length.
      @NotNull
      @Override
      public BooleanIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex == 0 && toIndex == size) {
          return this;
        }
        // Delegate to more optimized version for (sub)sets
        return frozenFromArray(array, fromIndex, toIndex - fromIndex);
      }
      @NotNull
      @Override
      public BooleanIndexable frozen() {
        return this;
      }
    };
  }

  /**
   * Factory for a "real" frozen indexable from a subset of an array.
   * This method returns a collection which wraps the given range
   * of the given array. The returned collection will have the
   * same semantic as a collection returned from the method {@link #frozenFromArray(boolean[])}.
   *
   * @param array   the wrapped array - Must not be modified, moved or something like that
   * @param start   the start index
   * @param length  the length
   * @return the new collection (never {@code null})
   * @throws IndexOutOfBoundsException if {@code start} or {@code end} are not in the interval
   *                                   {@code [0,array.length]}
   */
  @NotNull
  @SuppressWarnings("AutoBoxing")
  static BooleanIndexable.Base frozenFromArray(@NotNull final boolean[] array, final int start, final int length) {
    // Same check order and empty-range result as the double[] range factory.
    if (start < 0) {
      throw new IndexOutOfBoundsException("start=" + start);
    }
    if (length < 0) {
      throw new IndexOutOfBoundsException("length=" + length);
    }
    if (start + length > array.length) {
      throw new IndexOutOfBoundsException("end=" + (start + length));
    }

    if (length == 0) {
      return BooleanIndexable.EMPTY;
    }

    return new BooleanIndexable.Base() {
      @Override
      public boolean get(int index) {
        // The explicit check is needed because start + index may address a slot of the array
        // outside this range.
        if (index >= 0 && index < length) {
          return array[start+index];
        }
        throw new IndexOutOfBoundsException(String.format("index=%d for boolean[%d]", index, length));
      }
      @Override
      public int size() {
        return length;
      }
      @Override
      public boolean isEmpty() {
        return false;
      }
      @NotNull
      @Override
      public BooleanIndexable frozen() {
        return this;
      }
      // Shifted by start so the result wraps the original array directly.
      @NotNull
      @Override
      public BooleanIndexable.Base subSet(int fromIndex, int toIndex) {
        if (fromIndex < 0) {
          throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        }
        if (toIndex > length) {
          throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        }
        if (fromIndex > toIndex) {
          throw new IllegalArgumentException("fromIndex(" + fromIndex +
                  ") > toIndex(" + toIndex + ")");
        }

        return frozenFromArray(array, start+fromIndex, toIndex-fromIndex);
      }
    };
  }
}
