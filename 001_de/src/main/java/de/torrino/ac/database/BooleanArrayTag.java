package de.torrino.ac.database;

import unnamed.GroupValue;

/**
 * A tag which stores an array of booleans
 */
abstract class BooleanArrayTag extends MultiElementTag {

	protected abstract void setFlag(final VisualStyle value, final boolean newValue);
	protected abstract boolean getFlag(final VisualStyle value);

	@Override
	public boolean accept(final VisualStyle value, final GroupValue group) {
		// Only the generic code 290 is recognized; each accepted group overwrites the single flag.
		if (group.getGroupCode() == 290) {
			setFlag(value, group.asBoolean());
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public GroupValue[] toElements(final VisualStyle value, final boolean dwgMode) {
		// Only DWG mode is supported; with assertions disabled the same single element is still
		// returned.
		assert dwgMode;
		final boolean flag = getFlag(value);
		return new GroupValue[]{ new unnamed.BooleanElement((short)290, flag) };
	}

	@Override
	public void load(final VisualStyle target, final ValueSource valueSource) {
		setFlag(target, valueSource.getBoolean());
	}
}
