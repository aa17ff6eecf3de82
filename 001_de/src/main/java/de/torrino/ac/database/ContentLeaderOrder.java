package de.torrino.ac.database;

import unnamed.EnumUtils;
import unnamed.Transform;

/**
 * Defines how the content and leader line are ordered.
 */
public enum ContentLeaderOrder
{
	/**
	 * Content is first, then leader
	 */
	ContentFirst(new ForwardStrategy()),
	/**
	 * Leader is first, then content (reverse)
	 */
	LeaderFirst(new ReverseStrategy()),
	;

	/**
	 * The values() result is cached; ContentFirst is index 0 and LeaderFirst is index 1.
	 */
	private static final ContentLeaderOrder[] constants = values();
	private final OrderStrategy strategy;

	/**
	 * Private constructor to convert enum constants to strategy objects
	 * @param strategy the strategy
	 */
	ContentLeaderOrder(final OrderStrategy strategy)
	{
		this.strategy = strategy;
	}

	/**
	 * The pair is returned as (lead, tail) for ContentFirst and as (tail, lead) for LeaderFirst.
	 */
	public <T> Transform<T> order(final T lead, final T tail)
	{
		return this.strategy.order(lead, tail);
	}


	/**
	 * Returns a constant by its number
	 * @param index the index as read from the input
	 * @param ifNotExists value that is returned if the index is not found
	 *  (e.g.: negative or too large).
	 * @return the constant or specified value if no constant exists for that index
	 */
	public static ContentLeaderOrder ofIndex(final int index, final ContentLeaderOrder ifNotExists)
	{
		// The caller chooses the fallback, because this enum has no Unknown constant.
		return EnumUtils.getByOrdinalOr(constants, index, ifNotExists);
	}
}
