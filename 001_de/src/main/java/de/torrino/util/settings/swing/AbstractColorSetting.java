/*
 * Holds a color value as a localized setting and notifies property-change listeners when the value
 * actually changes. It also creates the Swing pieces that edit the value: a ColorSettingEditor for
 * a settings panel, and ColorMenuItem entries that each set one fixed color. The editor and the
 * menu items read the value through getValue and write it back through setValue.
 */
package de.torrino.util.settings.swing;

import java.awt.Color;
import java.util.Locale;

import javax.swing.JMenuItem;

import unnamed.ValueHolder;

public class AbstractColorSetting extends BaseLocalizedSetting implements ValueHolder<Color>
{
	/**
	 * Filled from the constructor's nullable argument and passed unchanged to each
	 * ColorSettingEditor that createItem builds.
	 */
	protected final boolean immediate;

    // -------------------------------------------------------------------------
	//
	//		Zustandsvariable
	//
	// -------------------------------------------------------------------------

    protected Color		color;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

	public AbstractColorSetting(String key, String prefKey, final boolean nullable, Color color)
	{
		super(key, prefKey);
		this.immediate = nullable;
		this.color = color;
	};

	// -------------------------------------------------------------------------
	//
	//		Getter und Setter
	//
	// -------------------------------------------------------------------------

	@Override
	public SettingsItem createItem(Locale loc)
	{
	    return new ColorSettingEditor(this, loc, immediate);
    }

	/**
	 * Liefert die Farbe
     * @see unnamed.ValueHolder#getValue()
     */
    @Override
    public Color getValue()
	{
		return color;
	}

	@Override
	public void setValue(Color color)
	{
		// This is a null-aware inequality test: a change from null to a color, from a color to
		// null, or between unequal colors fires an event, while setting the same color again, or
		// null over null, does nothing.
		if (color != null ? !color.equals(this.color) : this.color != null)
		{
			Color oldcolor = this.color;
			this.color = color;
			// The event is named by the setting key and carries the old and new color, so menu
			// items can compare the new value against their own color.
			firePropertyChange(getKey(), oldcolor, color);
		}
	}

	// -------------------------------------------------------------------------
	//
	//		Menüitems
	//
	// -------------------------------------------------------------------------

	public JMenuItem createMenuItem(String name, Color color, Locale loc)
	{
	    // Each call makes a separate item that, when chosen, sets the given color on this setting.
	    return new ColorMenuItem(this, name, color, loc);
	}
}
