/*
 * Passes a menu item's selection on to its choice setting.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ChoiceMenuItemListener implements ItemListener
{
    final ChoiceSettingBase owner;
    final ChoiceMenuItem menuItem;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

    ChoiceMenuItemListener(ChoiceMenuItem menuItem, ChoiceSettingBase owner)
	{
		this.menuItem = menuItem;
		this.owner = owner;
	}

	// -------------------------------------------------------------------------
	//
	//		ItemListener Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	    // Item events also fire on deselection: when another radio item in the group is chosen,
	    // the previous item reports a deselect, and this check keeps that item from writing its
	    // own choice back.
	    if (menuItem.isSelected())
	    {
			menuItem.owner.setSelected(menuItem.choice);
	    }
	}

}
