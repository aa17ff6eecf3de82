package unnamed;

import java.util.Iterator;

/**
 * Adapters for 'folds' over iterators.
 */
final class Folds {

	/**
	 * Combine all items into a single value.
	 *
	 * @param <V> a value (or reduction) type.
	 * @param <T> a type of items.
	 * @param iterator a generator of all items.
	 * @param base an initial value for the fold.
	 * @param combine a combining operation.
	 * @return the result of combination.
	 */
	public static <V, T> V fold(final Iterator<T> iterator, V base,
								final ItemReader<? extends V, V, ? super T> combine) {

		while(iterator.hasNext()) {
			final T obj = iterator.next();
			// Each result becomes the base for the next item. An empty iterator returns base
			// unchanged.
			base = combine.apply(base, obj);
		}
		return base;
	}
}
