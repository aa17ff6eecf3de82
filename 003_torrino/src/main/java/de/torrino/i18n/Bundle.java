package de.torrino.i18n;

/**
 * Access to the resource bundles registered at {@link I18n}.
 */
public final class Bundle {

    private Bundle() {
    }

    /**
     * Register a resource bundle.
     * @param baseName base name of the bundle
     */
    public static void addResourceBundle(String baseName) {
        // Only delegates to I18n, which holds the registered bundles.
        I18n.addAppResourceBase(baseName);
    }

    /**
     * Get a text in the current locale.
     * @param key resource key
     * @return text
     */
    public static String getString(String key) {
        // Same lookup as I18n.getString, including its handling of missing keys.
        return I18n.getString(key);
    }
}
