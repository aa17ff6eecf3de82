package de.torrino.ac.database;

import unnamed.Constants2;

/**
 * Base for handlers without an own type code; getTypeCodes always yields an empty array.
 */
abstract class FixedTypeHandler extends EntryHandler
{
	@Override
	public short[] getTypeCodes()
	{
		return Constants2.EMPTY_SHORTS;
	}
}
