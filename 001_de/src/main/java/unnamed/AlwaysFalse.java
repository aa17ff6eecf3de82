/*
 * Predicate that answers false for every argument, including null.
 */
package unnamed;

final class AlwaysFalse implements Predicate<Object>
{
	@Override
	public boolean test(Object param)
	{
		return false;
	}
}
