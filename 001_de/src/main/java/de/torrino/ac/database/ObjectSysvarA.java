package de.torrino.ac.database;

/**
 * Dual-code colour tag for faceProps' ColorA; both codes go to DualCodeTag.
 */
final class ObjectSysvarA extends DualCodeTag
{
	ObjectSysvarA(final int code, final int altCode)
	{
		super(code, altCode);
	}

	@Override
	public void setObjectValue(final VisualStyle target, final Colour value)
	{
		target.faceProps.setColorA(value);
	}

	@Override
	public Colour getObjectValue(final VisualStyle source)
	{
		return source.faceProps.getColorA();
	}
}
