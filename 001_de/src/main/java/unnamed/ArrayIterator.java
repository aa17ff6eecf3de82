/*
 * Walks forward, read-only, through the size elements of an ArrayView's arr starting at offset;
 * index holds an absolute position in arr, so each bounds check subtracts offset.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

class ArrayIterator implements Iterator {

	/** An index of the next-returned element. */
	protected int index;
	final ArrayView view;

	ArrayIterator(ArrayView view) {
		this.view = view;
		index = view.offset;
	}

	/**
	 * {@inheritDoc}
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasNext() {
		return index - view.offset < view.size;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object next() {
		if(index - view.offset == view.size) {
			throw new NoSuchElementException();
		}
		return view.arr[index++];
	}
}
