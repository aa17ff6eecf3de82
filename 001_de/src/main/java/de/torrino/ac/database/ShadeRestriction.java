package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum ShadeRestriction
{
	Unrestricted,
	UniformOnly
	;

	public static final ShadeRestriction[] VALUES = values();

	/**
	 * This factory method creates a {@code ShadeRestriction} instance from the code,
	 * or, if the code cannot be resolved to one of the enum values, the fallback.
	 *
	 * @param code      the code
	 * @param fallback  default return value
	 *
	 * @return the instance appropriate to the code
	 */
	public static ShadeRestriction fromCode(final int code, final ShadeRestriction fallback)
	{
		// The code is the ordinal: 0 gives Unrestricted, 1 gives UniformOnly, and anything else
		// gives the fallback.
		return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
	}
}
