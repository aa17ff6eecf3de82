package de.torrino.ac.database;

/**
 * Enum-code tag for edgeProps' ColorD; the code goes to AbstractEnumCodeTag.
 */
final class ObjectSysvarD extends AbstractEnumCodeTag
{
	ObjectSysvarD(final int code)
	{
		super(code);
	}

	@Override
	public void setObjectValue(final VisualStyle target, final Colour value)
	{
		target.edgeProps.setColorD(value);
	}

	@Override
	public Colour getObjectValue(final VisualStyle source)
	{
		return source.edgeProps.getColorD();
	}
}
