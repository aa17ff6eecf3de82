package unnamed;

/**
 * Wraps a value together with a precomputed hash and a custom equivalence.
 */
public class EquivalentValue<T>
{
	private final T value;
	private final int hash;
	private final Equality<? super T> equivalence;

	public EquivalentValue(T value, int hash, Equality<? super T> equivalence)
	{
		this.value = value;
		this.hash = hash;
		// A null equivalence falls back to equals-based comparison, so equals never has to check
		// for null.
		if (equivalence == null) {
			//noinspection unchecked
			this.equivalence = Equivalences.EQUALS; // because X is a subclass of Object
		}
		else {
			this.equivalence = equivalence;
		}
	}

	public EquivalentValue(T value, Equality<? super T> equivalence)
	{
		// The value must be non-null here because its hashCode is taken.
		this(value, value.hashCode(), equivalence);
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}

		@SuppressWarnings("unchecked")
		EquivalentValue<T> that = (EquivalentValue<T>) other;

		// The hash is compared first; equivalent values must share a hash, or they compare
		// unequal.
		if (hash != that.hash) {
			return false;
		}
		//noinspection SimplifiableIfStatement
		if (!equivalence.test(value, that.value)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		return hash;
	}
}
