package de.torrino.ac.database;

/**
 * Specifies how the transformation of a texture map follows the object it is mapped to.
 */
public enum MappingTiling
{
	/**
	 * Unknown setting
	 */
	Unknown(0),
	/**
	 * The map transformation is used as is
	 */
	NoAutoTransform(1),
	/**
	 * The map is scaled to the extents of the entity
	 */
	ScaleToEntityExtents(2),
	/**
	 * The transformation of the enclosing block is applied too
	 */
	IncludeBlockTransform(4),
	;

	private final int code;

	MappingTiling(int code)
	{
		this.code = code;
	}

	/**
	 * Returns a constant by its number
	 * @param index the number as read from the input
	 * @return the constant or {@link #Unknown} if the number is none of 1, 2, 4
	 */
	public static MappingTiling ofIndex(final int index)
	{
		for (MappingTiling t : values()) {
			if (t.code == index) {
				return t;
			}
		}
		return Unknown;
	}
}
