/*
 * Shows one fixed color as a menu item with a swatch icon, and choosing the item sets that color
 * on a color setting via ColorMenuItemListener. The item is disabled while the setting already
 * holds its color. Its state is updated from property-change events and on each addNotify. While
 * shown, the item is registered with the setting through addComponent.
 */
package de.torrino.util.settings.swing;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import unnamed.LocalizedMenuItem;

class ColorMenuItem extends LocalizedMenuItem implements PropertyChangeListener
{
    final Color color;
	final AbstractColorSetting setting;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

    /**
	 * Creates a menu item which sets the given color on the setting.
	 * @param setting color setting
	 * @param name    item name
	 * @param color   color set by this item
	 * @param loc     locale
	 */
	public ColorMenuItem(AbstractColorSetting setting, String name, Color color, Locale loc)
	{
		super(name, loc);
		this.color = color;
		this.setting = setting;

	    setIcon(ColorSettingEditor.createSwatch(color));

	    addActionListener(new ColorMenuItemListener(this, setting));
	}

	// -------------------------------------------------------------------------
	//
	//		PropertyChangeListener Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
	    // Expects a Color as the new value; a null value leaves the item enabled, because
	    // equals(null) is false.
	    updateEnabled((Color)evt.getNewValue());
	}

	// -------------------------------------------------------------------------
	//
	//		Helfer
	//
	// -------------------------------------------------------------------------

    private void updateEnabled(Color value)
	{
	    // this.color must be non-null, while value may be null. For example, a red item is
	    // disabled when the setting is red and enabled when the setting is blue or null.
	    setEnabled(!this.color.equals(value));
	}

	// -------------------------------------------------------------------------
	//
	//		Komponentensteuerung
	//
	// -------------------------------------------------------------------------

	@Override
	public void addNotify()
	{
		super.addNotify();
		setting.addComponent(this);
		// Syncs again on each display, so the enabled state matches any value set while the item
		// was hidden.
		updateEnabled(setting.getValue());
	}

	@Override
	public void removeNotify()
	{
		super.removeNotify();
		setting.removeComponent(this);
	}
}
