package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the items of several iterables one after the other.
 *
 * @param <T> item type
 */
final class ConcatIterator<T> implements Iterator<T>
{
    /**
     * The parts are consumed in array order. next indexes the part after the current one.
     */
    private final Iterable<? extends T>[] parts;
    private int next;
    private Iterator<? extends T> current = Collections.emptyIterator();

    ConcatIterator(Iterable<? extends T>[] parts)
    {
        this.parts = parts;
    }

    @Override
    public boolean hasNext()
    {
        // Empty parts are skipped until one with items or the end is reached.
        while (!current.hasNext() && next < parts.length)
        {
            current = parts[next++].iterator();
        }
        return current.hasNext();
    }

    @Override
    public T next()
    {
        // Calling hasNext here also moves on to the next part that has items.
        if (!hasNext())
        {
            throw new NoSuchElementException();
        }
        return current.next();
    }
}
