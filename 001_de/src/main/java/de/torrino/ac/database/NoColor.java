/*
 * Placeholder value used by Colour.byEntity. It reports the ByEntity kind and code with index 0,
 * and any attempt to resolve it to RGB throws InternalError.
 */
package de.torrino.ac.database;

final class NoColor implements ColorValue
{

	@Override
	public ColorType getColorType()
	{
		return ColorType.ByEntity;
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
		throw new InternalError("No RGB value for invalid color");
	}

	@Override
	public String toString()
	{
		return "<NO COLOR>";
	}
}
