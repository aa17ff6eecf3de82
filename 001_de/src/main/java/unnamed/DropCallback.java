package unnamed;

/**
 * Simple interface for passing on a bunch of strings with some action.
 */
public interface DropCallback {
	/**
	 * Receives a URL string, file names, a single dropped string, or text lines.
	 */
	void accept(String... s);
}
