/*
 * Lets editor components follow a localized action-based setting: addComponent and removeComponent
 * register and unregister a PropertyChangeListener on the action's own listener list.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeListener;

import unnamed.LocalizedAction;

abstract class BaseLocalizedSetting extends LocalizedAction implements SettingsProvider
{
    protected BaseLocalizedSetting(String baseKey, String actionKey)
    {
        super(baseKey, actionKey);
    }

    /**
     * Editor components listen to the setting while they are shown.
     */
    void addComponent(PropertyChangeListener component)
    {
        addPropertyChangeListener(component);
    }

    void removeComponent(PropertyChangeListener component)
    {
        removePropertyChangeListener(component);
    }
}
