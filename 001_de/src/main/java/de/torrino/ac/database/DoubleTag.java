package de.torrino.ac.database;

import unnamed.GroupValue;

/**
 * A tag which stores a Double value
 */
abstract class DoubleTag extends AbstractCodeTag {

	public DoubleTag(final int code) {
		super(code);
	}

	protected abstract void setDouble(final VisualStyle value, final double newValue);
	protected abstract double getDouble(final VisualStyle value);

	@Override
	public boolean accept(final VisualStyle value, final GroupValue group) {
		final short theCode = group.getGroupCode();
		// Accepts the tag's own code or the generic double code 40.
		if (theCode != this.code && theCode != 40)
			return false;
		setDouble(value, group.asDouble());
		return true;
	}

	@Override
	protected GroupValue toGroup(final VisualStyle value, final boolean dwgMode) {
		// dwgMode switches output to the generic code 40.
		return new unnamed.FloatElement(dwgMode ? (short)40 : code, getDouble(value));
	}

	@Override
	public void load(final VisualStyle target, final ValueSource valueSource) {
		setDouble(target, valueSource.getDouble());
	}
}
