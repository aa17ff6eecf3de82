package unnamed;

import java.util.Collection;
import java.util.Iterator;

/**
 * Adapters for predicates over iterators.
 */
public final class CollectionFilters {

	/**
	 * Perform filtering into a supplied collection.
	 * When the same objects appear twice, they will be added to the collection twice as well.
	 * @param <T> a type of items.
	 * @param <C> a collection type.
	 * @param target a collection to add elements to.
	 * @param iterator a generator of all items.
	 * @param predicate a filter to apply.
	 * @return the {@code target} filled with filtered items.
	 */
	public static <C extends Collection<? super T>, T>
	C filterInto(final C target, final Iterator<T> iterator,
				 final Predicate<? super T> predicate) {

		// Consumes the iterator. Items are added in iteration order, and duplicates that pass are
		// added each time.
		while(iterator.hasNext()) {
			final T obj = iterator.next();
			if(predicate.test(obj)) {
				// Whether duplicates survive depends on target: a Set ignores repeats.
				target.add(obj);
			}
		}
		return target;
	}
}
