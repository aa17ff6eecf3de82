package unnamed;

/**
 * Font type
 */
public enum FontType {
	/**
	 * Not set
	 */
	Undefined,
	/**
	 * Bitmap font type
	 */
	Bitmap,
	/**
	 * Download font type
	 */
	Download,
	/**
	 * Subdevice font type
	 */
	SubDev,
	/**
	 * Download outline font type
	 */
	DownloadOutline;

	private static final FontType[] constants = values();

	/**
	 * Maps a stored index to a constant by ordinal; Undefined is the fallback handed to EnumUtils.
	 */
	static FontType fromIndex(int index) {
		return EnumUtils.getByOrdinalOr(constants, index, Undefined);
	}

}
