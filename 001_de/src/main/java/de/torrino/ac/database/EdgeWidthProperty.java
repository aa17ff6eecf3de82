/*
 * Passes a short straight to and from edgeProps line weight, under the code the constructor hands
 * to ShortValueHandler.
 */
package de.torrino.ac.database;

final class EdgeWidthProperty extends ShortValueHandler
{
	EdgeWidthProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final short value)
	{
		target.edgeProps.setLineWeight(value);
	}

	@Override
	protected short getValue(final VisualStyle source)
	{
		return source.edgeProps.getLineWeight();
	}
}
