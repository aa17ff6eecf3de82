package de.torrino.ac.database;

public enum TextLineMode
{
	/**
	 * Codes are not ordinals, so lookup goes through the switch in fromCode.
	 */
	SingleLine(1),
	MultiLine(2),
	MultiLineAttributeDefinition(4)
	;

	private final byte code;
	private static final TextLineMode[] VALUES = values();

	TextLineMode(final int code)
	{
		// Codes must fit in a byte; the cast would truncate values above 127.
		this.code = (byte) code;
	}

	public byte getCode()
	{
		return code;
	}

	/**
	 * Returns null for anything but 1, 2 or 4; a combination such as 3 also gives null.
	 */
	public static TextLineMode fromCode(final int code)
	{
		switch(code)
		{
			case 1:
				return SingleLine;
			case 2:
				return MultiLine;
			case 4:
				return MultiLineAttributeDefinition;
			default:
				return null;
		}
	}

	/**
	 * This factory method creates a {@code TextLineMode} instance from the code,
	 * where the fallback value is returned if the code cannot be resolved to
	 * one of the enum values.
	 *
	 * @param code      the code
	 * @param fallback  a fallback value
	 *
	 * @return the instance appropriate to the code
	 */
	public static TextLineMode fromCodeOrDefault(int code, TextLineMode fallback)
	{
		final TextLineMode result = fromCode(code);
		return result != null ? result : fallback;
	}
}
