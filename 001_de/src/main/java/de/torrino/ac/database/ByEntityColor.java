/*
 * Value for by-entity colours: index 257, encoded as the ByEntity type code with no label. Like a
 * by-block colour, it resolves to the block's RGB and ignores the layer's.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;

final class ByEntityColor implements ColorValue
{

	@Override
	public ColorType getColorType()
	{
		return ColorType.ByEntity;
	}

	@Override
	public int getValue()
	{
		return 257;
	}

	@Override
	public short getShortValue()
	{
		return 257;
	}

	@Override
	public int getEncodedValue()
	{
		return ColorType.ByEntity.code;
	}

	@Override
	public String getLabel()
	{
		return null;
	}

	@Override
	public int remap(IndexMapper map, int layerRgb, int blockRgb)
	{
		return blockRgb;
	}

	@Override
	public String toString()
	{
		return I18n.getString("colorByEntity");
	}
}
