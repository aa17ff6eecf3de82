package de.torrino.ac.database;

import unnamed.EdgeStyle;

/**
 * This tag handles a short tag, which is internally represented by an enum
 */
final class EnumCodeTag extends ShortTag {

	EnumCodeTag(final int code) {
		super(code);
	}

	@Override
	protected void setCode(final VisualStyle style, final short theCode) {
		// An unknown code keeps the current edge mode instead of failing.
		style.edgeProps.setMeasureUnit(EdgeStyle.fromIndex(theCode, style.edgeProps.getMeasureUnit()));
	}

	@Override
	protected short getCode(final VisualStyle style) {
		// Codes written are ordinals, so the order of the EdgeStyle constants defines the stored
		// values.
		return (short)style.edgeProps.getMeasureUnit().ordinal();
	}
}
