package unnamed;

public enum PaperOrientation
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
	private static final PaperOrientation[] VALUES = values();

	static PaperOrientation fromInt( final int value )
	{
		// Codes are ordinals: 0 to 2 map in declaration order, and any other value gives
		// Undefined. Reordering the constants changes the mapping.
		return EnumUtils.getByOrdinalOr( VALUES, value, Undefined );
	}
}
