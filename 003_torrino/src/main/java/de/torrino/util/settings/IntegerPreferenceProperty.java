package de.torrino.util.settings;

import de.torrino.annotation.NotNull;

import java.util.prefs.Preferences;

/**
 * An integer value kept under a key in the user's preferences.
 */
public interface IntegerPreferenceProperty {
    /**
     * @return the current value
     */
    int getValue();

    /**
     * @param value the new value
     */
    void setValue(int value);

    /**
     * Write the current value to the preferences.
     * @param preferences preferences to write to
     */
    void storeTo(@NotNull Preferences preferences);
}
