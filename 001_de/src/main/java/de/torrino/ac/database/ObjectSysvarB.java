package de.torrino.ac.database;

/**
 * Dual-code colour tag for faceProps' ColorB; both codes go to DualCodeTag.
 */
final class ObjectSysvarB extends DualCodeTag
{
	ObjectSysvarB(final int code, final int altCode)
	{
		super(code, altCode);
	}

	@Override
	public void setObjectValue(final VisualStyle target, final Colour value)
	{
		target.faceProps.setColorB(value);
	}

	@Override
	public Colour getObjectValue(final VisualStyle source)
	{
		return source.faceProps.getColorB();
	}
}
