/*
 * Iterates a CachedCollection's snapshot while sending remove back to the owning collection. next
 * records the returned element, and remove deletes one equal element from the owner's delegate.
 * That drops the owner's snapshot but not the copy this iterator walks; remove before any next
 * throws IllegalStateException.
 */
package unnamed;

import java.util.Iterator;

class CachedCollectionIterator implements Iterator {
    final CachedCollection owner;
    final Iterator delegateIterator;
    private Object current;
    private boolean canRemove;

    CachedCollectionIterator(CachedCollection owner, final Iterator it) {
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
