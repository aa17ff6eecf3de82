package unnamed;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Adapters for 'maps' over iterators.
 */
final class CollectionTransforms {

	/**
	 * Add the transformed items to a supplied collection.
	 * When the {@code target} is a {@code Set}, the resulting set may be smaller
	 * if some elements got equal after the {@code transform}. If the {@code target}
	 * is a {@code List}, the list size will grow by the number of input objects.
	 *
	 * @param <T> a type of result items.
	 * @param <C> a collection type.
	 * @param <S> a type of input items.
	 * @param target a collection to add elements to.
	 * @param iterator a generator of all items.
	 * @param transform a conversion function.
	 * @return the {@code target} filled with substituted items.
	 */
	public static <C extends Collection<? super T>, T, S>
	C transformInto(final C target, final Iterator<S> iterator,
			final Converter<T, ? super S> transform) {

		// Exhausts the iterator. Every item, null included, is passed to transform.
		while(iterator.hasNext()) {
			final S obj = iterator.next();
			// A null result is added too, so target must accept nulls if transform can return
			// them.
			target.add(transform.apply(obj));
		}
		return target;
	}

	/**
	 * Add the transformed items to a supplied collection.
	 * When the {@code target} is a {@code Set}, the resulting set may be smaller
	 * if some elements got equal after the {@code transform}. If the {@code target}
	 * is a {@code List}, the list size will grow by the number of input objects.
	 *
	 * @param <T> a type of result items.
	 * @param <C> a collection type.
	 * @param <S> a type of input items.
	 * @param target a collection to add elements to.
	 * @param enumeration a generator of all items.
	 * @param transform a conversion function.
	 * @return the {@code target} filled with substituted items.
	 */
	public static <C extends Collection<? super T>, T, S>
	C transformInto(final C target, final Enumeration<S> enumeration,
					final Converter<T, ? super S> transform) {

		// Same as the Iterator variant, but for an Enumeration source.
		while(enumeration.hasMoreElements()) {
			final S obj = enumeration.nextElement();
			target.add(transform.apply(obj));
		}
		return target;
	}


	/**
	 * Add the transformed items to a supplied collection, skipping one result value.
	 * When the {@code target} is a {@code Set}, the resulting set may be smaller
	 * if some elements got equal after the {@code transform}.
	 *
	 * @param <T> a type of result items.
	 * @param <C> a collection type.
	 * @param <S> a type of input items.
	 * @param target a collection to add elements to.
	 * @param iterator a generator of all items.
	 * @param exclude an object to exclude from results (by identity).
	 * @param transform a conversion function.
	 * @return the {@code target} filled with substituted items.
	 */
	public static <C extends Collection<? super T>, T, S>
	C transformIntoExcluding(final C target, final Iterator<S> iterator,
			final Converter<T, ? super S> transform, final T exclude) {

		while(iterator.hasNext()) {
			final S obj = iterator.next();
			// transform runs for every item, even when its result is then excluded.
			final T value = transform.apply(obj);
			// The comparison is by reference, not equals. An equal but distinct object is still
			// added, and every result identical to exclude is skipped.
			if(exclude != value) {
				target.add(value);
			}
		}
		return target;
	}
}
