package unnamed;

/**
 * Brush/Pen/Text color source flags
 */
public enum ColorSource {
	/**
	 * Undefined
	 */
	Undefined,
	/**
	 * Don't apply color correction
	 */
	None,
	/**
	 * Apply system color correction
	 */
	System,
	/**
	 * Apply driver color correction
	 */
	Driver,
	/**
	 * Apply device intelligence color correction
	 */
	Device;

	/**
	 * Built once, since values() returns a new array on every call.
	 */
	private static final ColorSource[] constants = values();

}
