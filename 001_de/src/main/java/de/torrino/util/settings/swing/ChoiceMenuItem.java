/*
 * Represents one choice of a choice setting as a radio-button menu item that stays in step with
 * the setting in both directions. Selecting the item sends its choice to the setting through
 * ChoiceMenuItemListener. The setting's property changes come back through propertyChange, which
 * leaves only the item holding the new choice selected. While the item is shown, addNotify and
 * removeNotify register and unregister it with I18n and with the owning setting, so its text and
 * tooltip follow locale changes.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JRadioButtonMenuItem;

import de.torrino.i18n.I18n;
import de.torrino.i18n.Localizable;
import unnamed.PreferenceItem;

class ChoiceMenuItem extends JRadioButtonMenuItem implements Localizable, PropertyChangeListener
{
    final ChoiceSettingBase owner;
    final PreferenceItem choice;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

	/**
	 * Creates a radio button menu item for the given choice.
     * @param owner  choice setting
	 * @param choice choice represented by this item
	 * @param loc    locale
	 */
	public ChoiceMenuItem(ChoiceSettingBase owner, PreferenceItem choice, Locale loc)
	{
		// Choices are compared by identity here and in propertyChange, whereas
		// ChoiceSettingBase.setSelected compares with equals.
		super(choice.getName(loc), choice == owner.getSelected());
	    this.owner = owner;
	    setToolTipText(choice.getDescription(loc));
	    // The item listens to the setting from construction onward, separately from the
	    // addComponent registration in addNotify.
	    owner.addPropertyChangeListener(this);
	    this.choice = choice;

	    addItemListener(new ChoiceMenuItemListener(this, owner));
	}

	// -------------------------------------------------------------------------
	//
	//		PropertyChangeListener Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void propertyChange(PropertyChangeEvent evt)
    {
	    // Every item of the menu receives the same event. For example, with choices A, B and C and
	    // a new value B, item B selects itself and A and C deselect.
	    setSelected(choice == evt.getNewValue());
    }

	@Override
	public void addNotify()
	{
		I18n.addLocalizable(this);
		super.addNotify();
		this.owner.addComponent(this);
	    // This only ever selects; clearing the previous selection is left to the ButtonGroup that
	    // createMenu builds.
	    if (choice == owner.getSelected())
	    {
	        setSelected(true);
	    }
	}

	@Override
	public void removeNotify()
	{
		I18n.removeLocalizable(this);
		super.removeNotify();
		this.owner.removeComponent(this);
	}

	// -------------------------------------------------------------------------
	//
	//		Localizable Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void setLocale(Locale loc)
	{
		super.setLocale(loc);
		setText(this.choice.getName(loc));
		setToolTipText(this.choice.getDescription(loc));
	}
}
