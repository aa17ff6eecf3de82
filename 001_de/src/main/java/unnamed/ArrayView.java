package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Read-only list view of a part of an array; changes of the array show in the view.
 *
 * @param <T> element type
 */
class ArrayView<T> extends AbstractList<T> {

	/**
	 * Elements are held as Object[] and cast back to T on each read.
	 */
	final Object[] arr;
	final int offset;
	final int size;

	/**
	 * @param arr    the array
	 * @param offset index of the first element of the view
	 * @param size   number of elements of the view
	 */
	ArrayView(T[] arr, int offset, int size) {
		this.arr = arr;
		this.offset = offset;
		this.size = size;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T get(int index) {
		// Checks against the view's size only. offset + index must also lie inside arr.
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size);
		}
		// The array is read on every call, so later writes to it show through the view.
		return (T) arr[offset + index];
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Iterator<T> iterator() {
		return new ArrayIterator(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ListIterator<T> listIterator() {
		return new ArrayListIterator(this);
	}
}
