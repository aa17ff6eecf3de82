/*
 * Looks up localized strings through I18n for a given locale.
 */
package unnamed;

import de.torrino.i18n.I18n;

import java.util.Locale;
import java.util.MissingResourceException;

public class Messages {

    private static final double[] PRESET_SCALES = {0.1, 0.2, 0.25, 0.5, 1};

    /**
     * A missing key yields null instead of an exception, so callers must handle null.
     */
    public static String localize(final String key, final Locale locale) {
        try {
            return I18n.getString(key, locale);
        } catch( final MissingResourceException e ) {
            return null;
        }
    }

}
