package de.torrino.util.settings;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.Icon;

/**
 * One of a fixed set of values which can be chosen in the settings and kept in the user's
 * preferences.
 * @param <T> type of the value
 */
public interface EnumValue<T> {
    /**
     * @param l locale, {@code null} for the default locale
     * @return short name to show for this value
     */
    @NotNull
    String getShortName(@Nullable Locale l);

    /**
     * @param l locale, {@code null} for the default locale
     * @return longer description of this value, or {@code null} if there is none
     */
    @Nullable
    String getLongName(@Nullable Locale l);

    /**
     * @param l locale, {@code null} for the default locale
     * @return icon to show for this value, or {@code null} if there is none
     */
    @Nullable
    Icon getIcon(@Nullable Locale l);

    /**
     * Store this value in the preferences.
     * @param p   preferences
     * @param key key under which the value is stored
     */
    void storeTo(@NotNull Preferences p, @NotNull String key);

    /**
     * @param p   preferences
     * @param key key under which the value is stored
     * @return {@code true} if this value is the one stored under the key
     */
    boolean isEqualTo(@NotNull Preferences p, @NotNull String key);

    /**
     * @return the value itself
     */
    T getRealValue();
}
