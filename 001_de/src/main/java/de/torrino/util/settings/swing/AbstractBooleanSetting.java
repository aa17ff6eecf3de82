package de.torrino.util.settings.swing;

import java.util.Locale;

import javax.swing.JComponent;

import unnamed.ValueHolder;

/**
 * Boolean value edited in a check box. Change events carry the preference key and fire only on a
 * real change.
 */
abstract class AbstractBooleanSetting extends BaseLocalizedSetting implements ValueHolder<Boolean>
{
	/**
	 * Passed on to the editor item, which then commits on every change.
	 */
	private final boolean immediate;
	private boolean value;

	protected AbstractBooleanSetting(String key, String prefKey, boolean nullable, boolean init)
	{
		super(key, prefKey);
		// The nullable argument is what sets immediate.
		this.immediate = nullable;
		this.value = init;
	}

	@Override
	public SettingsItem createItem(Locale locale)
	{
		return new CheckBoxSettingEditor(this, locale);
	}

	/**
	 * Creates a check box bound to this setting, for menus; it follows the setting while shown.
	 * @param locale locale of the menu (the check box is labelled in the default locale)
	 * @return the check box
	 */
	public JComponent createMenuItem(Locale locale)
	{
		return new BooleanCheckBox(this);
	}

	boolean isImmediate()
	{
		return immediate;
	}

	@Override
	public Boolean getValue()
	{
		return value;
	}

	public boolean getBoolean()
	{
		return value;
	}

	@Override
	public void setValue(Boolean v)
	{
		// v must be non-null; it is unboxed here.
		if (v.booleanValue() != value)
		{
			value = v.booleanValue();
			// value has just been set, so !value is the old value.
			firePropertyChange(getKey(), !value, value);
		}
	}
}
