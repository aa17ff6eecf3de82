/*
 * Zoom setting; fromInt decodes it through EnumUtils with Undefined as the fallback.
 */
package unnamed;

public enum ZoomMode
{
	Undefined,

	System,

	OneUp;

	private static final ZoomMode[] VALUES = values();

	static ZoomMode fromInt( final int value )
	{
		return EnumUtils.getByOrdinalOr( VALUES, value, Undefined );
	}
}
