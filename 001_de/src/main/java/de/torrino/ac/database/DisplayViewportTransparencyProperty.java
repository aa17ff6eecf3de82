/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the otherProps visible-on-print
 * setting.
 */
package de.torrino.ac.database;

final class DisplayViewportTransparencyProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setVisibleOnPrint(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isVisibleOnPrint();
	}
}
