/*
 * Value for by-layer colours: index 256, encoded as the ByLayer type code with no label. It
 * resolves by taking the layer's RGB unchanged and ignoring the block's.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;

final class ByLayerColor implements ColorValue
{

	@Override
	public ColorType getColorType()
	{
		return ColorType.ByLayer;
	}

	@Override
	public int getValue()
	{
		return 256;
	}

	@Override
	public short getShortValue()
	{
		return 256;
	}

	@Override
	public int getEncodedValue()
	{
		return ColorType.ByLayer.code;
	}

	@Override
	public String getLabel()
	{
		return null;
	}

	@Override
	public int remap(IndexMapper map, int layerRgb, int blockRgb)
	{
		return layerRgb;
	}

	@Override
	public String toString()
	{
		return I18n.getString("colorByLayer");
	}
}
