/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the otherProps visible-on-display
 * setting.
 */
package de.torrino.ac.database;

final class DisplayUseDrawOrderProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setVisibleOnDisplay(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isVisibleOnDisplay();
	}
}
