package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Wraps an {@link Iterator} to implement the {@link Enumeration} interface.
 */
public class IteratorEnumeration<T> implements Enumeration<T>
{
	/**
	 * Only read through; Enumeration has no remove, so the iterator is never modified.
	 */
	private final Iterator<T> iterator;

	public IteratorEnumeration(Iterator<T> iterator)
	{
		this.iterator = iterator;
	}

	@Override
	public boolean hasMoreElements()
	{
		return iterator.hasNext();
	}

	@Override
	public T nextElement()
	{
		// Exhaustion is signalled by whatever the iterator's next throws.
		return iterator.next();
	}
}
