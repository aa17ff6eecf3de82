package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Read-only list view of a part of a {@code double} array; changes of the array show in the view.
 */
class DoubleArrayView extends AbstractList<Double> {

	/**
	 * The array is shared, not copied; offset + size must stay within its length, because the
	 * constructor does not check it.
	 */
	final double[] arr;
	final int offset;
	final int size;

	/**
	 * @param arr    the array
	 * @param offset index of the first element of the view
	 * @param size   number of elements of the view
	 */
	DoubleArrayView(double[] arr, int offset, int size) {
		this.arr = arr;
		this.offset = offset;
		this.size = size;
	}

	@Override
	public Double get(int index) {
		// Checks against the view's size, not the array's, so an index outside the view throws
		// even when the array has room for it.
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size);
		}
		return arr[offset + index];
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Iterator<Double> iterator() {
		return new DoubleIterator(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ListIterator<Double> listIterator() {
		return new DoubleListIterator(this);
	}
}
