package de.torrino.ac.database;

import unnamed.Transform;

/**
 * Strategy to handle the order as content and tail of the leader
 */
final class ForwardStrategy implements OrderStrategy
{
	@Override
	public <T> Transform<T> order(final T lead, final T tail)
	{
		// The arguments keep their given order.
		return Transform.pairOf(lead, tail);
	}
}
