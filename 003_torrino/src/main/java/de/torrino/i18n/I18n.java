package de.torrino.i18n;

import de.torrino.util.debug.Debug;

import java.io.PrintStream;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Internationalization support.
 * <p>
 * Resource bundles (usually {@link java.util.ListResourceBundle} classes with locale variants
 * like {@code Name_de}) are registered by their base name. A key is looked up in all registered
 * bundles in the order of registration, for the current locale unless another is given. Texts
 * may hold the placeholders {@code %0}, {@code %1}, ... which the {@code format} methods fill.
 * <p>
 * Objects implementing {@link Localizable} may register to be told when the current locale
 * changes.
 */
public final class I18n {

    /** Loads only the requested locale and its parents, never the JVM's default locale. */
    private static final ResourceBundle.Control CONTROL =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);

    /**
     * Base names in registration order; when several bundles hold a key, the earliest registered
     * wins. Copy-on-write, so lookups iterate a snapshot while other threads register.
     */
    private static final List<String> bases = new CopyOnWriteArrayList<>();
    /**
     * Entries are held strongly; wrap an object in a LocalizableListener so it can still be
     * garbage collected. The same object may be listed more than once.
     */
    private static final List<Localizable> localizables = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a locale set on one thread is seen by lookups on any other.
     */
    private static volatile Locale locale = Locale.getDefault();

    private I18n() {
    }

    /**
     * Register a resource bundle.
     * @param baseName base name of the bundle, i.e. the fully qualified class name
     */
    public static void addAppResourceBase(String baseName) {
        // Registering a known name again does nothing, so its place in the lookup order stays.
        if (!bases.contains(baseName)) {
            try {
                // Loaded only to warn early; the result is discarded and the bundle is fetched
                // again for each lookup.
                ResourceBundle.getBundle(baseName, Locale.ROOT, I18n.class.getClassLoader(), CONTROL);
            } catch (MissingResourceException e) {
                Debug.warn("Resource bundle %0 not found!", baseName);
            }
            // Added even when not found; getString then skips it on each lookup.
            bases.add(baseName);
        }
    }

    /**
     * Register a resource bundle.
     * @param baseName base name of the bundle
     */
    public static void addResourceBundle(String baseName) {
        addAppResourceBase(baseName);
    }

    /**
     * Register a resource bundle.
     * @param baseName base name of the bundle
     */
    public static void addResourceBase(String baseName) {
        addAppResourceBase(baseName);
    }

    /**
     * Register a resource bundle.
     * @param baseName base name of the bundle
     */
    public static void addBundle(String baseName) {
        addAppResourceBase(baseName);
    }

    /** @return current locale */
    public static Locale getDefaultLocale() {
        return locale;
    }

    /** @return current locale */
    public static Locale getLocale() {
        return locale;
    }

    /**
     * Set the current locale and tell all registered localizables.
     * @param newLocale new locale
     */
    public static void setDefaultLocale(Locale newLocale) {
        // Set before the loop, so a listener calling getString without a locale already gets the
        // new one.
        locale = newLocale;
        // Iterates a snapshot, so removing entries inside the loop is allowed. Listeners run on
        // the caller's thread.
        for (Localizable localizable : localizables) {
            // Listeners whose object was collected are dropped here instead of being told.
            if (localizable instanceof LocalizableListener && !((LocalizableListener) localizable).isAlive()) {
                localizables.remove(localizable);
            } else {
                localizable.setLocale(newLocale);
            }
        }
    }

    /**
     * Get a text in the current locale.
     * @param key resource key
     * @return text
     * @throws MissingResourceException if no registered bundle holds the key
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    /**
     * Get a text.
     * @param key       resource key
     * @param theLocale locale, {@code null} for the current locale
     * @return text
     * @throws MissingResourceException if no registered bundle holds the key
     */
    public static String getString(String key, Locale theLocale) {
        // The current locale is read once, so a concurrent change can't mix locales within one
        // lookup.
        final Locale loc = theLocale != null ? theLocale : locale;
        for (String base : bases) {
            final ResourceBundle bundle;
            try {
                // The no-fallback control tries e.g. de_DE, then de, then the root bundle, never
                // the JVM default locale. ResourceBundle caches loaded bundles.
                bundle = ResourceBundle.getBundle(base, loc, I18n.class.getClassLoader(), CONTROL);
            } catch (MissingResourceException e) {
                // A base with neither this locale nor a root bundle is skipped, not an error.
                continue;
            }
            // containsKey also searches parent bundles, so a key held only by the root bundle is
            // found for every locale.
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        // Also thrown when no bundle is registered at all.
        throw new MissingResourceException("Can't find resource for key " + key + " (" + loc + ")", I18n.class.getName(), key);
    }

    /**
     * Get a text.
     * @param key       resource key
     * @param theLocale locale, {@code null} for the current locale
     * @return text
     */
    public static String getLocalizedString(String key, Locale theLocale) {
        return getString(key, theLocale);
    }

    /**
     * Get a text.
     * @param key       resource key
     * @param theLocale locale, {@code null} for the current locale
     * @return text
     */
    public static String getStringForLocale(String key, Locale theLocale) {
        return getString(key, theLocale);
    }

    /**
     * Get a text in the current locale.
     * @param key resource key
     * @return text
     */
    public static String getResourceString(String key) {
        return getString(key, null);
    }

    /**
     * Get a text in the current locale.
     * @param key resource key
     * @return text
     */
    public static String translate(String key) {
        return getString(key, null);
    }

    /**
     * Get a text in the current locale and fill its placeholders.
     * @param key  resource key
     * @param args arguments for the placeholders {@code %0}, {@code %1}, ...
     * @return text
     */
    public static String format(String key, Object... args) {
        return format((Locale) null, key, args);
    }

    /**
     * Get a text with one argument.
     * @param key       resource key
     * @param arg       argument for the placeholder {@code %0}
     * @param theLocale locale, {@code null} for the current locale
     * @return text
     */
    public static String format(String key, Object arg, Locale theLocale) {
        // format("k", x, locale) picks this overload, so the locale is used as the locale and not
        // as a second argument.
        return format(theLocale, key, arg);
    }

    /**
     * Get a text and fill its placeholders.
     * @param theLocale locale, {@code null} for the current locale
     * @param key       resource key
     * @param args      arguments for the placeholders {@code %0}, {@code %1}, ...
     * @return text
     */
    public static String format(Locale theLocale, String key, Object... args) {
        // A missing key throws MissingResourceException before any formatting.
        return Debug.format(getString(key, theLocale), args);
    }

    /**
     * Get a text in the current locale and fill its placeholders.
     * @param key  resource key
     * @param args arguments for the placeholders
     * @return text
     */
    public static String getFormattedString(String key, Object... args) {
        return format((Locale) null, key, args);
    }

    /**
     * Get a text and fill its placeholders.
     * @param theLocale locale, {@code null} for the current locale
     * @param key       resource key
     * @param args      arguments for the placeholders
     * @return text
     */
    public static String getFormattedString(Locale theLocale, String key, Object... args) {
        return format(theLocale, key, args);
    }

    /**
     * Print the keys and texts of all registered bundles.
     * @param out       output
     * @param theLocale locale
     */
    public static void printResources(PrintStream out, Locale theLocale) {
        // One section per base, in lookup order.
        for (String base : bases) {
            out.println("# " + base + " (" + theLocale + ")");
            try {
                // theLocale must not be null; ResourceBundle.getBundle rejects null with a
                // NullPointerException.
                final ResourceBundle bundle = ResourceBundle.getBundle(base, theLocale, I18n.class.getClassLoader(), CONTROL);
                // keySet includes the parents' keys; the TreeSet sorts them for stable output.
                for (String key : new TreeSet<>(bundle.keySet())) {
                    // getObject lets non-string values print through toString instead of failing
                    // as getString would.
                    out.println(key + "=" + bundle.getObject(key));
                }
            } catch (MissingResourceException e) {
                out.println("# not found");
            }
        }
    }

    /**
     * Register an object to be told of locale changes.
     * @param localizable localizable
     */
    public static void addLocalizable(Localizable localizable) {
        // No duplicate check: an object added twice is told twice.
        localizables.add(localizable);
    }

    /**
     * Register an object to be told of locale changes.
     * @param localizable localizable, usually a {@link LocalizableListener}
     */
    public static void addListener(Localizable localizable) {
        addLocalizable(localizable);
    }

    /**
     * Register an object to be told of locale changes.
     * @param localizable localizable, usually a {@link LocalizableListener}
     */
    public static void addLocaleListener(Localizable localizable) {
        addLocalizable(localizable);
    }

    /**
     * Register an object to be told of locale changes.
     * @param localizable localizable, usually a {@link LocalizableHandle}
     */
    public static void registerLocalizable(Localizable localizable) {
        addLocalizable(localizable);
    }

    /**
     * Register an object to be told of locale changes.
     * @param listener listener
     */
    public static void addLocaleChangeListener(LocaleChangeListener listener) {
        addLocalizable(listener);
    }

    /**
     * Register an object to be told of locale changes.
     * @param localized localized object
     */
    public static void addLocalizationChangeListener(Localized localized) {
        addLocalizable(localized);
    }

    /**
     * Unregister an object, also when it was registered through a {@link LocalizableListener}.
     * @param localizable localizable
     */
    public static void removeLocalizable(Localizable localizable) {
        // Iterates a snapshot and removes every match, including duplicates.
        for (Localizable registered : localizables) {
            // Compared by identity, not equals.
            if (registered == localizable
                    || registered instanceof LocalizableListener && ((LocalizableListener) registered).wraps(localizable)) {
                localizables.remove(registered);
            }
        }
    }

    /**
     * Unregister an object.
     * @param localizable localizable
     */
    public static void removeListener(Localizable localizable) {
        removeLocalizable(localizable);
    }

    /**
     * Unregister an object.
     * @param listener listener
     */
    public static void removeLocaleChangeListener(LocaleChangeListener listener) {
        removeLocalizable(listener);
    }

    /**
     * Unregister an object.
     * @param localized localized object
     */
    public static void removeLocalizationChangeListener(Localized localized) {
        removeLocalizable(localized);
    }
}
