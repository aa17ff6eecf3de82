package de.torrino.ac.database;

import unnamed.Transform;

/**
 * Strategy to handle the order as tail and content of the leader
 */
final class ReverseStrategy implements OrderStrategy
{
	@Override
	public <T> Transform<T> order(final T lead, final T tail)
	{
		// The arguments are swapped.
		return Transform.pairOf(tail, lead);
	}
}
