package unnamed;

/**
 * Equivalence that swaps its arguments before delegating
 * to another equivalence.
 */
public class InvertedEquivalence<T> implements Equality<T>
{
	private final Equality<T> delegate;

	public InvertedEquivalence(Equality<T> delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public boolean test(T a, T b)
	{
		// Differs from the delegate only if the delegate is not symmetric.
		return delegate.test(b, a);
	}
}
