/*
 * Supplies the IntCodeHandler value hooks, passing an int straight to and from otherProps border
 * weight.
 */
package de.torrino.ac.database;

final class DisplayBloomIntensityProperty extends IntCodeHandler
{
	@Override
	protected void setValue(final VisualStyle target, final int value)
	{
		target.otherProps.setBorderWeight(value);
	}

	@Override
	protected int getValue(final VisualStyle source)
	{
		return source.otherProps.getBorderWeight();
	}

}
