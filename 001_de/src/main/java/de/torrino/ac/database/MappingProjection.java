package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Specifies how a texture is mapped to a face.
 */
public enum MappingProjection
{
	/**
	 * Unknown projection
	 */
	Unknown,
	/**
	 * Use texture with planar projection
	 */
	Planar,
	/**
	 * Use texture with box projection
	 */
	Box,
	/**
	 * Use texture with cylinder projection
	 */
	Cylinder,
	/**
	 * Use texture with sphere projection
	 */
	Sphere,
	;

	/**
	 * The values() result is cached, because each call to values() creates a new array.
	 */
	private static final MappingProjection[] constants = values();

	/**
	 * Returns a constant by its number
	 * @param index the index as read from the input
	 * @return the constant or {@link #Unknown} if specified index does
	 *    not exist (e.g.: negative or too large)
	 */
	public static MappingProjection ofIndex(final int index)
	{
		// Index 0 maps to Unknown, so a stored index of 1 means Planar.
		return EnumUtils.getByOrdinalOr(constants, index, Unknown);
	}
}
