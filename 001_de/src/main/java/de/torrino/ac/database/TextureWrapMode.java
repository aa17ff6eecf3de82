package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Specifies how texture mapping handles regions larger than the bounding box of the object.
 */
public enum TextureWrapMode
{
	Tile,
	Crop,
	Clamp
	;

	/**
	 * The values() result is cached, because each call to values() creates a new array.
	 */
	private static final TextureWrapMode[] constants = values();

	/**
	 * Returns a constant by its number
	 * @param index the index as read from the input
	 * @return the constant or {@link #Tile} if specified index does
	 *    not exist (e.g.: negative or too large)
	 */
	public static TextureWrapMode ofIndex(final int index)
	{
		// Any index outside 0 to 2 falls back to Tile.
		return EnumUtils.getByOrdinalOr(constants, index, Tile);
	}
}
