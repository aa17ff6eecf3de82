package unnamed;

/**
 * Exception for problems when accessing ACIS files.
 */
public abstract class BaseSatException extends Exception {
    /**
     * Checked exception; because the class is abstract, only subclasses can be created.
     */
    protected BaseSatException(String message) {
        super(message);
    }

    protected BaseSatException(String message, Throwable cause) {
        super(message, cause);
    }
}
