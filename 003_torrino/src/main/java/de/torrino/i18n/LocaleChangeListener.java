package de.torrino.i18n;

/**
 * Object told of locale changes through {@link I18n#addLocaleChangeListener(LocaleChangeListener)}.
 */
public interface LocaleChangeListener extends Localizable {
}
