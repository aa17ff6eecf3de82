/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the visual style's otherProps
 * associative setting.
 */
package de.torrino.ac.database;

final class DisplayPastelEffectProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setAssociative(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isAssociative();
	}
}
