/*
 * Handles a string style setting carried under group code 1; subclasses supply getText and setText
 * for the field.
 */
package de.torrino.ac.database;

import java.io.IOException;

import unnamed.GroupValue;
import unnamed.StringGroupValue;

abstract class TextHandler extends FixedTypeHandler
{
	protected abstract void setText(final VisualStyle style, final String value);
	protected abstract String getText(final VisualStyle style);

	@Override
	public boolean acceptEntry(final VisualStyle style, final GroupValue entry)
	{
		// Only code 1 is taken; any other entry leaves the style unchanged.
		if (entry.getGroupCode() != 1)
			return false;
		setText(style, entry.asString());
		return true;
	}

	@Override
	public GroupValue[] createEntries(final VisualStyle style, final boolean useInt32)
	{
		// useInt32 has no effect on text entries.
		return new GroupValue[] { new StringGroupValue((short)1, getText(style)) };
	}

	@Override
	public void loadValue(final VisualStyle style, final RegionReader reader) throws IOException
	{
		setText(style, reader.readString());
	}
}
