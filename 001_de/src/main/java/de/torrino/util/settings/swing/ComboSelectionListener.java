/*
 * Commits the combo editor on each item event; a selection change delivers a deselect and a select
 * event, so commit runs for both.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboSelectionListener implements ItemListener
{
final ComboBoxSettingEditor owner;

    ComboSelectionListener(ComboBoxSettingEditor owner)
    {
        this.owner = owner;
    }

public void itemStateChanged(ItemEvent e)
{
    owner.commit();
}
}
