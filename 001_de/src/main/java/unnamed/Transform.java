package unnamed;

import java.util.Iterator;

/**
 * Ordered pair of two values of the same type, "input" and "output".
 * <p>
 * Iterating over will return first "input", and then "output".
 */
public class Transform<T> extends SortPair<T, T> implements Iterable<T>
{
	public Transform(T in, T out)
	{
		super(in, out);
	}

	@Override
	public Iterator<T> iterator()
	{
		// Each call returns a fresh iterator yielding first and then second, that is, input before
		// output.
		return new PairIterator(this);
	}

	public static <U> Transform<U> pairOf(U in, U out)
	{
		return new Transform<U>(in, out);
	}
}
