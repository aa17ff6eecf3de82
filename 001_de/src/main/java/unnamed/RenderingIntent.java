package unnamed;

/**
 * Brush/Pen/Text color rendering intent
 */
public enum RenderingIntent {
	/**
	 * Undefined
	 */
	Undefined,
	/**
	 * Preserve saturation at the expense of hue and lightness
	 */
	Saturate,
	/**
	 * Preserve color relative to white at the expense of accuracy
	 */
	Contrast,
	/**
	 * Preserve color relative to white at the expense of saturation
	 */
	Colorimetric,
	/**
	 * Preserve color relative to absolute white at the expense of accuracy
	 */
	AbsColorimetric;

	/**
	 * Built once, since values() returns a new array on every call.
	 */
	private static final RenderingIntent[] constants = values();

}
