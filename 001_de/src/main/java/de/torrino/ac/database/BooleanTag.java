/*
 * Reads and writes one boolean VisualStyle property that may appear under code 290 or under the
 * subclass's own type code; subclasses supply setFlag and getFlag.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;

/**
 * Boolean tags consist of a single short tag that can be represented as boolean value.
 */
abstract class BooleanTag extends SingleCodeHandler {

	public BooleanTag(final int typeCode) {
		super(typeCode);
	}

	protected abstract void setFlag(final VisualStyle value, final boolean newValue);
	protected abstract boolean getFlag(final VisualStyle value);

	@Override
	public boolean acceptEntry(final VisualStyle value, final GroupValue group) {
		final short theCode = group.getGroupCode();
		// Both codes are accepted, so an entry written with or without forceInt reads back the
		// same way.
		if (theCode != 290 && theCode != typeCode)
			return false;
		setFlag(value, group.asBoolean());
		return true;
	}

	@Override
	protected GroupValue createEntry(final VisualStyle value, final boolean forceInt) {
		// forceInt selects code 290, otherwise the handler's own type code.
		return new unnamed.BooleanElement(forceInt ? (short)290 : typeCode, getFlag(value));
	}

	@Override
	public void loadValue(final VisualStyle target, final RegionReader valueSource) {
		setFlag(target, valueSource.atEnd());
	}
}
