package unnamed;

/**
 * Two-sided printing mode of a printer setting (codes 1 to 3).
 */
public enum Anchor {
	Undefined,
	Simplex,
	Vertical,
	Horizontal;

	private static final Anchor[] constants = values();

	static Anchor fromIndex(int index) {
		return EnumUtils.getByOrdinalOr(constants, index, Undefined);
	}

}
