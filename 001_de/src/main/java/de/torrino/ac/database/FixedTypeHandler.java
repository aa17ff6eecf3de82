/*
 * Entry handler base whose getTypeCodes returns EmptyArrays.EMPTY_SHORTS for every subclass.
 */
package de.torrino.ac.database;

import unnamed.EmptyArrays;

abstract class FixedTypeHandler extends EntryHandler
{
	@Override
	public short[] getTypeCodes()
	{
		return EmptyArrays.EMPTY_SHORTS;
	}
}
