/*
 * Holds an int setting with a fixed minimum, maximum and step; both setters narrow their argument
 * to int and pass it to setIntValue, which alone compares and fires.
 */
package de.torrino.util.settings.swing;

/**
 * Integer value with range and step. Change events carry the preference key and fire only on a
 * real change.
 */
abstract class IntSettingBase extends NumberSetting
{
	private final int min;
	private final int max;
	private final int step;
	private int value;

	protected IntSettingBase(String key, String prefKey, int init, int min, int max, int step, boolean nullable)
	{
		super(key, prefKey, nullable);
		this.value = init;
		this.min = min;
		this.max = max;
		this.step = step;
	}

	@Override
	public Integer getMinimum()
	{
		return min;
	}

	@Override
	public Integer getMaximum()
	{
		return max;
	}

	@Override
	public Integer getStepSize()
	{
		return step;
	}

	@Override
	public Integer getValue()
	{
		return value;
	}

	public int getNumber()
	{
		return value;
	}

	@Override
	public void setValue(Number aNewVal)
	{
		// intValue truncates, so 2.9 becomes 2, and a long outside the int range wraps.
		setIntValue(aNewVal.intValue());
	}

	public void setValue(Integer aNewVal)
	{
		setIntValue(aNewVal.intValue());
	}

	public void setIntValue(int i)
	{
		if (i != value)
		{
			// The old value is kept before the overwrite so the event carries both old and new.
			int old = value;
			value = i;
			firePropertyChange(getKey(), old, i);
		}
	}
}
