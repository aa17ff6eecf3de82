/*
 * Base for editors that group several settings items: commit and release are forwarded to each
 * item added with addItem, in insertion order. It has no accessory and uses its name as title.
 */
package de.torrino.util.settings.swing;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JComponent;

abstract class CompositeSetting extends SettingItem
{
private final Collection<SettingsItem> items = new LinkedList<SettingsItem>();

    public CompositeSetting(String baseKey, Locale locale)
    {
        super(baseKey, locale);
    }

public JComponent getAccessory()
{
    return null;
}

public String getTitle()
{
    return super.getName();
}

public void commit()
{
    for(SettingsItem setting: items)
    {
        setting.commit();
    }
}

public void release()
{
    for(SettingsItem setting: items)
    {
        setting.release();
    }
}

protected void addItem(SettingsItem item)
{
    items.add(item);
}
}
