/*
 * Maps one colour property of a VisualStyle to and from group entries. acceptEntry takes code 62
 * or the subclass's own type code as a colour index, createEntry writes the short index under one
 * of those codes, and loadValue reads a colour from a region reader. Subclasses supply the colour
 * through ValueAccessor.
 */
package de.torrino.ac.database;

import java.io.IOException;

import unnamed.GroupValue;

/**
 * This tag handles a value which is read from a short tag or from tag 62
 */
abstract class AbstractEnumCodeTag extends SingleCodeHandler implements ValueAccessor {

	AbstractEnumCodeTag(final int typeCode) {
		super(typeCode);
	}

	@Override
	public boolean acceptEntry(final VisualStyle value, final GroupValue group) {
		final short theCode = group.getGroupCode();
		if (theCode != 62 && theCode != typeCode)
			return false;
		setValue(value, Colour.indexed(group.asShort()));
		return true;
	}

	@Override
	protected GroupValue createEntry(final VisualStyle value, final boolean forceInt) {
		// forceInt selects the shared code 62, otherwise the handler's own type code; in both
		// cases only the short index is written.
		return new unnamed.Int16Value(forceInt ? (short)62 : typeCode, getValue(value).getShortIndex());
	}

	@Override
	public void loadValue(final VisualStyle target, final RegionReader valueSource) throws IOException {
		setValue(target, valueSource.readColour());
	}
}
