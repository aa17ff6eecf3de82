/*
 * Wraps a preference item and delegates to it, adding a toString in a fixed locale so Swing lists
 * and combo boxes can show the localized name.
 */
package de.torrino.util.settings.swing;

import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.Icon;

import unnamed.PreferenceItem;

/**
* Lokalisierte Einstellungen ggf. mit Icon.
*/
class LocalizedItem<F> implements PreferenceItem<F>
{
private final PreferenceItem<F> wrapped;
private final Locale locale;

public LocalizedItem(PreferenceItem<F> choice, Locale locale)
{
    this.wrapped = choice;
    this.locale = locale;
}

public String getName(Locale locale)
{
    return wrapped.getName(locale);
}

public String getDescription(Locale locale)
{
    return wrapped.getDescription(locale);
}

public Icon getIcon(Locale locale)
{
    return wrapped.getIcon(locale);
}

public void save(Preferences prefs, String key)
{
    wrapped.save(prefs, key);
}

public boolean load(Preferences prefs, String key)
{
    return wrapped.load(prefs, key);
}

public F getValue()
{
    return wrapped.getValue();
}

/**
 * Gives back the original item, which the combo editor commits and compares against setting
 * values.
 */
public PreferenceItem<F> getWrapped()
{
    return wrapped;
}

/**
 * Uses the locale from construction, unlike the other methods, which take the locale on each call.
 */
public String toString()
{
    return wrapped.getName(locale);
}
}
