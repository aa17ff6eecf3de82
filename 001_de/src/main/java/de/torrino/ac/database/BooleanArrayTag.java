/*
 * Stores one boolean VisualStyle property under group code 290 only, for subclasses that supply
 * setFlag and getFlag.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;

/**
 * A tag which stores an array of booleans
 */
abstract class BooleanArrayTag extends FixedTypeHandler {

	protected abstract void setFlag(final VisualStyle value, final boolean newValue);
	protected abstract boolean getFlag(final VisualStyle value);

	@Override
	public boolean acceptEntry(final VisualStyle value, final GroupValue group) {
		// Entries with any other code leave the style untouched and report false.
		if (group.getGroupCode() == 290) {
			setFlag(value, group.asBoolean());
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public GroupValue[] createEntries(final VisualStyle value, final boolean dwgMode) {
		// Callers must pass dwgMode true; with assertions enabled, false fails here.
		assert dwgMode;
		final boolean flag = getFlag(value);
		return new GroupValue[]{ new unnamed.BooleanElement((short)290, flag) };
	}

	@Override
	public void loadValue(final VisualStyle target, final RegionReader valueSource) {
		setFlag(target, valueSource.atEnd());
	}
}
