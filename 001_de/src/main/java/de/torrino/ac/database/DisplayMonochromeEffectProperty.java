/*
 * Supplies the BooleanArrayTag flag hooks, reading and writing the otherProps clip-to-boundary
 * setting.
 */
package de.torrino.ac.database;

final class DisplayMonochromeEffectProperty extends BooleanArrayTag
{
	@Override
	protected void setFlag(final VisualStyle target, final boolean flag)
	{
		target.otherProps.setClipToBoundary(flag);
	}

	@Override
	protected boolean getFlag(final VisualStyle source)
	{
		return source.otherProps.isClipToBoundary();
	}
}
