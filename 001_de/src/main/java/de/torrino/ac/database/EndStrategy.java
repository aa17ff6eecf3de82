package de.torrino.ac.database;

import unnamed.Transform;

/**
 * Strategy for end elements (e.g. head and tail)
 */
interface EndStrategy
{
	/**
	 * Return head and tail in a given order
	 * @param head item at side of the leader
	 * @param tail item at side of the other end
	 * @param <T> the type of items
	 * @return the items in the demanded order
	 * @see Transform
	 */
	<T> Transform<T> order(final T head, final T tail);
}
