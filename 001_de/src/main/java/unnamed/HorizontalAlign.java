package unnamed;

/**
 * Paper orientation of a printer setting (the first value of the setting block, codes 1 and 2).
 */
public enum HorizontalAlign {
	Undefined,
	Portrait,
	Landscape;

	private static final HorizontalAlign[] constants = values();

	static HorizontalAlign fromIndex(int index) {
		return EnumUtils.getByOrdinalOr(constants, index, Undefined);
	}

}
