package unnamed;

import de.torrino.generics.Copyable;

/**
 * An adapter for a {@code Converter<T, T>} that works as
 * {@code CopyFunction<T extends Copyable<T>, T> adapter = (T input) -> { return input.getCopy(); }}.
 *
 * @param <T> a type of the copied object.
 */
public class CopyFunction<T extends Copyable<T>> implements Converter<T, T> {

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public T apply(final T obj) {
		// A null obj throws NullPointerException. What the copy contains is decided by T.
		return obj.getCopy();
	}
}
