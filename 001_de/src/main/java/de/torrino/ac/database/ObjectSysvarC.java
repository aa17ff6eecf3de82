package de.torrino.ac.database;

/**
 * Colour tag bound to otherProps' ObjectC, handed to its setter unchanged.
 */
final class ObjectSysvarC extends ColorTag
{
	@Override
	public void setObjectValue(final VisualStyle target, final Colour value)
	{
		target.otherProps.setObjectC(value);
	}

	@Override
	public Colour getObjectValue(final VisualStyle source)
	{
		return source.otherProps.getObjectC();
	}
}
