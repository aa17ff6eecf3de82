/*
 * Adds persistence to a boolean setting, storing it in java.util.prefs under the setting key.
 */
package de.torrino.util.settings.swing;

import java.util.prefs.Preferences;

import unnamed.BooleanPreference;

public class BooleanSetting extends AbstractBooleanSetting implements PersistentSettings, BooleanPreference
{

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

	public BooleanSetting(String key, String prefKey, boolean init)
	{
	    // This short form passes false for nullable.
	    this(key, prefKey, false, init);
	}

	public BooleanSetting(String key, String prefKey, boolean nullable, boolean init)
	{
	    super(key, prefKey, nullable, init);
	}

	// -------------------------------------------------------------------------
	//
	//		PersistentSettings Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void load(Preferences prefs)
	{
	    // The current value serves as the default, so a missing key leaves the value as it is; the
	    // loaded value still goes through the setting's normal setter.
	    setValue(prefs.getBoolean(getKey(), getValue().booleanValue()));
	}

	@Override
	public void save(Preferences prefs)
	{
	    // Written under getKey(), the same key that load reads.
	    prefs.putBoolean(getKey(), getValue().booleanValue());
	}
}
