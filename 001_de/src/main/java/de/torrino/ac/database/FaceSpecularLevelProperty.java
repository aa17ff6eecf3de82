/*
 * Binds faceProps display angle to a DoubleTag under the constructor's code, passing the double
 * through unchanged.
 */
package de.torrino.ac.database;

final class FaceSpecularLevelProperty extends DoubleTag
{
	FaceSpecularLevelProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setDouble(final VisualStyle target, final double value)
	{
		target.faceProps.setDisplayAngle(value);
	}

	@Override
	protected double getDouble(final VisualStyle source)
	{
		return source.faceProps.getDisplayAngle();
	}
}
