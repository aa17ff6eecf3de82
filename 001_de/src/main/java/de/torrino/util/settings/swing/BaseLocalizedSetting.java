package de.torrino.util.settings.swing;

import unnamed.LocalizedAction;

/**
 * Base for settings that are also localized actions. Subclasses must still supply createItem().
 */
abstract class BaseLocalizedSetting extends LocalizedAction implements SettingsProvider
{
    protected BaseLocalizedSetting(String baseKey, String actionKey)
    {
        super(baseKey, actionKey);
    }
}
