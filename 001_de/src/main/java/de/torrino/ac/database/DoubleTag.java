/*
 * Reads and writes one double VisualStyle property under code 40 or under the subclass's own type
 * code; subclasses supply setDouble and getDouble.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;

/**
 * A tag which stores a Double value
 */
abstract class DoubleTag extends SingleCodeHandler {

	public DoubleTag(final int typeCode) {
		super(typeCode);
	}

	protected abstract void setDouble(final VisualStyle value, final double newValue);
	protected abstract double getDouble(final VisualStyle value);

	@Override
	public boolean acceptEntry(final VisualStyle value, final GroupValue group) {
		final short theCode = group.getGroupCode();
		// Both codes are accepted on read; which one is written depends on dwgMode in createEntry.
		if (theCode != this.typeCode && theCode != 40)
			return false;
		setDouble(value, group.asDouble());
		return true;
	}

	@Override
	protected GroupValue createEntry(final VisualStyle value, final boolean dwgMode) {
		// dwgMode selects the shared code 40, otherwise the handler's own type code.
		return new unnamed.FloatElement(dwgMode ? (short)40 : typeCode, getDouble(value));
	}

	@Override
	public void loadValue(final VisualStyle target, final RegionReader valueSource) {
		setDouble(target, valueSource.readDouble());
	}
}
