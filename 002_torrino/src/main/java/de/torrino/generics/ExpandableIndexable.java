package de.torrino.generics;

import de.torrino.annotation.NotNull;

/**
 * Immutable indexable which can be expanded.
 * <p>
 * Expanding never changes an existing instance: {@link #add(Object)} returns
 * the expanded indexable, so its result has to be stored. Instances share
 * their storage as long as only the newest one is expanded, so a sequence
 * of {@code x = x.add(v)} takes amortized constant time per element.
 * @param <T> element type
 */
public final class ExpandableIndexable<T>
        extends Indexable.Base<T>
{
  /** Storage shared by the instances created from each other. */
  private static final class Store
  {
    @NotNull
    final Object[] elements;
    /** Number of elements used by the largest instance sharing this store. */
    int used;

    Store(@NotNull Object[] elements, int used)
    {
      this.elements = elements;
      this.used = used;
    }
  }

  /**
   * One empty instance serves every element type: it holds no elements and its store has length
   * zero, so add always copies and nothing is written into it.
   */
  private static final ExpandableIndexable<?> EMPTY = new ExpandableIndexable<>(new Store(new Object[0], 0), 0);

  @NotNull
  private final Store store;
  private final int size;

  private ExpandableIndexable(@NotNull Store store, int size)
  {
    this.store = store;
    this.size = size;
  }

  /**
   * Get the empty expandable indexable.
   * @param <E> element type
   * @return empty indexable
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public static <E> ExpandableIndexable<E> empty()
  {
    // The cast holds because EMPTY has no element of any type.
    return (ExpandableIndexable<E>)EMPTY;
  }

  /**
   * Create an expandable indexable from the given elements.
   * @param elements elements, copied
   * @param <E> element type
   * @return expandable indexable with the elements
   */
  @NotNull
  @SafeVarargs
  public static <E> ExpandableIndexable<E> fromArray(@NotNull E... elements)
  {
    // Cloned so that only the store holds the array; empty input gives the shared empty instance.
    return elements.length == 0
            ? empty()
            : new ExpandableIndexable<>(new Store(elements.clone(), elements.length), elements.length);
  }

  /**
   * Create an expandable indexable from the given elements.
   * @param elements elements, copied if not already expandable
   * @param <E> element type
   * @return expandable indexable with the elements
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public static <E> ExpandableIndexable<E> fromIndexable(@NotNull Indexable<? extends E> elements)
  {
    if (elements instanceof ExpandableIndexable) {
      // Instances never change, so an expandable one is reused instead of copied.
      return (ExpandableIndexable<E>)elements;
    }
    final int size = elements.size();
    if (size == 0) {
      return empty();
    }
    final Object[] array = new Object[size];
    for (int i = 0;  i < size;  ++i) {
      array[i] = elements.get(i);
    }
    return new ExpandableIndexable<>(new Store(array, size), size);
  }

  /**
   * Get an indexable with the given element appended.
   * This indexable is not changed.
   * @param element element to append
   * @return expanded indexable
   */
  @NotNull
  public ExpandableIndexable<T> add(T element)
  {
    // Only the longest instance on the store may write in place; otherwise a shorter one would
    // overwrite an element that a longer one still reads.
    if (size == store.used  &&  size < store.elements.length) {
      // nobody else has expanded the shared store behind our end
      store.elements[size] = element;
      store.used = size + 1;
      return new ExpandableIndexable<>(store, size + 1);
    }
    // At least 8 slots, otherwise double the size; always larger than size, so elements[size]
    // exists.
    final Object[] elements = new Object[Math.max(8, 2 * size)];
    System.arraycopy(store.elements, 0, elements, 0, size);
    elements[size] = element;
    return new ExpandableIndexable<>(new Store(elements, size + 1), size + 1);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get(int index)
  {
    // Checked against size, because elements behind it may belong to longer instances on the same
    // store.
    if (index < 0  ||  index >= size) {
      throw new IndexOutOfBoundsException("No such element: " + index);
    }
    // Slots below size only hold elements passed in as T, so the unchecked cast holds.
    return (T)store.elements[index];
  }

  @Override
  public int size()
  {
    return size;
  }

  @NotNull
  @Override
  public Indexable<T> frozen()
  {
    return this;
  }
}
