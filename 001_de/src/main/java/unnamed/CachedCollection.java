/*
 * Wraps a collection so that lookups, iteration and array copies read an unmodifiable ArrayList
 * copy of the delegate. The copy is built on the first read and dropped whenever a write through
 * this wrapper reports a change. Writes, size and isEmpty go straight to the delegate under the
 * instance lock, and getSnapshot and invalidate take the same lock, so a snapshot is never built
 * from a half-finished write. Changes made to the delegate directly, rather than through the
 * wrapper, are not seen by snapshot-based reads until the next change here drops the cache.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A collection wrapper which serves read access from an unmodifiable snapshot of the delegate,
 * rebuilt after each change.
 */
public class CachedCollection<T> implements Collection<T> {
    private final Collection<T> delegate;
    /**
     * Null means stale; for example, after add("a") on [x] returns true, the next contains call
     * copies the delegate again and sees [x, a].
     */
    private Collection<T> snapshot;

    /**
     * Create a new collection, based on the specified delegate collection.
     */
    public CachedCollection(Collection<T> delegate) {
        this.delegate = delegate;
    }

    private synchronized Collection<T> getSnapshot() {
        if (snapshot == null) {
            snapshot = Collections.unmodifiableCollection(new ArrayList<T>(delegate));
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
        // Iteration runs over the snapshot, so removals through the iterator change the delegate
        // without disturbing the loop in progress.
        return new CachedCollectionIterator(this, getSnapshot().iterator());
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
        // Clearing an already empty delegate changes nothing, so the cached snapshot is kept.
        if (!delegate.isEmpty()) {
            delegate.clear();
            invalidate();
        }
    }
}
