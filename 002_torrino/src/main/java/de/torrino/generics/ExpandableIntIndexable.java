package de.torrino.generics;

import de.torrino.annotation.NotNull;

/**
 * Immutable indexable of primitive int values which can be expanded.
 * <p>
 * Expanding never changes an existing instance: {@link #add(int)} returns
 * the expanded indexable, so its result has to be stored. Instances share
 * their storage as long as only the newest one is expanded, so a sequence
 * of {@code x = x.add(v)} takes amortized constant time per value.
 */
public final class ExpandableIntIndexable
        extends IntIndexable.Base
{
  /** Storage shared by the instances created from each other. */
  private static final class Store
  {
    @NotNull
    final int[] values;
    /** Number of values used by the largest instance sharing this store. */
    int used;

    Store(@NotNull int[] values, int used)
    {
      this.values = values;
      this.used = used;
    }
  }

  /**
   * The empty store has length zero, so the first add always copies and the shared empty instance
   * is never written to.
   */
  private static final ExpandableIntIndexable EMPTY = new ExpandableIntIndexable(new Store(Empty.INT_ARRAY, 0), 0);

  @NotNull
  private final Store store;
  private final int size;

  private ExpandableIntIndexable(@NotNull Store store, int size)
  {
    this.store = store;
    this.size = size;
  }

  /**
   * Get the empty expandable indexable.
   * @return empty indexable
   */
  @NotNull
  public static ExpandableIntIndexable empty()
  {
    return EMPTY;
  }

  /**
   * Create an expandable indexable from the given values.
   * @param values values, copied
   * @return expandable indexable with the values
   */
  @NotNull
  public static ExpandableIntIndexable from(@NotNull int... values)
  {
    // Cloned so later changes of the caller's array do not show; empty input gives EMPTY.
    return values.length == 0
            ? EMPTY
            : new ExpandableIntIndexable(new Store(values.clone(), values.length), values.length);
  }

  /**
   * Create an expandable indexable from the given values.
   * @param values values, copied if not already expandable
   * @return expandable indexable with the values
   */
  @NotNull
  public static ExpandableIntIndexable from(@NotNull IntIndexable values)
  {
    if (values instanceof ExpandableIntIndexable) {
      return (ExpandableIntIndexable)values;
    }
    // The store keeps the array returned by toArray; an empty one gives EMPTY.
    final int[] array = values.toArray();
    return array.length == 0
            ? EMPTY
            : new ExpandableIntIndexable(new Store(array, array.length), array.length);
  }

  /**
   * Get an indexable with the given value appended.
   * This indexable is not changed.
   * @param value value to append
   * @return expanded indexable
   */
  @NotNull
  public ExpandableIntIndexable add(int value)
  {
    // Only the longest instance on the store may write in place, so an older, shorter instance
    // copies instead of overwriting a value a newer one reads.
    if (size == store.used  &&  size < store.values.length) {
      // nobody else has expanded the shared store behind our end
      store.values[size] = value;
      store.used = size + 1;
      return new ExpandableIntIndexable(store, size + 1);
    }
    // At least 8 slots, otherwise double the size; always larger than size, so values[size]
    // exists.
    final int[] values = new int[Math.max(8, 2 * size)];
    System.arraycopy(store.values, 0, values, 0, size);
    values[size] = value;
    return new ExpandableIntIndexable(new Store(values, size + 1), size + 1);
  }

  @Override
  public int get(int index)
  {
    // Checked against size, because values behind it may belong to longer instances on the same
    // store.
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
  public IntIndexable frozen()
  {
    // Instances never change their visible values, so each one is its own frozen version.
    return this;
  }
}
