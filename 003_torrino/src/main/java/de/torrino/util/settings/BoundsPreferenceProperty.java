package de.torrino.util.settings;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.Preferences;

/**
 * The bounds of a window kept under a key in the user's preferences,
 * stored as {@code x,y,width,height}.
 */
public class BoundsPreferenceProperty {
    @NotNull
    private final String key;
    @Nullable
    private Rectangle bounds;

    /**
     * @param key preference key
     */
    public BoundsPreferenceProperty(@NotNull String key) {
        this.key = key;
    }

    /**
     * Read the bounds from the preferences. A missing or unreadable value leaves the bounds as they are.
     * @param preferences preferences to read from
     */
    public void readFrom(@NotNull Preferences preferences) {
        final String value = preferences.get(key, null);
        if (value != null) {
            // Anything but exactly four comma-separated parts is ignored, so "10,20,300,200" gives
            // x 10, y 20, width 300 and height 200, while "10,20,300" leaves the bounds unchanged.
            final String[] parts = value.split(",");
            if (parts.length == 4) {
                try {
                    // If any of the four parts is not an integer, the bounds read before stay as
                    // they were.
                    bounds = new Rectangle(Integer.parseInt(parts[0].trim()),
                                           Integer.parseInt(parts[1].trim()),
                                           Integer.parseInt(parts[2].trim()),
                                           Integer.parseInt(parts[3].trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /**
     * Give a window the bounds read before.
     * @param window window
     * @return {@code true} if the bounds were set, {@code false} if no bounds are known
     */
    public boolean setWindowBounds(@NotNull Window window) {
        // A rectangle with a width or height of 0 or less counts as unknown, so a window is never
        // shrunk to nothing.
        if (bounds == null || bounds.isEmpty()) {
            return false;
        }
        window.setBounds(bounds);
        return true;
    }

    /**
     * Keep the current bounds of a window and write them to the preferences.
     * @param preferences preferences to write to
     * @param window      window
     */
    public void storeWindowBounds(@NotNull Preferences preferences, @NotNull Window window) {
        // The bounds are kept in memory as well, so a later setWindowBounds uses them without
        // reading the preferences again.
        bounds = window.getBounds();
        preferences.put(key, bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
    }
}
