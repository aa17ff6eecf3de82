package de.torrino.i18n;

import java.util.Locale;

/**
 * Object whose texts depend on a locale. Registered at {@link I18n}, it is told when the current
 * locale changes.
 */
public interface Localizable {

    /**
     * Set the locale and update the texts.
     * @param locale new locale
     */
    void setLocale(Locale locale);

    /** @return locale of the texts */
    Locale getLocale();
}
