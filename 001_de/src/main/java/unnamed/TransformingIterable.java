package unnamed;

import java.util.Iterator;

/**
 * Iterable converting the elements of a source iterable on the fly.
 */
public class TransformingIterable<T, S> implements Iterable<T>
{
	private final Iterable<S> source;
	private final Converter<? extends T, ? super S> transform;

	public TransformingIterable(Iterable<S> source, Converter<? extends T, ? super S> transform)
	{
		this.source = source;
		this.transform = transform;
	}

	@Override
	public Iterator<T> iterator()
	{
		// Each call wraps a fresh source iterator, so the iterable can be traversed repeatedly,
		// converting again on every pass.
		return new TransformingIterator<T, S>(source.iterator(), transform);
	}
}
