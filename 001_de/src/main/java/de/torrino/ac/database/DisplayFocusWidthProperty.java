/*
 * Supplies the SingleDoubleTag hooks, passing a double straight to and from otherProps stretch Y.
 */
package de.torrino.ac.database;

final class DisplayFocusWidthProperty extends SingleDoubleTag
{
	@Override
	protected void setDouble(final VisualStyle target, final double value)
	{
		target.otherProps.setStretchY(value);
	}

	@Override
	protected double getDouble(final VisualStyle source)
	{
		return source.otherProps.getStretchY();
	}

}
