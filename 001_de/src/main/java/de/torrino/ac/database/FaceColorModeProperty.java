/*
 * Keeps faceProps colour mode as its ColorMode ordinal, cast to a short when saving.
 */
package de.torrino.ac.database;

import unnamed.ColorMode;

final class FaceColorModeProperty extends ShortValueHandler
{
	FaceColorModeProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final short value)
	{
		// Loading passes the raw short together with the current mode to ColorMode.fromIndex.
		target.faceProps.setColorMode(ColorMode.fromIndex(value, target.faceProps.getColorMode()));
	}

	@Override
	protected short getValue(final VisualStyle source)
	{
		return (short) source.faceProps.getColorMode().ordinal();
	}
}
