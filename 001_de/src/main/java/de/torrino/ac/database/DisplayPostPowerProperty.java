/*
 * Supplies the IntCodeHandler value hooks, passing an int straight to and from otherProps grid
 * spacing.
 */
package de.torrino.ac.database;

final class DisplayPostPowerProperty extends IntCodeHandler
{
	@Override
	protected void setValue(final VisualStyle target, final int value)
	{
		target.otherProps.setGridSpacing(value);
	}

	@Override
	protected int getValue(final VisualStyle source)
	{
		return source.otherProps.getGridSpacing();
	}
}
