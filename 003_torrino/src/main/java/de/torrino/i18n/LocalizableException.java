package de.torrino.i18n;

/**
 * Exception whose message is a resource key with arguments, see {@link LocalizedException}.
 */
public class LocalizableException extends LocalizedException {

    private static final long serialVersionUID = 3468127751259370262L;

    /**
     * @param key resource key or message
     */
    public LocalizableException(String key) {
        // Ends with an empty argument array.
        super(key);
    }

    /**
     * @param key    resource key or message pattern
     * @param params arguments for the placeholders
     */
    public LocalizableException(String key, Object... params) {
        // A Throwable passed after the key lands here as argument %0; it becomes the cause only
        // when passed first.
        super(key, params);
    }

    /**
     * @param cause cause
     * @param key   resource key or message
     */
    public LocalizableException(Throwable cause, String key) {
        super(cause, key);
    }

    /**
     * @param cause  cause
     * @param key    resource key or message pattern
     * @param params arguments for the placeholders
     */
    public LocalizableException(Throwable cause, String key, Object... params) {
        super(cause, key, params);
    }
}
