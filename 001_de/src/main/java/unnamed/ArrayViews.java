package unnamed;

import java.util.List;

/**
 * Views of arrays.
 */
public final class ArrayViews {

	private ArrayViews() {
	}

	/**
	 * Returns a read-only list of the first elements of an array; the array is not copied.
	 *
	 * @param items the array
	 * @param count number of elements
	 * @return the view
	 */
	public static <T> List<T> asList(T[] items, int count) {
		// count must be between 0 and items.length. The view always starts at index 0.
		return new ArrayView<T>(items, 0, count);
	}
}
