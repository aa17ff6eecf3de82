package unnamed;

/**
 * An adapter for a {@code Predicate<T>} that works as
 * {@code Predicate<T> adapter = obj -> obj instanceof <type> }.
 */
final class InstanceOfPredicate implements Predicate {

	/** A type to compare Java objects against. */
	final Class type;

	InstanceOfPredicate(Class type) {
		this.type = type;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public boolean test(final Object object) {
		// Subclass instances match. A null object never matches.
		return type.isInstance(object);
	}
}
