package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List which informs {@link ActiveListListener}s about each change.
 * <p>
 * All changes, including those through iterators, run through
 * {@link #add(int, Object)}, {@link #set(int, Object)} and {@link #remove(int)},
 * which call the listeners after the wrapped list has changed.
 * @param <T> element type
 */
public final class ActiveList<T> extends AbstractList<T> {
  @NotNull
  private final List<T> list;
  @NotNull
  private final List<ActiveListListener<? super T>> listeners = new CopyOnWriteArrayList<>();

  private ActiveList(@NotNull List<T> list) {
    this.list = list;
  }

  /**
   * Wrap a list. The wrapped list must not be changed directly afterwards,
   * otherwise listeners miss these changes.
   * @param list list to wrap
   * @param <E> element type
   * @return active list which changes the wrapped list
   */
  @NotNull
  public static <E> ActiveList<E> wrap(@NotNull List<E> list) {
    return new ActiveList<>(list);
  }

  /**
   * Add a listener which is informed about changes.
   * @param listener listener to add
   */
  public void addActiveListListener(@NotNull ActiveListListener<? super T> listener) {
    listeners.add(listener);
  }

  @Override
  public T get(int index) {
    return list.get(index);
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public void add(int index, T element) {
    list.add(index, element);
    // Raising modCount makes open iterators fail fast after adds and removes.
    ++modCount;
    for (ActiveListListener<? super T> listener : listeners) {
      listener.itemAdded(index, element);
    }
  }

  @Override
  public T set(int index, T element) {
    // A set is not a structural change, so modCount stays and open iterators go on.
    final T old = list.set(index, element);
    for (ActiveListListener<? super T> listener : listeners) {
      listener.itemExchanged(index, old, element);
    }
    return old;
  }

  @Override
  public T remove(int index) {
    final T old = list.remove(index);
    ++modCount;
    for (ActiveListListener<? super T> listener : listeners) {
      // Listeners get the index the element had before removal, with the removed element.
      listener.itemRemoved(index, old);
    }
    return old;
  }
}
