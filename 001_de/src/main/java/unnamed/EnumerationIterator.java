package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Wraps an {@link Enumeration} to be used as {@link Iterator}.
 * <b>Not</b> providing remove functionality.
 */
public class EnumerationIterator<T> implements Iterator<T>
{
	private final Enumeration<T> enumeration;

	public EnumerationIterator(Enumeration<T> enumeration)
	{
		this.enumeration = enumeration;
	}

	@Override
	public boolean hasNext()
	{
		return enumeration.hasMoreElements();
	}

	@Override
	public T next()
	{
		// When the enumeration is exhausted, its nextElement exception passes straight through.
		return enumeration.nextElement();
	}

	@Override
	public void remove()
	{
		// Enumeration offers no removal, so there is nothing to delegate to.
		throw new UnsupportedOperationException("No remove for wrapped enumeration!");
	}
}
