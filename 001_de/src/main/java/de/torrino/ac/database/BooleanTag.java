package de.torrino.ac.database;

import unnamed.GroupValue;

/**
 * Boolean tags consist of a single short tag that can be represented as boolean value.
 */
abstract class BooleanTag extends AbstractCodeTag {

	public BooleanTag(final int code) {
		super(code);
	}

	protected abstract void setFlag(final VisualStyle value, final boolean newValue);
	protected abstract boolean getFlag(final VisualStyle value);

	@Override
	public boolean accept(final VisualStyle value, final GroupValue group) {
		final short theCode = group.getGroupCode();
		// Code 290 is the generic boolean code; the tag's own code is accepted as well.
		if (theCode != 290 && theCode != code)
			return false;
		setFlag(value, group.asBoolean());
		return true;
	}

	@Override
	protected GroupValue toGroup(final VisualStyle value, final boolean forceInt) {
		return new unnamed.BooleanElement(forceInt ? (short)290 : code, getFlag(value));
	}

	@Override
	public void load(final VisualStyle target, final ValueSource valueSource) {
		setFlag(target, valueSource.getBoolean());
	}
}
