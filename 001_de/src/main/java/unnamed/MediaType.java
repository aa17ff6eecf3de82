package unnamed;

/**
 * Tray media type
 */
public enum MediaType {
	/**
	 * Not set
	 */
	Undefined,
	/**
	 * Plain paper
	 */
	Standard,
	/**
	 * Transparent media
	 */
	Transparency,
	/**
	 * Glossy media
	 */
	Glossy;

	/**
	 * Built once, since values() returns a new array on every call.
	 */
	private static final MediaType[] constants = values();

}
