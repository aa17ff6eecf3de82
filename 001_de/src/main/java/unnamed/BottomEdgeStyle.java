package unnamed;

/**
 * Dithering of a printer setting (codes 1 to 5 and 10; higher codes are the driver's own).
 */
public enum BottomEdgeStyle {
	None(1),
	Coarse(2),
	Fine(3),
	LineArt(4),
	ErrorDiffusion(5),
	Grayscale(10),
	DriverDefined(256);

	/**
	 * Used when the setting gives no dithering.
	 */
	public static final BottomEdgeStyle DEFAULT = None;

	private final int code;

	BottomEdgeStyle(int code) {
		this.code = code;
	}

	/**
	 * @return the style of the code; codes from 256 on are {@link #DriverDefined}, unknown ones
	 * {@link #DEFAULT}
	 */
	static BottomEdgeStyle fromIndex(int index) {
		if (index >= DriverDefined.code) {
			return DriverDefined;
		}
		for (BottomEdgeStyle style : values()) {
			if (style.code == index) {
				return style;
			}
		}
		return DEFAULT;
	}

}
