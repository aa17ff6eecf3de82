package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.DoubleUnaryOperator;

/**
 * Immutable indexable of primitive double values which can be expanded.
 * <p>
 * Changing methods never change an existing instance: {@link #add(double)},
 * {@link #add(int, double)} and {@link #remove(int)} return the changed
 * indexable, so their result has to be stored. Instances share their storage
 * as long as only the newest one is appended to, so a sequence
 * of {@code x = x.add(v)} takes amortized constant time per value.
 */
public final class ExpandableDoubleIndexable
        extends DoubleIndexable.Base
{
  /** Storage shared by the instances created from each other. */
  private static final class Store
  {
    /**
     * The store owns this array. Slots below used are written, and several instances may read
     * them, each only up to its own size.
     */
    @NotNull
    final double[] values;
    /** Number of values used by the largest instance sharing this store. */
    int used;

    Store(@NotNull double[] values, int used)
    {
      this.values = values;
      this.used = used;
    }
  }

  /**
   * The empty store has length zero, so the first add always copies into a new array and the
   * shared empty instance is never written to.
   */
  private static final ExpandableDoubleIndexable EMPTY = new ExpandableDoubleIndexable(new Store(Empty.DOUBLE_ARRAY, 0), 0);

  @NotNull
  private final Store store;
  private final int size;

  private ExpandableDoubleIndexable(@NotNull Store store, int size)
  {
    this.store = store;
    this.size = size;
  }

  /** Wrap an array which nobody else uses. */
  @NotNull
  private static ExpandableDoubleIndexable wrap(@NotNull double[] values)
  {
    // The store keeps the array itself, so writing into it from outside would change this instance
    // and any instance built on it. Empty arrays become the shared EMPTY.
    return values.length == 0
            ? EMPTY
            : new ExpandableDoubleIndexable(new Store(values, values.length), values.length);
  }

  /**
   * Get the empty expandable indexable.
   * @return empty indexable
   */
  @NotNull
  public static ExpandableDoubleIndexable empty()
  {
    return EMPTY;
  }

  /**
   * Create an expandable indexable from the given values.
   * @param values values, copied
   * @return expandable indexable with the values
   */
  @NotNull
  public static ExpandableDoubleIndexable from(@NotNull double... values)
  {
    // Cloned so later changes of the caller's array do not show.
    return wrap(values.clone());
  }

  /**
   * Create an expandable indexable from the given values.
   * @param values values, copied if not already expandable
   * @return expandable indexable with the values
   */
  @NotNull
  public static ExpandableDoubleIndexable from(@NotNull DoubleIndexable values)
  {
    if (values instanceof ExpandableDoubleIndexable) {
      // Instances never change, so an expandable one is returned as it is.
      return (ExpandableDoubleIndexable)values;
    }
    return wrap(values.toArray());
  }

  /**
   * Create an expandable indexable from the double values of the given numbers.
   * @param numbers numbers
   * @return expandable indexable with the values
   */
  @NotNull
  public static ExpandableDoubleIndexable fromNumbers(@NotNull Number... numbers)
  {
    final double[] values = new double[numbers.length];
    for (int i = 0;  i < values.length;  ++i) {
      // A null element throws NullPointerException here.
      values[i] = numbers[i].doubleValue();
    }
    return wrap(values);
  }

  /**
   * Get an indexable with the given value appended.
   * This indexable is not changed.
   * @param value value to append
   * @return expanded indexable
   */
  @NotNull
  public ExpandableDoubleIndexable add(double value)
  {
    // Writing in place is allowed only for the longest instance on the store while room is left.
    // Example: b = from(1, 2).add(3) has size 3 in a store of length 8. b.add(4) writes slot 3 and
    // sets used to 4, so a second b.add(5) finds size 3 ≠ used 4 and copies, and the first result
    // keeps its 4.
    if (size == store.used  &&  size < store.values.length) {
      // nobody else has expanded the shared store behind our end
      store.values[size] = value;
      store.used = size + 1;
      return new ExpandableDoubleIndexable(store, size + 1);
    }
    // At least 8 slots, otherwise double the size, which keeps appends amortized constant; the new
    // length always exceeds size, so slot size exists.
    final double[] values = new double[Math.max(8, 2 * size)];
    System.arraycopy(store.values, 0, values, 0, size);
    values[size] = value;
    return new ExpandableDoubleIndexable(new Store(values, size + 1), size + 1);
  }

  /**
   * Get an indexable with the given value inserted.
   * This indexable is not changed.
   * @param index index where the value is inserted, between {@code 0} and {@link #size()} (both included)
   * @param value value to insert
   * @return expanded indexable
   */
  @NotNull
  public ExpandableDoubleIndexable add(int index, double value)
  {
    // Appending at the end goes through add(value) so that it can reuse the shared store.
    if (index == size) {
      return add(value);
    }
    if (index < 0  ||  index > size) {
      throw new IndexOutOfBoundsException("Cannot insert at " + index);
    }
    // Other inserts copy into an array of exactly size + 1 with no spare room, so the next append
    // copies again.
    final double[] values = new double[size + 1];
    System.arraycopy(store.values, 0, values, 0, index);
    values[index] = value;
    System.arraycopy(store.values, index, values, index + 1, size - index);
    return wrap(values);
  }

  /**
   * Get an indexable with the value at the given index removed.
   * This indexable is not changed.
   * @param index index of the value to remove
   * @return reduced indexable
   */
  @NotNull
  public ExpandableDoubleIndexable remove(int index)
  {
    if (index < 0  ||  index >= size) {
      throw new IndexOutOfBoundsException("No such element: " + index);
    }
    // used is left unchanged, so an add on the shorter result copies instead of overwriting the
    // value this instance still reads.
    if (index == size - 1) {
      // the shared store keeps the values behind the end untouched
      return new ExpandableDoubleIndexable(store, index);
    }
    final double[] values = new double[size - 1];
    System.arraycopy(store.values, 0, values, 0, index);
    System.arraycopy(store.values, index + 1, values, index, size - index - 1);
    return wrap(values);
  }

  /**
   * Get an indexable with an operator applied to each value.
   * This indexable is not changed.
   * @param op operator
   * @return indexable with the operator results
   */
  @NotNull
  public ExpandableDoubleIndexable transformed(@NotNull DoubleUnaryOperator op)
  {
    final double[] values = new double[size];
    for (int i = 0;  i < size;  ++i) {
      // op is applied once per value here, unlike viewOp, which calls it on every access.
      values[i] = op.applyAsDouble(store.values[i]);
    }
    return wrap(values);
  }

  /**
   * Get a read-only view of this indexable as a collection.
   * @return collection view
   */
  @NotNull
  public Collection<Double> asCollection()
  {
    // AbstractCollection rejects add and the primitive iterator rejects remove, so this view
    // cannot change the indexable.
    return new AbstractCollection<Double>()
    {
      @Override
      public Iterator<Double> iterator()
      {
        return ExpandableDoubleIndexable.this.iterator();
      }

      @Override
      public int size()
      {
        return size;
      }
    };
  }

  @Override
  public double get(int index)
  {
    // Checked against size and not the array length, because the store may hold values appended by
    // longer instances behind this one's end.
    if (index < 0  ||  index >= size) {
      throw new IndexOutOfBoundsException("No such element: " + index);
    }
    return store.values[index];
  }

  @Override
  public int size()
  {
    return size;
  }

  @NotNull
  @Override
  public DoubleIndexable frozen()
  {
    // Instances never change their visible values, so each one is its own frozen version.
    return this;
  }
}
