/*
 * Applies a color menu item's fixed color to its setting when the item is activated.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColorMenuItemListener implements ActionListener
{
	final AbstractColorSetting setting;
	final ColorMenuItem menuItem;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

    ColorMenuItemListener(ColorMenuItem menuItem, AbstractColorSetting setting)
	{
		this.menuItem = menuItem;
		this.setting = setting;
	}

	// -------------------------------------------------------------------------
	//
	//		ActionListener Erweiterung
	//
	// -------------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// This goes through setValue, so choosing the color the setting already holds fires no
    	// change event.
    	menuItem.setting.setValue(menuItem.color);
    }

}
