/*
 * Duplex setting whose fromInt looks up a constant through EnumUtils, with Undefined passed as the
 * fallback.
 */
package unnamed;

public enum DuplexMode
{
	Undefined,

	Simple,

	Vertical,

	Horizontal;

	private static final DuplexMode[] VALUES = values();

	static DuplexMode fromInt( final int value )
	{
		return EnumUtils.getByOrdinalOr( VALUES, value, Undefined );
	}
}
