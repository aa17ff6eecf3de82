/*
 * Extends DoubleIterator with backward movement over the same DoubleArrayView. Indexes are
 * reported relative to offset, and previous delegates to previousDouble, which steps index back
 * before reading. add and set cast to Double, then call methods that always throw.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

class DoubleListIterator extends DoubleIterator implements ListIterator {

	final DoubleArrayView listView;

	DoubleListIterator(DoubleArrayView array) {
		super(array);
		listView = array;
	}

	private DoubleListIterator(final DoubleArrayView array, int start) {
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
		return index - listView.offset >= 1;
	}

	public Double previousDouble() {
		if(index - listView.offset < 1) {
			throw new NoSuchElementException();
		}
		return listView.arr[--index];
	}

	public void addDouble(Double d) {
		throw new UnsupportedOperationException();
	}

	public void setDouble(Double d) {
		throw new UnsupportedOperationException();
	}

	public void add(Object o) {
		// A non-Double argument fails the cast with ClassCastException before the
		// unsupported-operation throw is reached.
		addDouble((Double)o);
	}

	public void set(Object o) {
		setDouble((Double)o);
	}

	public Object previous() {
		return previousDouble();
	}
}
