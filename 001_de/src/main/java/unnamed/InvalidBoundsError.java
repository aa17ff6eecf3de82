package unnamed;

/**
 * Thrown when a bound property is accessed in
 * an object that had not been initialized with bounds.
 */
public class InvalidBoundsError extends Error {

	/**
	 * Creates the error object.
	 */
	public InvalidBoundsError() {
		// Extends Error, so callers need neither catch nor declare it.
		super("Accessing property of invalid bounds!");
	}
}
