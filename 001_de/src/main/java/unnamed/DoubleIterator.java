/*
 * Walks forward through the size values of a DoubleArrayView's arr starting at offset, returning
 * each as Double; next delegates to nextDouble, and index is absolute in arr.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

class DoubleIterator implements Iterator {

	/** An index of the next-returned element. */
	protected int index;
	final DoubleArrayView view;

	DoubleIterator(DoubleArrayView view) {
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
		// Elements consumed so far are counted as index minus offset.
		return index - view.offset < view.size;
	}

	public Double nextDouble() {
		if(index - view.offset == view.size) {
			throw new NoSuchElementException();
		}
		return view.arr[index++];
	}

	/**
	 * {@inheritDoc}
	 */
	public Object next() {
		return nextDouble();
	}
}
