package de.torrino.generics;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A loop, a closed doubly linked chain of items: the next item of the last item is the first item.
 * <p>
 * Items are created by an {@link ItemCreator}, which gets the neighbors the new item will have,
 * and are linked into the loop afterwards. A removed item keeps its former neighbors,
 * so iterating code may still step from it, but it no longer belongs to a loop.
 * @param <I> item type
 */
public class BasicLoop<I extends BasicLoop.Item<I>>
        implements Countable<I>
{
  /**
   * Creator of a new loop item.
   * @param <I> item type
   */
  @FunctionalInterface
  public interface ItemCreator<I extends Item<I>>
  {
    /**
     * Create an item.
     * @param loop loop to which the item will belong
     * @param prev item which will precede the new item, {@code null} if the loop is empty
     * @param next item which will follow the new item, {@code null} if the loop is empty
     * @return new item
     */
    @NotNull
    I create(@NotNull BasicLoop<I> loop, @Nullable I prev, @Nullable I next);
  }

  /**
   * An item of a loop.
   * @param <I> item type, the type of the extending class
   */
  public static class Item<I extends Item<I>>
  {
    /**
     * Cleared by remove and clear. A null loop makes insert and remove throw, while prev and next
     * keep their last values.
     */
    @Nullable
    BasicLoop<I> loop;
    I prev;
    I next;

    /**
     * Constructor.
     * @param loop loop to which this item will belong
     * @param prev item which will precede this item, {@code null} if the loop is empty
     * @param next item which will follow this item, {@code null} if the loop is empty
     */
    protected Item(@NotNull BasicLoop<I> loop, @Nullable I prev, @Nullable I next)
    {
      this.loop = loop;
      this.prev = prev;
      this.next = next;
    }

    @SuppressWarnings("unchecked")
    private I self()
    {
      // Assumes each subclass passes its own type as I.
      return (I)this;
    }

    /**
     * Get the loop of this item.
     * @return loop, or {@code null} if this item was removed
     */
    @Nullable
    public BasicLoop<I> getLoop()
    {
      return loop;
    }

    /**
     * Get the next item.
     * @return next item, the first item if this is the last one
     */
    public I getNext()
    {
      return next;
    }

    /**
     * Get the previous item.
     * @return previous item, the last item if this is the first one
     */
    public I getPrevious()
    {
      return prev;
    }

    /**
     * Get the item which is a number of steps away.
     * @param steps number of steps forward, negative for steps backward
     * @return item reached
     */
    public I advanced(int steps)
    {
      // Walks one link per step without reducing by the size, so in a loop of 3 items advanced(4)
      // reaches the same item as advanced(1). The cost grows with the step count.
      I item = self();
      for ( ;  steps > 0;  --steps) {
        item = item.next;
      }
      for ( ;  steps < 0;  ++steps) {
        item = item.prev;
      }
      return item;
    }

    /**
     * Find the first item matching a predicate, going forward once around the loop,
     * starting with this item.
     * @param predicate predicate
     * @return first matching item, or {@code null} if no item matches
     */
    @Nullable
    public I findNext(@NotNull Predicate<? super I> predicate)
    {
      I item = self();
      // A do-while, so the start item is tested too, even when it is the only item. The walk ends
      // when it comes back to this item.
      do {
        if (predicate.test(item)) {
          return item;
        }
        item = item.next;
      } while (item != this);
      return null;
    }

    /**
     * Find the first item matching a predicate, going backward once around the loop,
     * starting with this item.
     * @param predicate predicate
     * @return first matching item, or {@code null} if no item matches
     */
    @Nullable
    public I findPrevious(@NotNull Predicate<? super I> predicate)
    {
      I item = self();
      do {
        if (predicate.test(item)) {
          return item;
        }
        item = item.prev;
      } while (item != this);
      return null;
    }

    /**
     * Insert a new item before this one.
     * @param creator creator of the new item
     * @return the new item
     */
    @NotNull
    public I insertBefore(@NotNull ItemCreator<I> creator)
    {
      // prev is never null here, because an item in a loop always has neighbors. In a single-item
      // loop both neighbors are the item itself.
      return getLoopChecked().link(creator, prev, self());
    }

    /**
     * Insert a new item after this one.
     * @param creator creator of the new item
     * @return the new item
     */
    @NotNull
    public I insertAfter(@NotNull ItemCreator<I> creator)
    {
      return getLoopChecked().link(creator, self(), next);
    }

    /**
     * Remove this item from its loop.
     * Its neighbors stay accessible.
     */
    public void remove()
    {
      getLoopChecked().unlink(self());
      // Cleared after unlinking, so a second remove or insert on this item throws instead of
      // lowering the size again.
      loop = null;
    }

    @NotNull
    private BasicLoop<I> getLoopChecked()
    {
      if (loop == null) {
        throw new IllegalStateException("Item was removed from its loop!");
      }
      return loop;
    }
  }

  /** First item, {@code null} if this loop is empty. */
  @Nullable
  I first;
  /**
   * Kept in step by link and unlink. Iteration counts on it instead of watching for the first
   * item.
   */
  private int size;

  @NotNull
  private I link(@NotNull ItemCreator<I> creator, @Nullable I prev, @Nullable I next)
  {
    // The creator already sets the new item's own links, so only the neighbors are updated here.
    // prev and next are either both null (empty loop) or both set.
    final I item = creator.create(this, prev, next);
    if (prev == null) {
      // The single item links to itself and becomes first.
      item.prev = item.next = first = item;
    }
    else {
      prev.next = item;
      // first is not touched, so inserting before the first item puts the new item at the end of
      // iteration order.
      next.prev = item;
    }
    ++size;
    return item;
  }

  private void unlink(@NotNull I item)
  {
    // When the last item goes, its links are left pointing at itself.
    if (--size == 0) {
      first = null;
    }
    else {
      item.prev.next = item.next;
      item.next.prev = item.prev;
      // Keeps first on a linked item by moving it to the next one.
      if (first == item) {
        first = item.next;
      }
    }
  }

  /**
   * Add a new item at the end of this loop, i.e. before the first item.
   * @param creator creator of the new item
   * @return the new item
   */
  @NotNull
  public I add(@NotNull ItemCreator<I> creator)
  {
    // Linking between the last item and first makes the new item the last one.
    return first == null
            ? link(creator, null, null)
            : link(creator, first.prev, first);
  }

  /**
   * Get the first item.
   * @return first item
   * @throws NoSuchElementException if this loop is empty
   */
  @NotNull
  public I getFirstItem()
  {
    if (first == null) {
      throw new NoSuchElementException("Loop is empty!");
    }
    return first;
  }

  /**
   * Get the last item.
   * @return last item
   * @throws NoSuchElementException if this loop is empty
   */
  @NotNull
  public I getLastItem()
  {
    return getFirstItem().prev;
  }

  /**
   * Get the last item.
   * @return last item, or {@code null} if this loop is empty
   */
  @Nullable
  public I getLastItemOrNull()
  {
    return first == null ? null : first.prev;
  }

  /**
   * Get the last item.
   * @return last item
   * @throws NoSuchElementException if this loop is empty
   */
  @NotNull
  public I last()
  {
    return getLastItem();
  }

  /**
   * Find the first item matching a predicate.
   * @param predicate predicate
   * @return first matching item, or {@code null} if no item matches
   */
  @Nullable
  public I findFirst(@NotNull Predicate<? super I> predicate)
  {
    return first == null ? null : first.findNext(predicate);
  }

  /**
   * Remove each item which is equal to its previous item, also comparing the first item to the last one.
   * At least one item stays in the loop.
   */
  public void removeSuccessiveDuplicates()
  {
    if (first == null) {
      return;
    }
    I item = first.next;
    // each item is compared once with its predecessor, the first one last
    for (int remaining = size;  remaining > 0  &&  size > 1;  --remaining) {
      // Taken before a possible removal. A removed item keeps its links, so this is the same item
      // either way.
      final I next = item.next;
      // Relies on the item's equals. With identity equality only a single-item loop would match,
      // which the size check excludes.
      if (item.equals(item.prev)) {
        item.remove();
      }
      item = next;
    }
  }

  /**
   * Remove all items.
   */
  public void clear()
  {
    // Only marks the items as removed, and their links are kept. The iteration uses size, so size
    // is reset only afterwards.
    for (I item : this) {
      item.loop = null;
    }
    first = null;
    size = 0;
  }

  /**
   * Get a view of this loop where each item is mapped.
   * @param mapper item mapper
   * @param <T> element type of the view
   * @return countable view
   */
  @NotNull
  public <T> Countable<T> view(@NotNull Function<? super I, ? extends T> mapper)
  {
    return Types.view(this, mapper);
  }

  @Override
  public int size()
  {
    return size;
  }

  /**
   * Get an iterator over the items, starting with the first item.
   * The loop must not change while the iterator is used.
   * @return iterator
   */
  @NotNull
  @Override
  public Iterator<I> iterator()
  {
    return new Iterator<I>()
    {
      // first and size are captured when the iterator is created. Counting down stops after size
      // items, so no comparison with first is needed.
      private I item = first;
      private int remaining = size;

      @Override
      public boolean hasNext()
      {
        return remaining > 0;
      }

      @Override
      public I next()
      {
        if (remaining <= 0) {
          throw new NoSuchElementException();
        }
        final I result = item;
        item = item.next;
        --remaining;
        return result;
      }
    };
  }
}
