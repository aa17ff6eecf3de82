/*
 * Reads and writes a short VisualStyle property either as a 16-bit entry under its own type code
 * or as a 32-bit entry under code 90; subclasses supply setCode and getCode.
 */
package de.torrino.ac.database;

import unnamed.GroupValue;

/**
 * Shorts can be represented using their own code or the code 90.
 */
abstract class ShortTag extends SingleCodeHandler {

	ShortTag(final int code) {
		super(code);
	}

	protected abstract void setCode(final VisualStyle value, final short theCode);
	protected abstract short getCode(final VisualStyle value);

	@Override
	public boolean acceptEntry(final VisualStyle value, final GroupValue group) {
		final short theCode = group.getGroupCode();
		if (theCode == typeCode) {
			setCode(value, group.asShort());
			return true;
		}
		else if (theCode == 90) {
			// Code 90 holds an int, and the cast keeps only the low 16 bits, so 65537 becomes 1.
			setCode(value, (short)group.asInt());
			return true;
		}
		return false;
	}

	@Override
	protected GroupValue createEntry(final VisualStyle value, final boolean forceToInt) {
		// forceToInt writes a 32-bit entry under 90, otherwise a 16-bit entry under the own code.
		if (forceToInt)
			return new unnamed.Int32Value((short)90, getCode(value));
		else
			return new unnamed.Int16Value(typeCode, getCode(value));
	}

	@Override
	public void loadValue(final VisualStyle target, final RegionReader valueSource) {
		setCode(target, valueSource.readShort());
	}
}
