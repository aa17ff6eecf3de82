package de.torrino.i18n;

import de.torrino.util.debug.Debug;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Exception whose message is a resource key (or, if no registered bundle holds it, a plain text)
 * with arguments for its placeholders {@code %0}, {@code %1}, ... The message is looked up in
 * {@link I18n} when it is requested.
 */
public class LocalizedException extends Exception {

    private static final long serialVersionUID = -2296384726103580017L;

    /**
     * The key, not the looked-up text, is kept, so each getMessage call follows the current
     * locale.
     */
    private final String key;
    /**
     * The caller's array is kept as given; changing it later changes the message.
     */
    private final Object[] params;

    /**
     * @param key resource key or message
     */
    public LocalizedException(String key) {
        this(null, key);
    }

    /**
     * @param key    resource key or message pattern
     * @param params arguments for the placeholders
     */
    public LocalizedException(String key, Object... params) {
        this(null, key, params);
    }

    /**
     * @param cause cause
     * @param key   resource key or message
     */
    public LocalizedException(Throwable cause, String key) {
        // Empty array, so the key-only constructors and this one format alike.
        this(cause, key, new Object[0]);
    }

    /**
     * @param cause  cause
     * @param key    resource key or message pattern
     * @param params arguments for the placeholders
     */
    public LocalizedException(Throwable cause, String key, Object... params) {
        // The raw key is the detail message, but getMessage is overridden, so getLocalizedMessage
        // and toString show the looked-up text.
        super(key, cause);
        this.key = key;
        this.params = params;
    }

    /**
     * @param locale locale, {@code null} for the current locale
     * @return message in the given locale
     */
    public String getMessage(Locale locale) {
        return localize(locale, key, params);
    }

    /**
     * @return message in the current locale
     */
    @Override
    public String getMessage() {
        return getMessage(null);
    }

    /**
     * Look up a message and fill its placeholders.
     * @param locale locale, {@code null} for the current locale
     * @param key    resource key, or the message itself if no bundle holds it
     * @param params arguments for the placeholders
     * @return message
     */
    static String localize(Locale locale, String key, Object[] params) {
        String pattern;
        try {
            pattern = I18n.getString(key, locale);
        } catch (MissingResourceException e) {
            // An unknown key is itself the pattern, e.g. "File %0 not found" with one argument is
            // filled as plain text.
            pattern = key;
        }
        return Debug.format(pattern, params);
    }
}
