package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Units how angular units are displayed within the drawing
 */
public enum AngleUnit
{
	/**
	 * Decimal degrees
	 */
	DecimalDegrees,
	/**
	 * Degrees/minutes/seconds
	 */
	DegreesMinutesSeconds,
	/**
	 * Gon
	 */
	Gradians,
	/**
	 * Rad
	 */
	Radians,
	/**
	 * Surveyor's units
	 */
	SurveyorsUnits;

	public static final AngleUnit DEFAULT = DecimalDegrees;

	/**
	 * Cached once, since values() builds a new array on every call.
	 */
	private static final AngleUnit[] constants = values();

	public static AngleUnit fromIndex(int index, AngleUnit fallback)
	{
		// An index outside 0..4 returns fallback instead of throwing.
		return EnumUtils.getByOrdinalOr(constants, index, fallback);
	}
}
