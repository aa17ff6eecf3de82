package de.torrino.generics;

/**
 * Listener which is informed about changes of an {@link ActiveList}.
 * @param <T> element type of the list
 */
public interface ActiveListListener<T> {
  /**
   * Called after an item was added to the list.
   * @param index index of the added item
   * @param item  added item
   */
  void itemAdded(int index, T item);

  /**
   * Called after an item was removed from the list.
   * @param index index which the removed item had
   * @param item  removed item
   */
  void itemRemoved(int index, T item);

  /**
   * Called after an item of the list was replaced by another one.
   * @param index   index of the replaced item
   * @param oldItem item which was replaced
   * @param newItem item which replaced it
   */
  void itemExchanged(int index, T oldItem, T newItem);
}
