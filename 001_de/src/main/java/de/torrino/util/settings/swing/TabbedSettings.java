package de.torrino.util.settings.swing;

import java.util.prefs.Preferences;

/**
* Ein Container (Gruppe) für {@link PersistentSettings}.
*/
public class TabbedSettings extends SettingsGroup<PersistentSettings> implements PersistentSettings
{
    /**
    * Konstruktor der {@code TabbedSettings}-Klasse.
    *
    * @param prefix der Gruppen-Prefix
    * @param tabbed Anzeige in Tabs?
    * @param children Untereinstellungen
    */
    public TabbedSettings(String prefix, boolean tabbed, PersistentSettings... children)
    {
        super(prefix, tabbed, children);
    }

    /**
    * Konstruktor der {@code TabbedSettings}-Klasse ohne Untereinstellungen.
    *
    * @param prefix der Gruppen-Prefix
    * @param tabbed Anzeige in Tabs?
    */
    public TabbedSettings(String prefix, boolean tabbed)
    {
        super(prefix, tabbed);
    }

    /**
    * Lädt die Untereinstellungen und bei Tab-Anzeige den Tab-Index.
    *
    * @param prefs die Preferences, aus denen gelesen wird
    */
    public void load(Preferences prefs)
    {
        for(PersistentSettings child: children)
        {
            child.load(prefs);
        }
        // Children are loaded first. The tab index is read from prefix + "-TABIDX", so prefix
        // "view" gives "view-TABIDX". The current index is the default when the key is missing.
        if(tabbed) setTabIndex(prefs.getInt(prefix + "-TABIDX", getTabIndex()));
    }

    /**
    * Speichert die Untereinstellungen und bei Tab-Anzeige den Tab-Index.
    *
    * @param prefs die Preferences, in die geschrieben wird
    */
    public void save(Preferences prefs)
    {
        for(PersistentSettings child: children)
        {
            child.save(prefs);
        }
        // Stored under the same key as in load(), and only for tabbed groups.
        if(tabbed) prefs.putInt(prefix + "-TABIDX", getTabIndex());
    }
}
