package de.torrino.util.settings;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * A directory kept under a key in the user's preferences.
 */
public interface DirectoryPreferenceProperty {
    /**
     * @return the current directory, or {@code null} if none is known
     */
    @Nullable
    File getDirectory();

    /**
     * @param directory the new directory, or {@code null} to forget it
     */
    void setDirectory(@Nullable File directory);

    /**
     * Read the value from the preferences.
     * @param preferences preferences to read from
     */
    void readFrom(@NotNull Preferences preferences);

    /**
     * Write the current value to the preferences.
     * @param preferences preferences to write to
     */
    void storeTo(@NotNull Preferences preferences);
}
