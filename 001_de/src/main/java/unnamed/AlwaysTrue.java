/*
 * Predicate that answers true for every argument, including null.
 */
package unnamed;

final class AlwaysTrue implements Predicate<Object>
{
	@Override
	public boolean test(Object param)
	{
		return true;
	}
}
