/*
 * Keeps faceProps render mode as its ShadingMode ordinal, cast to a short when saving.
 */
package de.torrino.ac.database;

import unnamed.ShadingMode;

final class FaceLightingQualityProperty extends ShortValueHandler
{
	FaceLightingQualityProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final short value)
	{
		// Loading passes the raw short together with the current render mode to
		// ShadingMode.fromIndex.
		target.faceProps.setRenderMode(ShadingMode.fromIndex(value, target.faceProps.getRenderMode()));
	}

	@Override
	protected short getValue(final VisualStyle source)
	{
		return (short) source.faceProps.getRenderMode().ordinal();
	}
}
