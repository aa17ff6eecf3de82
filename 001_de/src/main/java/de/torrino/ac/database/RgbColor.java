/*
 * Value for a true colour: the RGB plus a classic index chosen by Colour.create. That index is the
 * caller's own when it lies in 0..255, and the closest match otherwise.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;

final class RgbColor implements ColorValue
{
	final int value;
	final short code;

	RgbColor(int value, short code)
	{
		this.value = value;
		this.code = code;
	}

	@Override
	public ColorType getColorType()
	{
		return ColorType.TrueColor;
	}

	@Override
	public int getValue()
	{
		return value;
	}

	@Override
	public short getShortValue()
	{
		return code;
	}

	@Override
	public int getEncodedValue()
	{
		// Example: value 0x336699 encodes as the TrueColor code with 0x336699 in the low 24 bits;
		// any top byte of the value is dropped.
		return ColorType.TrueColor.code | (value & 0x00ffffff);
	}

	@Override
	public String getLabel()
	{
		return null;
	}

	@Override
	public int remap(IndexMapper map, int layerRgb, int blockRgb)
	{
		return value;
	}

	@Override
	public String toString()
	{
		return I18n.format("colorRgb", String.format("#%06x", value));
	}
}
