package unnamed;

/**
 * Colour matching (ICM) method of a printer setting (codes 1 to 4; higher codes are the driver's own).
 */
public enum LeftEdgeStyle {
	None(1),
	System(2),
	Driver(3),
	Device(4),
	DriverDefined(256);

	/**
	 * Used when the setting gives none.
	 */
	public static final LeftEdgeStyle DEFAULT = None;

	private final int code;

	LeftEdgeStyle(int code) {
		this.code = code;
	}

	/**
	 * @return the value of the code; codes from 256 on are {@link #DriverDefined}, unknown ones
	 * {@link #DEFAULT}
	 */
	static LeftEdgeStyle fromIndex(int index) {
		if (index >= DriverDefined.code) {
			return DriverDefined;
		}
		for (LeftEdgeStyle style : values()) {
			if (style.code == index) {
				return style;
			}
		}
		return DEFAULT;
	}

}
