package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum DimTextPosition
{
	BeforeText,
	AboveText,
	Suppressed
	;

	private static final DimTextPosition[] VALUES = values();

	/**
	 * This factory method creates a {@code DimTextPosition} instance from the code,
	 * or, if the code cannot be resolved to one of the enum values, the fallback.
	 *
	 * @param code      the code
	 * @param fallback  default return value
	 *
	 * @return the instance appropriate to the code
	 */
	public static DimTextPosition fromCode(final int code, final DimTextPosition fallback)
	{
		// The code is the ordinal: 1 gives AboveText, while 3 or -1 give the fallback.
		return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
	}}
