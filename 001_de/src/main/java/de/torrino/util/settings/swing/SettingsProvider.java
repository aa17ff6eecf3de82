package de.torrino.util.settings.swing;

import java.util.Locale;

import unnamed.PropertyChangeSource;

/**
 * Each call creates a new editor item for the given locale.
 */
public interface SettingsProvider extends PropertyChangeSource {
    /**
     * Erzeugt eine Settings-item Instanz.
     *
     * @param locale das locale für die Oberfläche
     * @return ein neues Settings-Item
     */
    SettingsItem createItem(Locale locale);
}
