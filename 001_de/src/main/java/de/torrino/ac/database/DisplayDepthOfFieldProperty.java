/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the visual style's otherProps
 * interactive setting.
 */
package de.torrino.ac.database;

final class DisplayDepthOfFieldProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setInteractive(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isInteractive();
	}
}
