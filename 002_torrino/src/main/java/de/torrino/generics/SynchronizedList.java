/*
 * Wraps a list so that each single read or write runs in a synchronized method, which makes the
 * wrapper object itself the lock. Each overridden method forwards straight to the wrapped list and
 * returns its result unchanged. Of the overridden methods, only iterator and listIterator(int)
 * take no lock; they hand out the wrapped list's own iterators, so a traversal is guarded only by
 * a caller's synchronized block on this wrapper.
 */
package de.torrino.generics;

import de.torrino.annotation.NotNull;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List wrapper whose single accesses are synchronized on the wrapper.
 * <p>
 * As with {@link java.util.Collections#synchronizedList(List)}, iterating
 * needs a {@code synchronized} block on this list by the caller.
 * Unlike the lists returned there, this class can be checked with {@code instanceof}.
 * @param <T> element type
 */
public class SynchronizedList<T> extends AbstractList<T> {
  /**
   * The synchronized methods lock this wrapper, not this list, so any code that reaches the list
   * directly bypasses the lock.
   */
  @NotNull
  private final List<T> list;

  /**
   * Constructor.
   * @param list wrapped list, which must not be used directly afterwards
   */
  public SynchronizedList(@NotNull List<T> list) {
    this.list = list;
  }

  @Override
  public synchronized T get(int index) {
    return list.get(index);
  }

  @Override
  public synchronized int size() {
    return list.size();
  }

  @Override
  public synchronized boolean isEmpty() {
    return list.isEmpty();
  }

  @Override
  public synchronized boolean contains(Object o) {
    return list.contains(o);
  }

  @Override
  public synchronized int indexOf(Object o) {
    return list.indexOf(o);
  }

  @Override
  public synchronized T set(int index, T element) {
    return list.set(index, element);
  }

  @Override
  public synchronized boolean add(T element) {
    return list.add(element);
  }

  @Override
  public synchronized void add(int index, T element) {
    list.add(index, element);
  }

  @Override
  public synchronized T remove(int index) {
    return list.remove(index);
  }

  @Override
  public synchronized boolean remove(Object o) {
    return list.remove(o);
  }

  @Override
  public synchronized void clear() {
    list.clear();
  }

  @Override
  public synchronized int lastIndexOf(Object o) {
    return list.lastIndexOf(o);
  }

  @Override
  public synchronized boolean containsAll(Collection<?> c) {
    return list.containsAll(c);
  }

  @Override
  public synchronized boolean addAll(Collection<? extends T> c) {
    return list.addAll(c);
  }

  @Override
  public synchronized boolean addAll(int index, Collection<? extends T> c) {
    return list.addAll(index, c);
  }

  @Override
  public synchronized boolean removeAll(Collection<?> c) {
    return list.removeAll(c);
  }

  @Override
  public synchronized boolean retainAll(Collection<?> c) {
    return list.retainAll(c);
  }

  @Override
  public synchronized Object[] toArray() {
    return list.toArray();
  }

  @Override
  public synchronized <E> E[] toArray(E[] a) {
    return list.toArray(a);
  }

  @Override
  public synchronized boolean equals(Object o) {
    // Delegating gives list equality by elements in order, so the wrapper equals any list with the
    // same elements; a caller that synchronizes on this wrapper also keeps it stable during the
    // comparison.
    return o == this || list.equals(o);
  }

  @Override
  public synchronized int hashCode() {
    return list.hashCode();
  }

  @Override
  public synchronized String toString() {
    return list.toString();
  }

  @NotNull
  @Override
  public Iterator<T> iterator() {
    // The iterator reads the wrapped list with no lock, so each hasNext and next call runs
    // unguarded unless the caller holds this wrapper's lock for the whole loop.
    return list.iterator();
  }

  @NotNull
  @Override
  public ListIterator<T> listIterator(int index) {
    // AbstractList's no-argument listIterator() calls listIterator(0), so it also yields this
    // unlocked iterator of the wrapped list.
    return list.listIterator(index);
  }
}
