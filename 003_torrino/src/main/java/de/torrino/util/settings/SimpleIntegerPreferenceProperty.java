package de.torrino.util.settings;

import de.torrino.annotation.NotNull;

import java.util.prefs.Preferences;

/**
 * Integer preference property which holds its value in memory until it is stored.
 */
public class SimpleIntegerPreferenceProperty implements IntegerPreferenceProperty {
    @NotNull
    private final String key;
    private int value;

    /**
     * @param key          preference key
     * @param defaultValue value until another one is set
     */
    public SimpleIntegerPreferenceProperty(@NotNull String key, int defaultValue) {
        this.key = key;
        // Nothing in this class reads the stored value back, so the value is the default until
        // setValue is called.
        this.value = defaultValue;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void storeTo(@NotNull Preferences preferences) {
        // This always writes, even when the value is still the default.
        preferences.putInt(key, value);
    }
}
