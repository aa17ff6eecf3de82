/*
 * Value for a colour book colour: an RGB value plus the book name, which serves as its label. It
 * resolves to its own RGB whatever the layer or block colours are.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.AcIndexedColors;
import de.torrino.i18n.I18n;

final class NamedColor implements ColorValue
{
	final int value;
	final String name;

	NamedColor(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	@Override
	public ColorType getColorType()
	{
		return ColorType.ColorBookColor;
	}

	@Override
	public int getValue()
	{
		return value;
	}

	@Override
	public short getShortValue()
	{
		// The closest classic index is computed on every call; unlike RgbColor, it is not stored.
		return AcIndexedColors.CLASSIC_COLORS.getBestMatchingColorIndex(value);
	}

	@Override
	public int getEncodedValue()
	{
		// Colour book colours encode as 0, so the encoding carries neither the RGB nor the name.
		return 0;
	}

	@Override
	public String getLabel()
	{
		return name;
	}

	@Override
	public int remap(IndexMapper map, int layerRgb, int blockRgb)
	{
		return value;
	}

	@Override
	public String toString()
	{
		return I18n.format("colorNamed", name, String.format("#%06x", value));
	}
}
