/*
 * Three visibility modes, each carrying a Boolean: false, true, or null for VisibleByAttribute.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum EntityVisibility
{
	AllInvisible(Boolean.FALSE),
	VisibleByAttribute(null),
	AllVisible(Boolean.TRUE)
	;

	private final Boolean visibleValue;
	private static final EntityVisibility[] VALUES = values();

	EntityVisibility(final Boolean visibleValue)
	{
		this.visibleValue = visibleValue;
	}

	/**
	 * fromCode picks a mode by ordinal, so 0, 1 and 2 map in declaration order, and an unresolved
	 * code yields the fallback.
	 */
	public static EntityVisibility fromCode(final short code, final EntityVisibility fallback)
	{
		return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
	}
}
