/*
 * Walks the vertices of a loop in order and, when the loop is closed, returns the first vertex
 * once more after the last, so callers also see the closing segment.
 */
package de.torrino.ac.database;

import java.util.Iterator;

/**
 * An iterator over the vertices of a {@link VertexLoop}.
 */
class PolylineIterator implements Iterator
{
	private final Iterator<HatchVertex> iterator;
	private boolean closingPending;
	private HatchVertex firstVertex;
	final VertexLoop outer;

	PolylineIterator(VertexLoop polyline)
	{
		outer = polyline;
		iterator = outer.vertices.iterator();
		closingPending = outer.closed;
	}

	// java.util.Iterator
	@Override
	public void remove()
	{
		throw new UnsupportedOperationException("no remove()");
	}

	@Override
	public boolean hasNext()
	{
		return iterator.hasNext() || closingPending;
	}

	public HatchVertex nextVertex()
	{
		// Closes only after the underlying vertices run out and a first vertex was seen; a closed
		// loop A, B, C yields A, B, C, A.
		boolean closing = !iterator.hasNext()
				&& closingPending
				&& firstVertex != null;
		HatchVertex result = closing ? firstVertex : iterator.next();
		if (closing)
			closingPending = false;
		// Keeps the first vertex returned for the closing step.
		if (firstVertex == null)
			firstVertex = result;
		return result;
	}

	@Override
	public Object next()
	{
		return nextVertex();
	}
}
