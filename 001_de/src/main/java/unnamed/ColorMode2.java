package unnamed;

public enum ColorMode2
{
	Undefined,

	Monochrome,

	Color;

	/**
	 * Cached once, since values() returns a new array on every call.
	 */
	private static final ColorMode2[] VALUES = values();

	static ColorMode2 fromInt( final int value )
	{
		return EnumUtils.getByOrdinalOr( VALUES, value, Undefined );
	}

}
