/*
 * Supplies the ColorTag value hooks, reading and writing otherProps border colour as a Colour.
 */
package de.torrino.ac.database;

final class DisplayColorProperty extends ColorTag
{
	@Override
	public void setValue(final VisualStyle target, final Colour value)
	{
		target.otherProps.setBorderColor(value);
	}

	@Override
	public Colour getValue(final VisualStyle source)
	{
		return source.otherProps.getBorderColor();
	}
}
