/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the visual style's otherProps
 * use-gradient setting.
 */
package de.torrino.ac.database;

final class DisplayBlurEffectProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setUseGradient(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isUseGradient();
	}
}
