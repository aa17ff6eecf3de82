package unnamed;

import java.util.Iterator;

/**
 * This class provides the functionality of an iterator
 * whose actual value objects happen to be of a different type
 * than the must-be objects.
 * <p>
 * This can be used e.g. for {@link Integer} versus {@link int} values etc.
 */
public class TransformingIterator<T, S> implements Iterator<T>
{
	private final Iterator<S> source;
	private final Converter<? extends T, ? super S> transform;

	public TransformingIterator(Iterator<S> source, Converter<? extends T, ? super S> transform)
	{
		this.source = source;
		this.transform = transform;
	}

	@Override
	public boolean hasNext()
	{
		return source.hasNext();
	}

	@Override
	public T next()
	{
		// Conversion runs lazily, once per next call; results are not cached.
		return transform.apply(source.next());
	}

	@Override
	public void remove()
	{
		// Removes the source element last returned, so this works only if the source iterator
		// supports remove.
		source.remove();
	}
}
