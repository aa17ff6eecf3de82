/*
 * Passes a short straight to and from edgeProps precision, under the code the constructor hands to
 * ShortValueHandler.
 */
package de.torrino.ac.database;

final class EdgeOverhangProperty extends ShortValueHandler
{
	EdgeOverhangProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final short value)
	{
		target.edgeProps.setPrecision(value);
	}

	@Override
	protected short getValue(final VisualStyle source)
	{
		return source.edgeProps.getPrecision();
	}
}
