/*
 * Supplies the IntCodeHandler value hooks, passing an int straight to and from otherProps offset
 * Y.
 */
package de.torrino.ac.database;

final class DisplayPostBrightnessProperty extends IntCodeHandler
{
	@Override
	protected void setValue(final VisualStyle target, final int value)
	{
		target.otherProps.setOffsetY(value);
	}

	@Override
	protected int getValue(final VisualStyle source)
	{
		return source.otherProps.getOffsetY();
	}

}
