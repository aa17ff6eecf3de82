/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the otherProps show-hatch-boundary
 * setting.
 */
package de.torrino.ac.database;

final class DisplayLightingProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setShowHatchBoundary(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isShowHatchBoundary();
	}
}
