/*
 * Reads and writes a double VisualStyle property under code 40 only, for subclasses that supply
 * setDouble and getDouble.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;

/**
 * A tag which stores a single Double value
 */
abstract class SingleDoubleTag extends FixedTypeHandler {

	protected abstract void setDouble(final VisualStyle value, final double newValue);
	protected abstract double getDouble(final VisualStyle value);

	@Override
	public boolean acceptEntry(final VisualStyle value, final GroupValue group) {
		if (group.getGroupCode() == 40) {
			setDouble(value, group.asDouble());
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public GroupValue[] createEntries(final VisualStyle value, final boolean dwgMode) {
		// dwgMode has no effect here, and the entry is always written with code 40.
		return new GroupValue[]{ new unnamed.FloatElement((short)40, getDouble(value)) };
	}

	@Override
	public void loadValue(final VisualStyle target, final RegionReader valueSource) {
		setDouble(target, valueSource.readDouble());
	}
}
