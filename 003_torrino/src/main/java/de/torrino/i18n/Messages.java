package de.torrino.i18n;

/**
 * Access to the texts of the resource bundles registered at {@link I18n}.
 */
public final class Messages {

    private Messages() {
    }

    /**
     * Get a text in the current locale.
     * @param key resource key
     * @return text
     */
    public static String translate(String key) {
        // Throws MissingResourceException for unknown keys; unlike the exceptions, it never falls
        // back to the key itself.
        return I18n.getString(key);
    }
}
