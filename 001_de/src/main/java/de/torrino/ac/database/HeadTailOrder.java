package de.torrino.ac.database;

import unnamed.EnumUtils;
import unnamed.Transform;

/**
 * Enumeration values that determine whether the beginning of a leader line
 * is at the head or at the tail.
 */
public enum HeadTailOrder
{
	/**
	 * The head is at the start, following by the tail
	 */
	HeadFirst(new HeadFirstStrategy()),
	/**
	 * The tail is at the start, following by the head
	 */
	TailFirst(new TailFirstStrategy()),
	;

	/**
	 * An array with enum constants, cached between calls of {@link #ofIndex(int, HeadTailOrder)}
	 */
	private static final HeadTailOrder[] constants = values();
	/**
	 * The strategy for ordering the points
	 */
	private final EndStrategy strategy;

	/**
	 * Private constructor to convert enum constants to strategy objects
	 * @param strategy the strategy
	 */
	HeadTailOrder(final EndStrategy strategy)
	{
		this.strategy = strategy;
	}

	/**
	 * Order head or tail
	 * @param head head item of a multiplet
	 * @param tail tail item if a multiplet
	 * @param <T> the type of items
	 * @return a pair with first and second item
	 */
	public <T> Transform<T> order(final T head, final T tail)
	{
		// For HeadFirst, order(a, b) yields (a, b); for TailFirst it yields (b, a).
		return this.strategy.order(head, tail);
	}

	/**
	 * Returns a constant by its number
	 * @param index the index as read from the input
	 * @param ifNotExists value that is returned if the index is not found
	 *  (e.g.: negative or too large).
	 * @return the constant or specified value if no constant exists for that index
	 */
	public static HeadTailOrder ofIndex(final int index, final HeadTailOrder ifNotExists)
	{
		// The declaration order of the constants defines their indices: HeadFirst is 0 and
		// TailFirst is 1, so reordering the constants changes how stored files are read.
		return EnumUtils.getByOrdinalOr(constants, index, ifNotExists);
	}
}
