package unnamed;

/**
 * Fairly straightforward identity-based equivalence implementation.
 *
 * @see Equivalences#IDENTITY
 */
public class IdentityEquivalence implements Equality<Object>
{
	@Override
	public boolean test(Object a, Object b)
	{
		// Reference comparison; equal but distinct objects are not equivalent.
		return a == b;
	}
}
