package unnamed;

/**
 * Provider and container class for some useful equivalence classes.
 * The most common use is the {@linkplain #EQUALS standard equivalence}
 * used for {@link java.util.Map}'s.
 */
public final class Equivalences
{
	/**
	 * Stateless instances, shared instead of creating new ones.
	 */
	public static final Equality<Object> EQUALS = new EqualsEquivalence();

	/**
	 * Arguments are swapped, so this calls b.equals(a) instead of a.equals(b).
	 */
	public static final Equality<Object> INVERTED = new InvertedEquivalence<Object>(EQUALS);

	public static final Equality<Object> IDENTITY = new IdentityEquivalence();

}
