/*
 * Wraps a list so that reads by index, searches, iteration and array copies use an unmodifiable
 * ArrayList copy of the delegate. The copy is built on the first read and dropped after any change
 * made through the wrapper. Writers, size and isEmpty work on the delegate under the instance
 * lock, which getSnapshot and invalidate also take, so no snapshot is built from a half-finished
 * write. A read returns data as of the snapshot it obtained, even if a write follows at once.
 * Edits made straight to the delegate are not seen by snapshot reads until the next write here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This list implementation caches the wrapped list and returns immutable snapshots as content until the list is changed.
 */
public class CachedList<T> implements List<T> {
    private final List<T> delegate;
    /**
     * Null means stale; after set(0, "b") on [a], the next get(0) copies the delegate again and
     * returns b.
     */
    private List<T> snapshot;

    /**
     * Create a new list wrapping the delegate.
     */
    public CachedList(List<T> delegate) {
        this.delegate = delegate;
    }

    private synchronized List<T> getSnapshot() {
        if (snapshot == null) {
            snapshot = Collections.unmodifiableList(new ArrayList<T>(delegate));
        }
        return snapshot;
    }

    private synchronized void invalidate() {
        snapshot = null;
    }

    @Override
    public synchronized int size() {
        return delegate.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return getSnapshot().contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return new CachedListIterator(this, getSnapshot().iterator());
    }

    @Override
    public ListIterator<T> listIterator() {
        // The snapshot's list iterator is unmodifiable, so its remove, set and add throw
        // UnsupportedOperationException; only iterator() supports remove.
        return getSnapshot().listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return getSnapshot().listIterator(index);
    }

    @Override
    public Object[] toArray() {
        return getSnapshot().toArray();
    }

    @Override
    public <U> U[] toArray(U[] a) {
        return getSnapshot().toArray(a);
    }

    @Override
    public synchronized boolean add(T t) {
        final boolean modified = delegate.add(t);
        if (modified) {
            invalidate();
        }
        return modified;
    }

    @Override
    public synchronized boolean remove(Object o) {
        final boolean modified = delegate.remove(o);
        if (modified) {
            invalidate();
        }
        return modified;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return getSnapshot().containsAll(c);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends T> c) {
        final boolean modified = delegate.addAll(c);
        if (modified) {
            invalidate();
        }
        return modified;
    }

    @Override
    public synchronized boolean removeAll(Collection<?> c) {
        final boolean modified = delegate.removeAll(c);
        if (modified) {
            invalidate();
        }
        return modified;
    }

    @Override
    public synchronized boolean retainAll(Collection<?> c) {
        final boolean modified = delegate.retainAll(c);
        if (modified) {
            invalidate();
        }
        return modified;
    }

    @Override
    public synchronized void clear() {
        if (!delegate.isEmpty()) {
            delegate.clear();
            invalidate();
        }
    }

    @Override
    public synchronized boolean addAll(int index, Collection<? extends T> c) {
        // The index-based writers drop the snapshot unconditionally and before the change. The
        // held lock keeps readers from rebuilding in between, and if the delegate throws for a bad
        // index the only cost is one extra copy later.
        invalidate();
        return delegate.addAll(index, c);
    }

    @Override
    public T get(int index) {
        return getSnapshot().get(index);
    }

    @Override
    public synchronized T set(int index, T element) {
        invalidate();
        return delegate.set(index, element);
    }

    /**
     * Like the other writers these two are synchronized.
     */
    @Override
    public synchronized void add(int index, T element) {
        invalidate();
        delegate.add(index, element);
    }

    @Override
    public synchronized T remove(int index) {
        invalidate();
        return delegate.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return getSnapshot().indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return getSnapshot().lastIndexOf(o);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        // Sublists are refused outright rather than served from a snapshot or from the delegate.
        throw new UnsupportedOperationException("No sublisting for synchronized list.");
    }

    /**
     * Wrap an existing list with the cached list decorator.
     */
    public static <U> CachedList<U> wrap(List<U> original) {
        // Equivalent to the constructor; the returned list uses the given list as its delegate.
        return new CachedList<U>(original);
    }
}
