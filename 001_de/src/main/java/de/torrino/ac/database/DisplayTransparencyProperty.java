/*
 * Supplies the SingleDoubleTag hooks, passing a double straight to and from otherProps border
 * scale.
 */
package de.torrino.ac.database;

final class DisplayTransparencyProperty extends SingleDoubleTag
{
	@Override
	protected void setDouble(final VisualStyle target, final double value)
	{
		target.otherProps.setBorderScale(value);
	}

	@Override
	protected double getDouble(final VisualStyle source)
	{
		return source.otherProps.getBorderScale();
	}

}
