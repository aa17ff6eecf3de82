package de.torrino.i18n;

/**
 * Exception whose message is a resource key with arguments, see {@link LocalizedException}.
 */
public class ResourcedException extends LocalizedException {

    private static final long serialVersionUID = -5043541695462117153L;

    /**
     * @param key resource key or message
     */
    public ResourcedException(String key) {
        super(key);
    }

    /**
     * @param key    resource key or message pattern
     * @param params arguments for the placeholders
     */
    public ResourcedException(String key, Object... params) {
        // A Throwable passed after the key lands here as argument %0, not as the cause.
        super(key, params);
    }

    /**
     * @param cause cause
     * @param key   resource key or message
     */
    public ResourcedException(Throwable cause, String key) {
        super(cause, key);
    }

    /**
     * @param cause  cause
     * @param key    resource key or message pattern
     * @param params arguments for the placeholders
     */
    public ResourcedException(Throwable cause, String key, Object... params) {
        super(cause, key, params);
    }

    /**
     * @param t throwable
     * @return message to show to the user
     */
    public static String getUserMessage(Throwable t) {
        // For LocalizedException subclasses, getLocalizedMessage goes through the overridden
        // getMessage, so this returns the looked-up text.
        return ErrorMessages.describe(t);
    }
}
