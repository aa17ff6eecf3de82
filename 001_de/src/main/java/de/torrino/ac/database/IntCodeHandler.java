/*
 * Handles a visual style setting kept as one int under group code 90; subclasses supply setValue
 * and getValue to reach the field.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;
import unnamed.Int32Value;

abstract class IntCodeHandler extends FixedTypeHandler
{
	protected abstract void setValue(final VisualStyle style, final int value);
	protected abstract int getValue(final VisualStyle style);

	@Override
	public boolean acceptEntry(final VisualStyle style, final GroupValue entry)
	{
		// Any code but 90 is refused without touching the style.
		if (entry.getGroupCode() != 90)
			return false;
		setValue(style, entry.asInt());
		return true;
	}

	@Override
	public GroupValue[] createEntries(final VisualStyle style, final boolean useInt32)
	{
		// useInt32 is ignored here; the entry is always a 32-bit value under code 90.
		return new GroupValue[] { new Int32Value((short)90, getValue(style)) };
	}

	@Override
	public void loadValue(final VisualStyle style, final RegionReader reader)
	{
		setValue(style, reader.readInt());
	}
}
