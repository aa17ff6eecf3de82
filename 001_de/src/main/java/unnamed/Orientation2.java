package unnamed;

public enum Orientation2
{
	/**
	 * The orientation is not defined.
	 */
	Undefined,

	/**
	 * Portrait orientation, i.e. width being smaller than height.
	 */
	Portrait,

	/**
	 * Landscape orientation, i.e. height being smaller than width.
	 */
	Landscape;

	/**
	 * Cached once, since values() returns a new array on each call.
	 */
	private static final Orientation2[] VALUES = values();

	static Orientation2 fromInt( final int value )
	{
		return EnumUtils.getByOrdinalOr( VALUES, value, Undefined );
	}
}
