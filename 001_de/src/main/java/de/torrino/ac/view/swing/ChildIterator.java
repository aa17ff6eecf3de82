package de.torrino.ac.view.swing;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@code Iterator} for the children of a {@code CheckableGroupNode}.
 */
class ChildIterator implements Iterator
{
	/**
	 * Creates a new instance of ChildIterator
	 * @param o the parent object.
	 */
	ChildIterator(final CheckableGroupNode o)
	{
		parent = o;
		index = 0;
	}

	final CheckableGroupNode parent;
	int index;

	@Override
	public boolean hasNext()
	{
		// The child count is read on every call, so children added during iteration are still
		// visited.
		return (index < parent.getChildCount());
	}

	public LayerItem nextChild()
	{
		if (hasNext())
			return (LayerItem) parent.getChildAt(index++);

		throw new NoSuchElementException();
	}

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object next()
	{
		return nextChild();
	}
}
