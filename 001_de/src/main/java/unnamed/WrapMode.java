package unnamed;

/**
 * Colour mode of a printer setting (codes 1 and 2).
 */
public enum WrapMode {
	/**
	 * Not set
	 */
	Undefined,
	/**
	 * Monochrome printing
	 */
	Monochrome,
	/**
	 * Colour printing
	 */
	Color;

	private static final WrapMode[] constants = values();

	static WrapMode fromIndex(int index) {
		return EnumUtils.getByOrdinalOr(constants, index, Undefined);
	}

}
