/*
 * String setting persisted under its own key in java.util.prefs: load goes through setValue, so
 * listeners hear of a changed value, and save writes or removes the entry.
 */
package de.torrino.util.settings.swing;

import java.util.prefs.Preferences;

import unnamed.StringHolder;

public class DefaultStringSetting extends StringSetting implements StringHolder, PersistentSettings {

    public DefaultStringSetting(String aKey, String aPrefix) {
        super(aKey, aPrefix);
    }

    public DefaultStringSetting(String aKey, String aPrefix, String aDefault) {
        super(aKey, aPrefix);
        this.value = aDefault;
    }


    @Override
    public void load(Preferences pref) {
        // The current value is the fallback, so a missing preference leaves it unchanged.
        setValue(pref.get(getKey(), value));
    }

    @Override
    public void save(Preferences pref) {
        // A null value is stored as an absent key.
        if (value == null)
            pref.remove(getKey());
        else
            pref.put(getKey(), value);
    }

}
