/*
 * Persists a double setting in java.util.prefs under the setting key, with the current value as
 * the default when nothing is stored.
 */
package de.torrino.util.settings.swing;

import java.util.prefs.Preferences;

import unnamed.RawPreference;

public class DoubleSetting extends DoubleSettingBase implements PersistentSettings, RawPreference
{
	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

	public DoubleSetting(String key, String prefKey, double value, double min, double max, double step)
	{
	    // Passes false for nullable.
	    this(key, prefKey, value, min, max, step, false);
	}

	public DoubleSetting(String key, String prefKey, double value, double min, double max, double step, boolean nullable)
	{
		super(key, prefKey, value, min, max, step, nullable);
	}

	// -------------------------------------------------------------------------
	//
	//		PersistentSettings Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void load(Preferences prefs)
	{
	    // A missing key returns the default, which is the current value, so load leaves the value
	    // unchanged. Preferences.getDouble also returns that default for stored text that is not a
	    // valid double.
	    setValue(prefs.getDouble(getKey(), getValue().doubleValue()));
	}

	@Override
	public void save(Preferences prefs)
	{
	    prefs.putDouble(getKey(), getValue().doubleValue());
	}
}
