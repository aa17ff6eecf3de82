package unnamed;

/**
 * Fairly straightforward identity-based equivalence implementation.
 *
 * @see Equivalences#IDENTITY
 */
public class IdentityEquivalence implements Equality<Object>
{
	@Override
	public boolean isEquivalent(Object a, Object b)
	{
		// Reference comparison; equal but distinct objects are not equivalent.
		return a == b;
	}
}
