/*
 * Colour or monochrome printing mode; fromInt decodes it through EnumUtils with Undefined as the
 * fallback.
 */
package unnamed;

public enum PrintColorMode
{
	Undefined,

	Monochrome,

	Color;

	private static final PrintColorMode[] VALUES = values();

	static PrintColorMode fromInt( final int value )
	{
		return EnumUtils.getByOrdinalOr( VALUES, value, Undefined );
	}

}
