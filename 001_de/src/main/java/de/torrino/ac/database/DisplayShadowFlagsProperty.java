/*
 * Maps a short, under the constructor's code, to otherProps fill colour model through
 * ShadowMode.fromValue.
 */
package de.torrino.ac.database;

import unnamed.ShadowMode;

final class DisplayShadowFlagsProperty extends ShortValueHandler
{
	DisplayShadowFlagsProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setValue(final VisualStyle target, final short value)
	{
		target.otherProps.setFillColorModel(ShadowMode.fromValue(value));
	}

	@Override
	protected short getValue(final VisualStyle source)
	{
		// Saving narrows the model's int bits to a short, so any bits above the low 16 are
		// dropped.
		return (short) source.otherProps.getFillColorModel().getBits().toInt();
	}
}
