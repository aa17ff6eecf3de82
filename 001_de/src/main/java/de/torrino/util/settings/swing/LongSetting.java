/*
 * Holds a long setting with a range and a step, created as not nullable, and reads and writes it
 * in java.util.prefs under getKey().
 */
package de.torrino.util.settings.swing;

import java.util.prefs.Preferences;

/**
 * Long setting with a range and a step, persisted as a long under the preference key.
 */
public class LongSetting extends NumberSetting implements PersistentSettings
{
	private final long min;
	private final long max;
	private final long step;
	private long value;

	public LongSetting(String key, String prefKey, long init, long min, long max, long step)
	{
		super(key, prefKey, false);
		this.value = init;
		this.min = min;
		this.max = max;
		this.step = step;
	}

	@Override
	public Long getMinimum()
	{
		return min;
	}

	@Override
	public Long getMaximum()
	{
		return max;
	}

	@Override
	public Long getStepSize()
	{
		return step;
	}

	@Override
	public Long getValue()
	{
		return value;
	}

	public long getNumber()
	{
		return value;
	}

	@Override
	public void setValue(Number aNewVal)
	{
		// Any Number is narrowed with longValue, so a Double 3.7 is stored as 3.
		final long l = aNewVal.longValue();
		if (l != value)
		{
			long old = value;
			value = l;
			firePropertyChange(getKey(), old, l);
		}
	}

	@Override
	public void load(Preferences prefs)
	{
		// The current value is the default when the key is absent, and going through setValue
		// fires an event only if the stored value differs.
		setValue(prefs.getLong(getKey(), value));
	}

	@Override
	public void save(Preferences prefs)
	{
		prefs.putLong(getKey(), value);
	}
}
