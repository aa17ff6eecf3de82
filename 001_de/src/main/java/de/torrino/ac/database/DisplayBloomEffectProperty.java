/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the visual style's otherProps
 * scale-to-fit setting.
 */
package de.torrino.ac.database;

final class DisplayBloomEffectProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setScaleToFit(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isScaleToFit();
	}
}
