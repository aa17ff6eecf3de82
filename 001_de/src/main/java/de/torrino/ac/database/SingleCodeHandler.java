/*
 * Base for entry handlers bound to one group code, given as int and narrowed to short;
 * createEntries wraps the subclass's single createEntry result.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;

abstract class SingleCodeHandler extends EntryHandler
{
	protected final short typeCode;

	SingleCodeHandler(final int code)
	{
		super();
		typeCode = (short)code;
	}

	@Override
	public short[] getTypeCodes()
	{
		return new short[] { typeCode };
	}

	@Override
	public GroupValue[] createEntries(final VisualStyle style, final boolean useInt32)
	{
		return new GroupValue[] { createEntry(style, useInt32) };
	}

	protected abstract GroupValue createEntry(final VisualStyle style, final boolean useInt32);
}
