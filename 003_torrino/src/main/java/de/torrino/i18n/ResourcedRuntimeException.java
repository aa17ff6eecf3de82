package de.torrino.i18n;

import java.util.Locale;

/**
 * Runtime exception whose message is a resource key (or plain text) with arguments for its
 * placeholders, looked up in {@link I18n} when it is requested.
 */
public class ResourcedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 8718468937524505380L;

    /**
     * Kept unresolved and looked up on each getMessage call.
     */
    private final String key;
    private final Object[] params;

    /**
     * @param key resource key or message
     */
    public ResourcedRuntimeException(String key) {
        this(null, key);
    }

    /**
     * @param key    resource key or message pattern
     * @param params arguments for the placeholders
     */
    public ResourcedRuntimeException(String key, Object... params) {
        // new ResourcedRuntimeException("k", ex) lands here: ex becomes argument %0, not the
        // cause.
        this(null, key, params);
    }

    /**
     * @param cause cause
     * @param key   resource key or message
     */
    public ResourcedRuntimeException(Throwable cause, String key) {
        this(cause, key, new Object[0]);
    }

    /**
     * @param cause  cause
     * @param key    resource key or message pattern
     * @param params arguments for the placeholders
     */
    public ResourcedRuntimeException(Throwable cause, String key, Object... params) {
        super(key, cause);
        this.key = key;
        this.params = params;
    }

    /**
     * @param locale locale, {@code null} for the current locale
     * @return message in the given locale
     */
    public String getMessage(Locale locale) {
        // Shares LocalizedException's lookup, so an unknown key falls back to the key text here
        // too.
        return LocalizedException.localize(locale, key, params);
    }

    @Override
    public String getMessage() {
        // Overridden so that getLocalizedMessage and toString show the looked-up text.
        return getMessage(null);
    }
}
