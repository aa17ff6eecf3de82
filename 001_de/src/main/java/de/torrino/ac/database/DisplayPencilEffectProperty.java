/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the visual style's otherProps
 * keep-aspect setting.
 */
package de.torrino.ac.database;

final class DisplayPencilEffectProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setKeepAspect(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isKeepAspect();
	}
}
