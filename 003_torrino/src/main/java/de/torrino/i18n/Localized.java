package de.torrino.i18n;

/**
 * Object told of locale changes through {@link I18n#addLocalizationChangeListener(Localized)}.
 */
public interface Localized extends Localizable {
}
