package unnamed;

/**
 * Media type of a printer setting (codes 1 to 3; higher codes are the driver's own).
 */
public enum RightEdgeStyle {
	Standard(1),
	Transparency(2),
	Glossy(3),
	DriverDefined(256);

	/**
	 * Used when the setting gives none.
	 */
	public static final RightEdgeStyle DEFAULT = Standard;

	private final int code;

	RightEdgeStyle(int code) {
		this.code = code;
	}

	/**
	 * @return the value of the code; codes from 256 on are {@link #DriverDefined}, unknown ones
	 * {@link #DEFAULT}
	 */
	static RightEdgeStyle fromIndex(int index) {
		if (index >= DriverDefined.code) {
			return DriverDefined;
		}
		for (RightEdgeStyle style : values()) {
			if (style.code == index) {
				return style;
			}
		}
		return DEFAULT;
	}

}
