/*
 * Commits the check box editor on every change event of its check box, so the setting follows the
 * box at once.
 */
package de.torrino.util.settings.swing;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CheckBoxChangeListener implements ChangeListener
{
final CheckBoxSettingEditor owner;
    CheckBoxChangeListener(CheckBoxSettingEditor owner)
    {
        this.owner = owner;
    }

public void stateChanged(ChangeEvent e)
{
    owner.commit();
}
}
