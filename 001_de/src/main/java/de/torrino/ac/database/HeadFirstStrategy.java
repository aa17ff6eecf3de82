package de.torrino.ac.database;

import unnamed.Transform;

/**
 * Strategy to handle the order as head and tail of the leader line.
 */
final class HeadFirstStrategy implements EndStrategy
{
	@Override
	public <T> Transform<T> order(final T head, final T tail)
	{
		// The arguments keep their given order.
		return Transform.pairOf(head, tail);
	}
}
