package de.torrino.ac.database;

/**
 * Enum-code tag for edgeProps' ColorC; the code goes to AbstractEnumCodeTag.
 */
final class ObjectSysvarC17 extends AbstractEnumCodeTag
{
	ObjectSysvarC17(final int code)
	{
		super(code);
	}

	@Override
	public void setObjectValue(final VisualStyle target, final Colour value)
	{
		target.edgeProps.setColorC(value);
	}

	@Override
	public Colour getObjectValue(final VisualStyle source)
	{
		return source.edgeProps.getColorC();
	}
}
