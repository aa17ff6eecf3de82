package de.torrino.util.settings.swing;

import unnamed.StoredPreference;

/**
 * Ein Einstellungs-Provider, dessen Einstellungen gespeichert und geladen werden.
 */
public interface PersistentSettings extends StoredPreference, SettingsProvider
{
}
