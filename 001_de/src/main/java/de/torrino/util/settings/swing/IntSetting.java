/*
 * Persists an integer setting in java.util.prefs. The constructor overloads fill in defaults: step
 * 1, nullable false, and the full int range when no bounds are given. Each overload chains down to
 * the seven-argument form, which hands everything to IntSettingBase.
 */
package de.torrino.util.settings.swing;

import java.util.prefs.Preferences;

import unnamed.ObservableSetting;

public class IntSetting extends IntSettingBase implements ObservableSetting, PersistentSettings
{
	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

	public IntSetting(String key, String prefKey, int init)
	{
	    this(key, prefKey, init, false);
	}

	public IntSetting(String key, String prefKey, int init, boolean nullable)
	{
	    this(key, prefKey, init, 1, nullable);
	}

	public IntSetting(String key, String prefKey, int init, int step, boolean nullable)
	{
		// Without bounds, the range is Integer.MIN_VALUE through Integer.MAX_VALUE.
		this(key, prefKey, init, Integer.MIN_VALUE, Integer.MAX_VALUE, step, nullable);
	}

	public IntSetting(String key, String prefKey, int init, int min, int max)
	{
		this(key, prefKey, init, min, max, false);
	}

	public IntSetting(String key, String prefKey, int init, int min, int max, boolean nullable)
	{
		this(key, prefKey, init, min, max, 1, nullable);
	}

	public IntSetting(String key, String prefKey, int init, int min, int max, int step)
	{
	    this(key, prefKey, init, min, max, step, false);
	}

	public IntSetting(String key, String prefKey, int init, int min, int max, int step, boolean nullable)
	{
		super(key, prefKey, init, min, max, step, nullable);
	}

	// -------------------------------------------------------------------------
	//
	//		PersistentSettings Erweiterung
	//
	// -------------------------------------------------------------------------


	@Override
	public void load(Preferences prefs)
	{
		// The current value is the default, and prefs.getInt also returns that default for stored
		// text that is not a valid int; the result goes through setIntValue.
		setIntValue(prefs.getInt(getKey(), getValue().intValue()));
	}

	@Override
	public void save(Preferences prefs)
	{
	    prefs.putInt(getKey(), getValue().intValue());
	}
}
