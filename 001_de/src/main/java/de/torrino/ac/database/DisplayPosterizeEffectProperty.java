/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the otherProps show-solid-fill
 * setting.
 */
package de.torrino.ac.database;

final class DisplayPosterizeEffectProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setShowSolidFill(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isShowSolidFill();
	}
}
