/*
 * Reads and writes a colour property of a VisualStyle under the fixed codes 62 for the index and
 * 420 for the true colour, with subclasses supplying the accessors through ValueAccessor.
 */
package de.torrino.ac.database;

import java.io.IOException;

import unnamed.GroupValue;

/**
 * Color tags can be represented as index or as true color
 */
abstract class ColorTag extends FixedTypeHandler implements ValueAccessor {

	@Override
	public boolean acceptEntry(final VisualStyle value, final GroupValue group) {
		switch (group.getGroupCode()) {
			case 62:
				setValue(value, Colour.indexed(group.asShort()));
				return true;
			case 420:
				// The int from code 420 is turned into the colour by VisualStyle.applyColorIndex
				// through this accessor.
				VisualStyle.applyColorIndex(this, value, group.asInt());
				return true;
		}
		return false;
	}

	@Override
	public GroupValue[] createEntries(final VisualStyle value, final boolean dwgMode) {
		// Callers must pass dwgMode true; with assertions enabled, false fails.
		assert dwgMode;
		final Colour align = getValue(value);
		final short clr = align.getShortIndex();
		final GroupValue g62 = new unnamed.Int16Value((short)62, clr);
		// Special-kind colours get only the index entry; others also get a 420 entry holding the
		// low 24 bits of the encoded value, so 0x12345678 is written as 0x345678.
		if (align.isSpecialKind())
			return new GroupValue[]{g62};
		else
			return new GroupValue[]{g62, new unnamed.Int32Value((short)420, align.getEncodedValue() & 0xFFFFFF)};
	}

	@Override
	public void loadValue(final VisualStyle target, final RegionReader valueSource) throws IOException {
		setValue(target, valueSource.readColour());
	}
}
