/*
 * Binds faceProps transparency to a DoubleTag under the constructor's code, passing the double
 * through unchanged.
 */
package de.torrino.ac.database;

final class FaceOpacityLevelProperty extends DoubleTag
{
	FaceOpacityLevelProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setDouble(final VisualStyle target, final double value)
	{
		target.faceProps.setTransparency(value);
	}

	@Override
	protected double getDouble(final VisualStyle source)
	{
		return source.faceProps.getTransparency();
	}
}
