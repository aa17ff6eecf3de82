package unnamed;

/**
 * Tray halftone type
 */
public enum Halftone {
	/**
	 * Not set
	 */
	Undefined,
	/**
	 * None. Device default halftone will be used
	 */
	None,
	Coarse,
	/**
	 * Most dense halftone
	 */
	Fine,
	/**
	 * Use most dense halftone for line art
	 */
	LineArt,
	/**
	 * ErrorDiffusion is ordinal 5; the reserved entries keep GrayScale at ordinal 10.
	 */
	ErrorDiffusion,
	/**
	 * Reserved for future use
	 */
	Reserved6,
	/**
	 * Reserved for future use
	 */
	Reserved7,
	/**
	 * Reserved for future use
	 */
	Reserved8,
	/**
	 * Reserved for future use
	 */
	Reserved9,
	/**
	 * Use highest-bpp of grayscale screening
	 */
	GrayScale
}
