/*
 * Handles an int style setting under its own type code, also accepting code 90; subclasses map the
 * int to a style field.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;
import unnamed.Int32Value;

abstract class IntValueHandler extends SingleCodeHandler
{
	public IntValueHandler(int typeCode)
	{
		super(typeCode);
	}

	protected abstract void setValue(final VisualStyle style, final int value);
	protected abstract int getValue(final VisualStyle style);

	@Override
	public boolean acceptEntry(final VisualStyle style, final GroupValue entry)
	{
		final short groupCode = entry.getGroupCode();
		// Both the handler's own code and 90 are read as int, so a value written in either form
		// loads back.
		if (groupCode != typeCode && groupCode != 90)
			return false;
		setValue(style, entry.asInt());
		return true;
	}

	@Override
	protected GroupValue createEntry(final VisualStyle style, final boolean useInt32)
	{
		// With useInt32 the value goes out under 90, otherwise under typeCode, as an Int32Value
		// either way.
		return new Int32Value(useInt32 ? (short)90 : typeCode, getValue(style));
	}

	@Override
	public void loadValue(final VisualStyle style, final RegionReader reader)
	{
		setValue(style, reader.readInt());
	}
}
