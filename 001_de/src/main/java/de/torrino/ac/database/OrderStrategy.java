package de.torrino.ac.database;

import unnamed.Transform;

/**
 * Interface on how items at the head and tail connection of curve with two ends can be ordered,
 * e.g. for dimension lines.
 */
interface OrderStrategy
{
	/**
	 * Return head and tail in a given order
	 * @param lead item at side of the leader
	 * @param tail item at side of the other end
	 * @param <T> the type of items
	 * @return the items in the demanded order
	 */
	<T> Transform<T> order(T lead, T tail);
}
