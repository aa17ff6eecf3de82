package de.torrino.ac.database;

import java.io.IOException;

import unnamed.GroupValue;

/**
 * Color tags can be represented as index or as true color
 */
abstract class ColorTag extends MultiElementTag implements ValueAccessor {

	@Override
	public boolean accept(final VisualStyle value, final GroupValue group) {
		switch (group.getGroupCode()) {
			case 62:
				// Group 62 holds a color index and 420 a true color, which is applied on top of
				// the current value.
				setValue(value, Alignment.fromCode(group.asShort()));
				return true;
			case 420:
				VisualStyle.applyColorIndex(this, value, group.asInt());
				return true;
		}
		return false;
	}

	@Override
	public GroupValue[] toElements(final VisualStyle value, final boolean dwgMode) {
		// Only DWG mode is supported; the generic codes 62 and 420 are always used.
		assert dwgMode;
		final Alignment align = getValue(value);
		final short clr = align.getCode();
		final GroupValue g62 = new unnamed.Int16Value((short)62, clr);
		if (align.isSingleValue())
			return new GroupValue[]{g62};
		else
			return new GroupValue[]{g62, new unnamed.Int32Value((short)420, align.getExtra() & 0xFFFFFF)};
	}

	@Override
	public void load(final VisualStyle target, final ValueSource valueSource) throws IOException {
		setValue(target, valueSource.getAlignment());
	}
}
