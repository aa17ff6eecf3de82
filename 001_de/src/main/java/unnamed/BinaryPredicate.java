package unnamed;

/**
 * Predicate combining two objects.
 */
public interface BinaryPredicate<T1, T2>
{
	/**
	 * Tests a pair of values; the order of the arguments may matter.
	 */
	boolean test(T1 t1, T2 t2);
}
