/*
 * Passes a short straight to and from edgeProps decimal places, under the code the constructor
 * hands to ShortValueHandler.
 */
package de.torrino.ac.database;

final class EdgeSilhouetteWidthProperty extends ShortValueHandler
{
	EdgeSilhouetteWidthProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final short value)
	{
		target.edgeProps.setDecimalPlaces(value);
	}

	@Override
	protected short getValue(final VisualStyle source)
	{
		return source.edgeProps.getDecimalPlaces();
	}
}
