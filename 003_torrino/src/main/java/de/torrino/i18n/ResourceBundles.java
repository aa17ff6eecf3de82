package de.torrino.i18n;

/**
 * Registration of resource bundles at {@link I18n}.
 */
public final class ResourceBundles {

    private ResourceBundles() {
    }

    /**
     * Register a resource bundle.
     * @param baseName base name of the bundle
     */
    public static void register(String baseName) {
        // Registering a known base name again has no effect.
        I18n.addAppResourceBase(baseName);
    }
}
