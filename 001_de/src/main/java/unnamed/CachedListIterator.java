/*
 * Walks a CachedList's snapshot and forwards remove to the list, which deletes the first delegate
 * element equal to the last one next returned. The copy being walked stays unchanged, and remove
 * before any next throws IllegalStateException.
 */
package unnamed;

import java.util.Iterator;

class CachedListIterator implements Iterator {
    final CachedList owner;
    final Iterator delegateIterator;
    private Object current;
    private boolean canRemove;

    CachedListIterator(CachedList owner, final Iterator it) {
        this.owner = owner;
        this.delegateIterator = it;
    }

    @Override
    public boolean hasNext() {
        return delegateIterator.hasNext();
    }

    @Override
    public Object next() {
        this.current = delegateIterator.next();
        canRemove = true;
        return this.current;
    }

    @Override
    public void remove() {
        if (canRemove) {
            owner.remove(this.current);
        } else {
            throw new IllegalStateException("Cannot delete w/o iterating!");
        }
    }
}
