/*
 * Adds backward movement to ArrayIterator over the same view. nextIndex and previousIndex report
 * positions relative to offset, previous steps index back before reading, and add and set always
 * throw.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

class ArrayListIterator extends ArrayIterator implements ListIterator {

	final ArrayView listView;

	ArrayListIterator(ArrayView array) {
		super(array);
		listView = array;
	}

	private ArrayListIterator(final ArrayView array, int start) {
		super(array);
		listView = array;
		index += start;
	}

	public int nextIndex() {
		return index - listView.offset;
	}

	public int previousIndex() {
		return index - listView.offset - 1;
	}

	public boolean hasPrevious() {
		return index - listView.offset > 0;
	}

	public Object previous() {
		if(index - listView.offset < 1) {
			throw new NoSuchElementException();
		}
		// The pre-decrement makes a following next() return this same element again.
		return listView.arr[--index];
	}

	public void add(Object o) {
		throw new UnsupportedOperationException();
	}

	public void set(Object o) {
		throw new UnsupportedOperationException();
	}
}
