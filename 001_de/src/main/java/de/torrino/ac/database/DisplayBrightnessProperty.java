/*
 * Binds otherProps fill scale to a DoubleTag under the constructor's code, with its own loading
 * path for older format versions.
 */
package de.torrino.ac.database;

final class DisplayBrightnessProperty extends DoubleTag
{
	DisplayBrightnessProperty(final int code)
	{
		super(code);
	}

	@Override
	protected void setDouble(final VisualStyle target, final double value)
	{
		target.otherProps.setFillScale(value);
	}

	@Override
	protected double getDouble(final VisualStyle source)
	{
		return source.otherProps.getFillScale();
	}

	@Override
	public void loadValue(final VisualStyle target, final RegionReader index)
	{
		// older format versions store a plain double
		if (target.getFormatVersion() < 2)
		{
			// Format versions 0 and 1 skip the DoubleTag decoding and take one double directly
			// from the reader.
			setDouble(target, index.readDouble());
		}
		else
		{
			super.loadValue(target, index);
		}
	}
}
