package unnamed;

public enum DuplexMode
{
	Undefined,

	Simple,

	Vertical,

	Horizontal;

	/**
	 * Cached once, since values() returns a new array on every call.
	 */
	private static final DuplexMode[] VALUES = values();

	static DuplexMode fromInt( final int value )
	{
		return ArrayUtil.getByOrdinalOr( VALUES, value, Undefined );
	}
}
