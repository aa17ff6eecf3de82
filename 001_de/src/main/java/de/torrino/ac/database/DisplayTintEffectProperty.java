/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the visual style's otherProps
 * draw-border setting.
 */
package de.torrino.ac.database;

final class DisplayTintEffectProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setDrawBorder(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isDrawBorder();
	}
}
