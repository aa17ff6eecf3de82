/*
 * Binds a check box to a boolean setting in both directions. User clicks reach the setting through
 * a BooleanCheckBoxListener, and the setting's property changes come back through propertyChange.
 * While the box is displayed it is registered with its owner via addComponent, and removeNotify
 * unregisters it.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.CheckBox;

class BooleanCheckBox extends CheckBox implements PropertyChangeListener
{
	final AbstractBooleanSetting owner;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

    /**
	 * Creates a check box bound to the given boolean setting.
	 * @param bs boolean setting
	 */
	public BooleanCheckBox(AbstractBooleanSetting bs)
	{
		super(bs.getI18nKey(), bs.getValue().booleanValue());
		owner = bs;

		addItemListener(new BooleanCheckBoxListener(this, bs));
	}

	// -------------------------------------------------------------------------
	//
	//		PropertyChangeListener Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Expects the event's new value to be a non-null Boolean; the cast and unboxing fail
		// otherwise.
		setSelected(((Boolean)evt.getNewValue()).booleanValue());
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
		owner.addComponent(this);
		// Reads the value again on each display, so a change made while the box was hidden is
		// still shown.
		setSelected(owner.getValue().booleanValue());
	}

	@Override
	public void removeNotify()
	{
		super.removeNotify();
		owner.removeComponent(this);
	}
}
