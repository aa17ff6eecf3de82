/*
 * Keeps a directory in memory under a fixed preference key. readFrom replaces it only when the key
 * is present. storeTo writes the path, or removes the key when the directory is null, so a null
 * value is stored as a missing entry.
 */
package de.torrino.util.settings;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Directory preference property which holds its value in memory between reading and storing.
 */
public class SimpleDirectoryPreferenceProperty implements DirectoryPreferenceProperty {
    @NotNull
    private final String key;
    @Nullable
    private File directory;

    /**
     * @param key preference key
     */
    public SimpleDirectoryPreferenceProperty(@NotNull String key) {
        this.key = key;
    }

    @Nullable
    @Override
    public File getDirectory() {
        return directory;
    }

    @Override
    public void setDirectory(@Nullable File directory) {
        this.directory = directory;
    }

    @Override
    public void readFrom(@NotNull Preferences preferences) {
        final String path = preferences.get(key, null);
        // A missing key leaves any directory set earlier in place instead of clearing it.
        if (path != null) {
            directory = new File(path);
        }
    }

    @Override
    public void storeTo(@NotNull Preferences preferences) {
        if (directory != null) {
            preferences.put(key, directory.getPath());
        }
        else {
            preferences.remove(key);
        }
    }
}
