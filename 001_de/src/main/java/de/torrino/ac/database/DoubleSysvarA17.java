package de.torrino.ac.database;

/**
 * Double tag bound to edgeProps' DoubleA17; the code is handed to DoubleTag.
 */
final class DoubleSysvarA17 extends DoubleTag
{
	DoubleSysvarA17(final int code)
	{
		super(code);
	}

	@Override
	protected void setDouble(final VisualStyle target, final double value)
	{
		target.edgeProps.setTransparency(value);
	}

	@Override
	protected double getDouble(final VisualStyle source)
	{
		return source.edgeProps.getTransparency();
	}
}
