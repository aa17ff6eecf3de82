package de.torrino.ac.database;

/**
 * Where the image of a material map comes from.
 */
public enum MapSource
{
	/**
	 * The current scene; no further data
	 */
	CurrentScene(0),
	/**
	 * An image file, named by the map
	 */
	ImageFile(1),
	/**
	 * Another source (procedural maps); its data is not kept
	 */
	OtherSource(2),
	;

	private final int code;

	MapSource(int code)
	{
		this.code = code;
	}

	/**
	 * Returns a constant by its code.
	 * @param code the code as read from the input
	 * @param defaultValue returned for unknown codes
	 * @return the constant, or {@code defaultValue} if the code is unknown
	 */
	public static MapSource fromCode(final int code, final MapSource defaultValue)
	{
		for (MapSource s : values()) {
			if (s.code == code) {
				return s;
			}
		}
		return defaultValue;
	}
}
