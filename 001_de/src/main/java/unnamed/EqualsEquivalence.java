package unnamed;

/**
 * Standard equivalence using the {@link Object#equals} method.
 * <p>
 * This is {@linkplain Equivalences#EQUALS the standard implementation}
 * for {@link Equality} interface, for use in {@link java.util.Map}'s etc.
 */
public class EqualsEquivalence implements Equality<Object>
{
	public EqualsEquivalence()
	{
	}

	@Override
	public boolean test(Object a, Object b)
	{
		// Null matches only null; otherwise a's equals decides, so an asymmetric equals carries
		// over.
		return a == null ? b == null : a.equals(b);
	}
}
