/*
 * Iterator over a Transform that yields first, then second, then reports no more elements. It
 * keeps its position in index and reads the pair's fields on each call.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

class PairIterator implements Iterator
{
	int index;
	final Transform pair;

	PairIterator(Transform pair)
	{
		this.pair = pair;
		index = 0;
	}

	@Override
	public boolean hasNext()
	{
		return index < 2;
	}

	@Override
	public Object next()
	{
		if (index < 2) {
			// index++ yields 0, then 1; a third next call finds index 2 and throws.
			switch (index++) {
				case 0:
					return pair.first;
				case 1:
					return pair.second;
			}
		}
		throw new NoSuchElementException("Cannot iterate more than twice in a Pair!");
	}

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException("Cannot remove Pair item!");
	}
}
