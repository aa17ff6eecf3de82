/*
 * Value for by-block colours: index 0, encoded as the ByBlock type code with no label. It resolves
 * by taking the block's RGB unchanged and ignoring the layer's.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;

final class ByBlockColor implements ColorValue
{

	@Override
	public ColorType getColorType()
	{
		return ColorType.ByBlock;
	}

	@Override
	public int getValue()
	{
		return 0;
	}

	@Override
	public short getShortValue()
	{
		return 0;
	}

	@Override
	public int getEncodedValue()
	{
		return ColorType.ByBlock.code;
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
		return I18n.getString("colorByBlock");
	}
}
