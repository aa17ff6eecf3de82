package de.torrino.generics;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.function.Predicate;

/**
 * A loop of values, a closed chain where the value after the last value is the first value.
 * @param <T> value type
 * @see BasicLoop
 */
public class Loop<T>
        extends BasicLoop<Loop.Item<T>>
{
  /**
   * Loop item holding a value.
   * @param <T> value type
   */
  public static class Item<T>
          extends BasicLoop.Item<Item<T>>
  {
    private final T value;

    /**
     * The loop and neighbours go on to BasicLoop.Item. The value is final and stays the same for
     * the item's whole life.
     */
    protected Item(@NotNull BasicLoop<Item<T>> loop, @Nullable Item<T> prev, @Nullable Item<T> next, T value)
    {
      super(loop, prev, next);
      this.value = value;
    }

    /**
     * Get the value of this item.
     * @return value
     */
    public T getValue()
    {
      return value;
    }

    @Override
    public String toString()
    {
      // String.valueOf prints a null value as "null" instead of throwing.
      return String.valueOf(value);
    }
  }

  /**
   * Add a value at the end of this loop, i.e. before the first item.
   * @param value value to add
   * @return item holding the value
   */
  @NotNull
  public Item<T> add(T value)
  {
    // The factory gets the loop and the neighbours chosen by BasicLoop.add. The lambda captures
    // the value.
    return add((loop, prev, next) -> new Item<>(loop, prev, next, value));
  }

  /**
   * Make the first item whose value matches a predicate the first item of this loop.
   * The order of the values in the loop does not change.
   * @param predicate value predicate
   */
  public void rotateForwardUntilValue(@NotNull Predicate<? super T> predicate)
  {
    // Only the start of the loop moves. If no value matches, the loop stays as it was.
    final Item<T> item = findFirst(i -> predicate.test(i.getValue()));
    if (item != null) {
      first = item;
    }
  }

  /**
   * Get a view of the values in this loop, starting with the value of the first item.
   * @return value view
   */
  @NotNull
  public Countable<T> values()
  {
    return view(Item::getValue);
  }
}
