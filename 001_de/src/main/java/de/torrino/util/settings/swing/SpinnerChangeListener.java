package de.torrino.util.settings.swing;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * With commitOnChange set, commits the spinner after every value change.
 */
class SpinnerChangeListener implements ChangeListener
{
final NumberSettingEditor owner;

    SpinnerChangeListener(NumberSettingEditor owner)
    {
        this.owner = owner;
    }

public void stateChanged(ChangeEvent e)
{
    // Every spinner step or accepted value goes to the setting at once and fires its change event.
    owner.commit();
}
}
