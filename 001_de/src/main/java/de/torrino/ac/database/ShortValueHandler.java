/*
 * Handles a 16-bit style setting under its own type code, which is written as an Int32Value under
 * 90 when 32-bit output is asked.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;
import unnamed.Int16Value;
import unnamed.Int32Value;

abstract class ShortValueHandler extends SingleCodeHandler
{
	ShortValueHandler(int typeCode)
	{
		super(typeCode);
	}

	protected abstract void setValue(final VisualStyle style, final short value);
	protected abstract short getValue(final VisualStyle style);

	@Override
	public boolean acceptEntry(final VisualStyle style, final GroupValue entry)
	{
		final short groupCode = entry.getGroupCode();
		if (groupCode == typeCode)
		{
			setValue(style, entry.asShort());
			return true;
		}
		// Code 90 carries an int, and the cast keeps only its low 16 bits, so 70000 becomes 4464.
		if (groupCode == 90)
		{
			setValue(style, (short)entry.asInt());
			return true;
		}
		return false;
	}

	@Override
	protected GroupValue createEntry(final VisualStyle style, final boolean useInt32)
	{
		// EntryHandler.writeEntries passes useInt32 as true for format version 3 or later.
		return useInt32 ? new Int32Value((short)90, getValue(style)) : new Int16Value(typeCode, getValue(style));
	}

	@Override
	public void loadValue(final VisualStyle style, final RegionReader reader)
	{
		setValue(style, reader.readShort());
	}
}
