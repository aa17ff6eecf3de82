package unnamed;

/**
 * Colour matching (ICM) intent of a printer setting (codes 1 to 4; higher codes are the driver's own).
 */
public enum TopEdgeStyle {
	Saturate(1),
	Contrast(2),
	Colorimetric(3),
	AbsColorimetric(4),
	DriverDefined(256);

	/**
	 * Used when the setting gives none.
	 */
	public static final TopEdgeStyle DEFAULT = Saturate;

	private final int code;

	TopEdgeStyle(int code) {
		this.code = code;
	}

	/**
	 * @return the value of the code; codes from 256 on are {@link #DriverDefined}, unknown ones
	 * {@link #DEFAULT}
	 */
	static TopEdgeStyle fromIndex(int index) {
		if (index >= DriverDefined.code) {
			return DriverDefined;
		}
		for (TopEdgeStyle style : values()) {
			if (style.code == index) {
				return style;
			}
		}
		return DEFAULT;
	}

}
