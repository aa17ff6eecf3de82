package unnamed;

/**
 * Adapters for predicate function objects.
 */
public final class InstanceOfPredicates {

	/**
	 * Create a predicate that is {@code true} on objects which are instances of a given type.
	 * @param <T> a type of the objects to test.
	 * @param type a class the tested objects have to be instances of.
	 * @return a predicate that is true iff {@code type.isInstance(obj)}
	 */
	public static <T> Predicate<T> instanceOf(final Class<?> type) {
		// The raw predicate is returned under Predicate<T> via an unchecked conversion.
		return new InstanceOfPredicate(type);
	}
}
