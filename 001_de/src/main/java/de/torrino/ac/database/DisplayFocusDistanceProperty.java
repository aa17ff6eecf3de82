/*
 * Supplies the SingleDoubleTag hooks, passing a double straight to and from otherProps stretch X.
 */
package de.torrino.ac.database;

final class DisplayFocusDistanceProperty extends SingleDoubleTag
{
	@Override
	protected void setDouble(final VisualStyle target, final double value)
	{
		target.otherProps.setStretchX(value);
	}

	@Override
	protected double getDouble(final VisualStyle source)
	{
		return source.otherProps.getStretchX();
	}
}
