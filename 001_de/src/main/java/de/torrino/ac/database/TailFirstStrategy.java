package de.torrino.ac.database;

import unnamed.Transform;

/**
 * Strategy to handle the order as tail and head of the leader line.
 */
final class TailFirstStrategy implements EndStrategy
{
	@Override
	public <T> Transform<T> order(final T head, final T tail)
	{
		// The arguments are swapped.
		return Transform.pairOf(tail, head);
	}
}
