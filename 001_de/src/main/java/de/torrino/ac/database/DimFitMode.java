package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum DimFitMode
{
	Exploded,
	NonAssociative,
	Associative
	;

	private static final DimFitMode[] VALUES = values();

	/**
	 * This factory method creates a {@code DimFitMode} instance from the code,
	 * or, if the code cannot be resolved to one of the enum values, the fallback.
	 *
	 * @param code      the code
	 * @param fallback  default return value
	 *
	 * @return the instance appropriate to the code
	 */
	public static DimFitMode fromCode(final int code, final DimFitMode fallback)
	{
		// The code is the ordinal: 2 gives Associative, while 3 or -1 give the fallback.
		return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
	}
}
