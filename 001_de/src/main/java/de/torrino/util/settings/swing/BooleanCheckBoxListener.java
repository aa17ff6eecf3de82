/*
 * Forwards check box state changes to the boolean setting that the box belongs to.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BooleanCheckBoxListener implements ItemListener
{
	final AbstractBooleanSetting owner;
	final BooleanCheckBox checkBox;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

    BooleanCheckBoxListener(BooleanCheckBox checkBox, AbstractBooleanSetting bs)
	{
		this.checkBox = checkBox;
		this.owner = bs;
	}

	// -------------------------------------------------------------------------
	//
	//		ItemListener Erweiterung
	//
	// -------------------------------------------------------------------------

    @Override
    public void itemStateChanged(ItemEvent e)
	{
		// Reads isSelected rather than the event's state, so both selecting and deselecting write
		// the box's current value to the owner held by the box.
		checkBox.owner.setValue(checkBox.isSelected());
	}

}
