package de.torrino.autocad;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The iterator of an {@link EmptyVersionList}: it has no elements.
 */
class EmptyVersionIterator<T> implements Iterator<T> {
    /**
     * The list is ignored; every instance is empty and next() always throws.
     */
    EmptyVersionIterator(EmptyVersionList<T> list) {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public T next() {
        throw new NoSuchElementException();
    }
}
