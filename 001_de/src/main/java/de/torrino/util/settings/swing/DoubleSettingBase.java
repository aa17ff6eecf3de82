package de.torrino.util.settings.swing;

/**
 * Double value with range and step. Change events carry the preference key and fire only on a
 * real change.
 */
abstract class DoubleSettingBase extends NumberSetting
{
	/**
	 * Range and step are stored as given and only reported through the getters; nothing in this
	 * class holds the value to them.
	 */
	private final double min;
	private final double max;
	private final double step;
	private double value;

	protected DoubleSettingBase(String key, String prefKey, double value, double min, double max, double step, boolean nullable)
	{
		super(key, prefKey, nullable);
		this.value = value;
		this.min = min;
		this.max = max;
		this.step = step;
	}

	@Override
	public Double getMinimum()
	{
		return min;
	}

	@Override
	public Double getMaximum()
	{
		return max;
	}

	@Override
	public Double getStepSize()
	{
		return step;
	}

	@Override
	public Double getValue()
	{
		return value;
	}

	public double getNumber()
	{
		return value;
	}

	@Override
	public void setValue(Number aNewVal)
	{
		final double d = aNewVal.doubleValue();
		// Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0. Setting NaN
		// twice fires once, and 0.0 to -0.0 fires.
		if (Double.compare(d, value) != 0)
		{
			double old = value;
			value = d;
			firePropertyChange(getKey(), old, d);
		}
	}

	/**
	 * A value that is not a Number makes the cast throw ClassCastException.
	 */
	public void setValue(Object aValue)
	{
		setValue((Number) aValue);
	}
}
