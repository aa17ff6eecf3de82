/*
 * Supplies the IntCodeHandler value hooks, passing an int straight to and from otherProps offset
 * X.
 */
package de.torrino.ac.database;

final class DisplayPostContrastProperty extends IntCodeHandler
{
	@Override
	protected void setValue(final VisualStyle target, final int value)
	{
		target.otherProps.setOffsetX(value);
	}

	@Override
	protected int getValue(final VisualStyle source)
	{
		return source.otherProps.getOffsetX();
	}
}
